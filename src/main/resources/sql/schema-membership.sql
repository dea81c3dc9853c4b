-- 会员卡(卡号以1开头)与充值卡(卡号以2开头)：规则、批次、增补批次与第一张卡号分表 (MariaDB)

-- 会员卡规则
CREATE TABLE IF NOT EXISTS membership_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	membership_batch_id BIGINT COMMENT '批次Id',
	code_carrier INT COMMENT '码载体',
	is_encryption INT COMMENT '是否加密',
	produce_count INT COMMENT '生产数量',
	card_value FLOAT COMMENT '卡面值',
	effective_start_date DATETIME COMMENT '有效期起',
	effective_end_date DATETIME COMMENT '有效期止',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_membership_rule_batch (membership_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='会员卡规则';

-- 会员卡批次
CREATE TABLE IF NOT EXISTS membership_batch (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	membership_record_table VARCHAR(64) COMMENT '会员卡所在分区表名',
	batch_status INT COMMENT '批次状态'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='会员卡批次';

-- 会员卡增补批次
CREATE TABLE IF NOT EXISTS membership_batch_add (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	membership_batch_id BIGINT COMMENT '原批次Id',
	add_count INT COMMENT '增补数量',
	batch_status INT COMMENT '批次状态',
	KEY idx_membership_batch_add_batch (membership_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='会员卡增补批次';

-- 会员卡记录(第一张分表，后续分表由SchemaService按此表结构创建)
CREATE TABLE IF NOT EXISTS membership_record_01 (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	membership_batch_id BIGINT COMMENT '批次Id',
	membership_batch_addid BIGINT COMMENT '增补批次Id(原批次生成的卡为-1)',
	membership_code VARCHAR(32) COMMENT '会员卡号',
	encryption VARCHAR(32) COMMENT '密码',
	status INT COMMENT '状态',
	create_time DATETIME COMMENT '生成时间',
	UNIQUE KEY uk_membership_code (membership_code),
	KEY idx_membership_batch (membership_batch_id, membership_batch_addid),
	KEY idx_membership_batch_addid (membership_batch_addid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='会员卡记录';

-- 充值卡规则
CREATE TABLE IF NOT EXISTS recharge_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	recharge_batch_id BIGINT COMMENT '批次Id',
	code_carrier INT COMMENT '码载体',
	is_encryption INT COMMENT '是否加密',
	produce_count INT COMMENT '生产数量',
	card_value FLOAT COMMENT '卡面值',
	effective_start_date DATETIME COMMENT '有效期起',
	effective_end_date DATETIME COMMENT '有效期止',
	note VARCHAR(500) COMMENT '备注',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_recharge_rule_batch (recharge_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='充值卡规则';

-- 充值卡批次
CREATE TABLE IF NOT EXISTS recharge_batch (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	recharge_record_table VARCHAR(64) COMMENT '充值卡所在分区表名',
	batch_status INT COMMENT '批次状态'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='充值卡批次';

-- 充值卡增补批次
CREATE TABLE IF NOT EXISTS recharge_batch_add (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	recharge_batch_id BIGINT COMMENT '原批次Id',
	add_count INT COMMENT '增补数量',
	batch_status INT COMMENT '批次状态',
	KEY idx_recharge_batch_add_batch (recharge_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='充值卡增补批次';

-- 充值卡记录(第一张分表，后续分表由SchemaService按此表结构创建)
CREATE TABLE IF NOT EXISTS recharge_record_01 (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	recharge_batch_id BIGINT COMMENT '批次Id',
	recharge_batch_addid BIGINT COMMENT '增补批次Id(原批次生成的卡为-1)',
	recharge_code VARCHAR(32) COMMENT '充值卡号',
	encryption VARCHAR(32) COMMENT '密码',
	status INT COMMENT '状态',
	create_time DATETIME COMMENT '生成时间',
	UNIQUE KEY uk_recharge_code (recharge_code),
	KEY idx_recharge_batch (recharge_batch_id, recharge_batch_addid),
	KEY idx_recharge_batch_addid (recharge_batch_addid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='充值卡记录';
