/*
 * Persistence interface with one save operation for OperationLog rows; LogService fills each entry
 * and passes it here.
 */
package com.jalsano.couponcard.log.dao.mybatis;

import com.jalsano.couponcard.log.domain.OperationLog;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface OperationLogMapper {

	/**
	 * 保存操作日志
	 *
	 * @param log
	 */
	void save(OperationLog log);

}
