-- couponcard schema (MariaDB)

-- 操作日志
CREATE TABLE IF NOT EXISTS operation_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键',
	module VARCHAR(64) COMMENT '模块',
	operation VARCHAR(64) COMMENT '操作类型',
	user_name VARCHAR(64) COMMENT '操作人(用户名/渠道id)',
	ip VARCHAR(64) COMMENT '客户端ip',
	content VARCHAR(2000) COMMENT '操作内容',
	create_time DATETIME COMMENT '创建时间'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='操作日志';
