-- 兑换码(码以3开头)：规则及其价格、放映类型、影厅、时间、卖品子规则，批次、增补批次与第一张兑换码分表 (MariaDB)

-- 兑换码规则
CREATE TABLE IF NOT EXISTS exchange_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_batch_id BIGINT COMMENT '批次Id',
	tenant_id VARCHAR(64) COMMENT '租户Id',
	channel_id VARCHAR(64) COMMENT '渠道Id',
	code_carrier INT COMMENT '码载体',
	is_encryption INT COMMENT '是否加密串',
	sale_price FLOAT COMMENT '销售价',
	write_price FLOAT COMMENT '写卡价',
	effective_start_date DATETIME COMMENT '有效期起',
	effective_end_date DATETIME COMMENT '有效期止',
	produce_count INT COMMENT '生产数量',
	cinema_ids VARCHAR(2000) COMMENT '适用影院Id，逗号分隔，all为全部',
	movie_ids VARCHAR(2000) COMMENT '适用影片Id，逗号分隔，all为全部',
	limit_number INT COMMENT '限制张数',
	is_inclusion_sale INT COMMENT '是否包含正常售票',
	sale_price_min FLOAT COMMENT '销售价起',
	sale_price_max FLOAT COMMENT '销售价止',
	type INT COMMENT '应用类型：1电影票 2商品 3两者都支持',
	festival_date_text VARCHAR(2000) COMMENT '节假日禁用日期，起|止，逗号分隔',
	cinema_halls VARCHAR(1000) COMMENT '影厅类型限制，逗号分隔',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_exchange_rule_batch (exchange_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码规则';

-- 兑换码规则价格
CREATE TABLE IF NOT EXISTS exchange_rule_price (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_rule_id BIGINT COMMENT '兑换规则Id',
	whether_scope_limit INT COMMENT '是否限制票价范围：0不限制 1限制',
	ticket_price_start FLOAT COMMENT '限制范围的票价起',
	ticket_price_end FLOAT COMMENT '限制范围的票价止',
	exchange_type INT COMMENT '兑换类型：1普通 2固定补价 3按成本补差价',
	compensate_price FLOAT COMMENT '固定补价',
	compensate_price_start FLOAT COMMENT '补差价范围起',
	compensate_price_end FLOAT COMMENT '补差价范围止',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_exchange_rule_price_rule (exchange_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码规则价格';

-- 兑换码规则放映类型与兑换率
CREATE TABLE IF NOT EXISTS exchange_rule_screen (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_rule_id BIGINT COMMENT '兑换规则Id',
	screen_type VARCHAR(32) COMMENT '放映类型',
	exchange_rate BIGINT COMMENT '兑换率（兑换一张票所需兑换码张数）',
	KEY idx_exchange_rule_screen_rule (exchange_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码规则放映类型';

-- 兑换码规则影厅
CREATE TABLE IF NOT EXISTS exchange_rule_hall (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_rule_id BIGINT COMMENT '兑换规则Id',
	cinema_id BIGINT COMMENT '影院Id',
	cinema_hall_no VARCHAR(500) COMMENT '适用影厅编号，逗号分隔',
	KEY idx_exchange_rule_hall_rule_cinema (exchange_rule_id, cinema_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码规则影厅';

-- 兑换码规则使用时间
CREATE TABLE IF NOT EXISTS exchange_rule_datetime (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_rule_id BIGINT COMMENT '兑换规则Id',
	type INT COMMENT '时间类型：1按星期 2按日期',
	week_day VARCHAR(32) COMMENT '适用星期，逗号分隔（1-7）',
	start_day DATE COMMENT '开始日期',
	end_day DATE COMMENT '结束日期',
	start_time TIME COMMENT '开始时间',
	end_time TIME COMMENT '结束时间',
	KEY idx_exchange_rule_datetime_rule (exchange_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码规则使用时间';

-- 兑换码卖品规则
CREATE TABLE IF NOT EXISTS exchange_goods_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_rule_id BIGINT COMMENT '兑换规则Id',
	cinema_ids VARCHAR(2000) COMMENT '适用影院Id，逗号分隔，all为全部',
	goods_ids VARCHAR(2000) COMMENT '适用卖品Id，逗号分隔，all为全部',
	KEY idx_exchange_goods_rule_rule (exchange_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码卖品规则';

-- 兑换码批次
CREATE TABLE IF NOT EXISTS exchange_batch (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_record_table VARCHAR(64) COMMENT '兑换码所在分区表名',
	batch_status INT COMMENT '批次状态'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码批次';

-- 兑换码增补批次
CREATE TABLE IF NOT EXISTS exchange_batch_add (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_batch_id BIGINT COMMENT '原批次Id',
	add_count INT COMMENT '增补数量',
	batch_status INT COMMENT '批次状态',
	KEY idx_exchange_batch_add_batch (exchange_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码增补批次';

-- 兑换码记录(第一张分表，后续分表由SchemaService按此表结构创建)
CREATE TABLE IF NOT EXISTS exchange_record_01 (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_batch_id BIGINT COMMENT '批次Id',
	exchange_batch_addid BIGINT COMMENT '增补批次Id(原批次生成的码为-1)',
	exchange_code VARCHAR(32) COMMENT '兑换码',
	encryption VARCHAR(32) COMMENT '密码',
	status INT COMMENT '状态：1激活 2冻结 3使用 4核销',
	effective_start_date DATETIME COMMENT '有效期起',
	effective_end_date DATETIME COMMENT '有效期止',
	sale_price FLOAT COMMENT '销售价',
	settlement_price FLOAT COMMENT '结算价',
	compensate_price FLOAT COMMENT '补差价',
	tenant_id VARCHAR(64) COMMENT '租户Id',
	channel_id BIGINT COMMENT '渠道Id',
	channel_name VARCHAR(128) COMMENT '渠道名称',
	cinema_id BIGINT COMMENT '影院Id',
	cinema_name VARCHAR(128) COMMENT '影院名称',
	movie_id BIGINT COMMENT '影片Id',
	movie_name VARCHAR(128) COMMENT '影片名称',
	screen_type VARCHAR(32) COMMENT '放映类型',
	screen_time DATETIME COMMENT '放映时间',
	order_no VARCHAR(64) COMMENT '订单号',
	use_time DATETIME COMMENT '使用时间',
	schedule_api_text TEXT COMMENT '排期接口返回内容',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '生成时间',
	UNIQUE KEY uk_exchange_code (exchange_code),
	KEY idx_exchange_batch (exchange_batch_id, exchange_batch_addid),
	KEY idx_exchange_batch_addid (exchange_batch_addid),
	KEY idx_exchange_order_no (order_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='兑换码记录';
