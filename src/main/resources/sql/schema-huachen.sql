-- 华晨多次兑换卡 schema (MariaDB)

-- 华晨兑换卡批次（后台录入，本服务生成兑换码后记下记录表名，激活后累加已激活张数）
CREATE TABLE IF NOT EXISTS card_exchange_batch (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	batch_name VARCHAR(128) COMMENT '批次名称',
	batch_number VARCHAR(64) COMMENT '批次编号',
	purpose INT COMMENT '用途 1销售 2赠送',
	produce_count BIGINT NOT NULL DEFAULT 0 COMMENT '生成张数',
	activated_count BIGINT NOT NULL DEFAULT 0 COMMENT '已激活张数',
	exchange_record_table VARCHAR(64) COMMENT '兑换卡记录表名',
	note VARCHAR(512) COMMENT '备注'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='华晨兑换卡批次';

-- 华晨兑换卡激活规则（激活批次，后台录入；主键即激活批次Id exchange_batch_addid）
CREATE TABLE IF NOT EXISTS card_exchange_rule (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键（激活批次Id）',
	exchange_batch_id BIGINT NOT NULL COMMENT '批次Id',
	activate_count BIGINT NOT NULL DEFAULT 0 COMMENT '激活张数',
	available_number INT COMMENT '每张卡可核销次数',
	settlement_price DECIMAL(10,2) COMMENT '结算价',
	validity_date_start DATETIME COMMENT '有效期起',
	validity_date_end DATETIME COMMENT '有效期止',
	index_number_range VARCHAR(64) COMMENT '激活序号范围，如 1-100',
	KEY idx_card_exchange_rule_batch (exchange_batch_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='华晨兑换卡激活规则';

-- 华晨兑换卡核销用户（后台录入）
CREATE TABLE IF NOT EXISTS card_exchange_user (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	user_name VARCHAR(64) NOT NULL COMMENT '用户名',
	password VARCHAR(128) NOT NULL COMMENT '密码',
	status INT NOT NULL DEFAULT 0 COMMENT '状态 0正常',
	last_ip VARCHAR(64) COMMENT '最近登录IP',
	last_load_date DATETIME COMMENT '最近登录时间',
	last_session VARCHAR(64) COMMENT '最近会话Id',
	UNIQUE KEY uk_card_exchange_user_name (user_name),
	KEY idx_card_exchange_user_session (last_session)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='华晨兑换卡核销用户';

-- 华晨兑换卡核销记录
CREATE TABLE IF NOT EXISTS card_exchange_verify_record (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_record_id BIGINT COMMENT '兑换卡记录Id',
	exchange_code VARCHAR(32) COMMENT '兑换码',
	exchange_user_id BIGINT COMMENT '核销用户Id',
	verify_number INT COMMENT '核销次数',
	verify_date DATETIME COMMENT '核销时间',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_card_exchange_verify_user (exchange_user_id),
	KEY idx_card_exchange_verify_code (exchange_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='华晨兑换卡核销记录';

-- 华晨兑换卡记录（第一张分表，后续 card_exchange_record_02 … 由 SchemaService 以 CREATE TABLE … LIKE 生成）
CREATE TABLE IF NOT EXISTS card_exchange_record_01 (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	exchange_batch_id BIGINT NOT NULL COMMENT '批次Id',
	exchange_batch_addid BIGINT COMMENT '激活批次Id（激活规则Id）',
	index_no INT NOT NULL COMMENT '序号',
	exchange_code VARCHAR(32) NOT NULL COMMENT '兑换码',
	encryption VARCHAR(16) COMMENT '密码',
	status INT NOT NULL DEFAULT 0 COMMENT '状态 0未激活 1激活 2冻结 4已核销',
	available_number INT COMMENT '可核销次数',
	verify_number INT NOT NULL DEFAULT 0 COMMENT '已核销次数',
	settlement_price DECIMAL(10,2) COMMENT '结算价',
	validity_date_start DATETIME COMMENT '有效期起',
	validity_date_end DATETIME COMMENT '有效期止',
	create_time DATETIME COMMENT '创建时间',
	UNIQUE KEY uk_card_exchange_record_code (exchange_code),
	KEY idx_card_exchange_record_batch (exchange_batch_id, index_no),
	KEY idx_card_exchange_record_addid (exchange_batch_addid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='华晨兑换卡记录';
