-- 优惠券(券码以4开头)：规则、批次、追加批次、使用时间、影厅、卖品规则、优惠券活动与第一张券码分表 (MariaDB)

-- 优惠券规则
CREATE TABLE IF NOT EXISTS coupon_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_batch_id BIGINT COMMENT '批次Id',
	tenant_id VARCHAR(64) COMMENT '租户Id',
	channel_id VARCHAR(64) COMMENT '发放渠道Id',
	code_carrier INT COMMENT '码载体',
	is_encryption INT COMMENT '是否加密',
	produce_count INT DEFAULT 0 COMMENT '生成数量(含追加)',
	coupon_value DECIMAL(10,2) NOT NULL DEFAULT 0 COMMENT '券面值',
	effective_start_date DATETIME COMMENT '有效期起',
	effective_end_date DATETIME COMMENT '有效期止',
	cinema_ids VARCHAR(2000) NOT NULL DEFAULT '' COMMENT '适用影院Id(逗号分隔，all或空为不限)',
	movie_ids VARCHAR(2000) NOT NULL DEFAULT '' COMMENT '适用影片Id(逗号分隔，all或空为不限)',
	channel_ids VARCHAR(2000) NOT NULL DEFAULT '' COMMENT '适用渠道Id(逗号分隔，all或空为不限)',
	screen_type VARCHAR(200) NOT NULL DEFAULT '' COMMENT '适用放映类型(逗号分隔，空为不限)',
	type INT COMMENT '券类型(1电影票 2商品 3两者都支持)',
	festival_date_text VARCHAR(2000) COMMENT '节假日(开始|结束，逗号分隔)',
	cinema_halls VARCHAR(2000) COMMENT '适用影厅',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_coupon_rule_batch (coupon_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券规则';

-- 优惠券批次
CREATE TABLE IF NOT EXISTS coupon_batch (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	batch_name VARCHAR(200) COMMENT '批次名称',
	coupon_record_table VARCHAR(64) COMMENT '券码所在分区表名',
	batch_status INT COMMENT '批次状态(1申请 2审核 3冻结 4激活 5核销)'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券批次';

-- 优惠券追加批次
CREATE TABLE IF NOT EXISTS coupon_batch_add (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_batch_id BIGINT COMMENT '原批次Id',
	add_count BIGINT COMMENT '追加数量',
	batch_status INT COMMENT '批次状态(1申请 2审核 3冻结 4激活 5核销)',
	KEY idx_coupon_batch_add_batch (coupon_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券追加批次';

-- 优惠券规则可用时间
CREATE TABLE IF NOT EXISTS coupon_rule_datetime (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_rule_id BIGINT COMMENT '规则Id',
	type INT COMMENT '类型(1按星期 2按日期)',
	week_day VARCHAR(32) COMMENT '星期(1-7，逗号分隔)',
	start_day DATE COMMENT '开始日期',
	end_day DATE COMMENT '结束日期',
	start_time TIME COMMENT '开始时间',
	end_time TIME COMMENT '结束时间',
	KEY idx_coupon_rule_datetime_rule (coupon_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券规则可用时间';

-- 优惠券规则适用影厅
CREATE TABLE IF NOT EXISTS coupon_rule_hall (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_rule_id BIGINT COMMENT '规则Id',
	cinema_id BIGINT COMMENT '影院Id',
	cinema_hall_no VARCHAR(500) COMMENT '影厅编号(逗号分隔)',
	KEY idx_coupon_rule_hall_rule_cinema (coupon_rule_id, cinema_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券规则适用影厅';

-- 优惠券卖品规则
CREATE TABLE IF NOT EXISTS coupon_goods_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_rule_id BIGINT COMMENT '规则Id',
	cinema_ids VARCHAR(2000) COMMENT '适用影院Id(逗号分隔，all为不限)',
	goods_ids VARCHAR(2000) COMMENT '可兑换卖品Id(逗号分隔，all为不限)',
	KEY idx_coupon_goods_rule_rule (coupon_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券卖品规则';

-- 优惠券活动(发券)
CREATE TABLE IF NOT EXISTS couponcard_activity (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_batch_id BIGINT COMMENT '发放的优惠券批次Id',
	status INT COMMENT '活动状态(1初始 2启用 3暂停 4结束 5删除)',
	activity_time_start DATETIME COMMENT '活动开始时间',
	activity_time_end DATETIME COMMENT '活动结束时间',
	couponcard_utime_type INT COMMENT '券有效期类型(1固定时间范围 2领取后天数)',
	couponcard_utime_start DATETIME COMMENT '券有效期起',
	couponcard_utime_end DATETIME COMMENT '券有效期止',
	couponcard_utime_day INT COMMENT '领取后有效天数',
	KEY idx_couponcard_activity_batch (coupon_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券活动';

-- 优惠券券码(第一张分表，后续分表由SchemaService按此表结构创建)
CREATE TABLE IF NOT EXISTS coupon_record_01 (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	coupon_batch_id BIGINT COMMENT '批次Id',
	coupon_batch_addid BIGINT COMMENT '追加批次Id(原批次生成的券为-1)',
	coupon_code VARCHAR(32) COMMENT '券码',
	encryption VARCHAR(32) COMMENT '密码',
	status INT COMMENT '状态(1激活 2冻结 3使用/绑定 4核销)',
	coupon_value DECIMAL(10,2) COMMENT '券面值',
	coupon_verify_value DECIMAL(10,2) COMMENT '核销金额',
	effective_start_date DATETIME COMMENT '有效期起',
	effective_end_date DATETIME COMMENT '有效期止',
	tenant_id VARCHAR(64) COMMENT '租户Id',
	channel_id BIGINT COMMENT '渠道Id',
	channel_name VARCHAR(100) COMMENT '渠道名称',
	cinema_id BIGINT COMMENT '影院Id',
	cinema_name VARCHAR(200) COMMENT '影院名称',
	movie_id BIGINT COMMENT '影片Id',
	movie_name VARCHAR(200) COMMENT '影片名称',
	screen_type VARCHAR(32) COMMENT '放映类型',
	screen_time DATETIME COMMENT '放映时间',
	order_no VARCHAR(64) COMMENT '订单号',
	verify_time DATETIME COMMENT '核销时间',
	bind_time DATETIME COMMENT '绑定时间',
	schedule_api_text TEXT COMMENT '核销时的排期/验证信息',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '生成时间',
	UNIQUE KEY uk_coupon_code (coupon_code),
	KEY idx_coupon_batch (coupon_batch_id, coupon_batch_addid),
	KEY idx_coupon_batch_addid (coupon_batch_addid),
	KEY idx_coupon_order_no (order_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='优惠券券码';
