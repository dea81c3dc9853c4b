-- 对外接口(嘉禾合作方接口、上影)：券渠道与上影历史券码对照 (MariaDB)

-- 券渠道
CREATE TABLE IF NOT EXISTS coupon_channel (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键(渠道Id)',
	channel_name VARCHAR(128) COMMENT '渠道名称'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='券渠道';

-- 上影历史券码与本平台券码对照(新券码 = 类型 + 分区表序号 + 填充码 + 历史券号)
CREATE TABLE IF NOT EXISTS coupon_history_correspond (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	batch_id BIGINT COMMENT '批次Id',
	type INT COMMENT '券类型(新券码第一位)',
	table_index VARCHAR(2) COMMENT '分区表序号(新券码第二、三位)',
	fill_code VARCHAR(8) COMMENT '填充码',
	history_coupon_code VARCHAR(32) COMMENT '历史券号(上影十位券号)',
	coupon_code VARCHAR(32) COMMENT '新券码(十六位)',
	encryption VARCHAR(64) COMMENT '密码',
	status INT COMMENT '本平台的券状态',
	group_id VARCHAR(64) COMMENT '历史券组Id',
	valid_begin VARCHAR(32) COMMENT '历史券有效期起',
	valid_end VARCHAR(32) COMMENT '历史券有效期止',
	is_freeze VARCHAR(16) COMMENT '历史券是否冻结',
	statused VARCHAR(32) COMMENT '历史券状态',
	order_id VARCHAR(64) COMMENT '历史订单号',
	user_id VARCHAR(64) COMMENT '历史用户Id',
	group_company VARCHAR(128) COMMENT '历史券所属公司',
	create_time DATETIME COMMENT '创建时间',
	KEY idx_coupon_history_code (history_coupon_code),
	KEY idx_coupon_history_batch (batch_id),
	KEY idx_coupon_history_new_code (coupon_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='上影历史券码对照';
