/*
 * Writes operation-log entries: log fills a new OperationLog from its arguments, stamps it with
 * the current time and hands it to OperationLogMapper.save. The class-level @Transactional makes
 * each public method run inside a Spring transaction.
 */
package com.jalsano.couponcard.log.service;

import com.jalsano.couponcard.log.dao.mybatis.OperationLogMapper;
import com.jalsano.couponcard.log.domain.OperationLog;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作日志业务类
 *
 */
@Service
@Transactional
public class LogService {
	/**
	 * Spring injects the mapper into this field, so the service must be obtained from the
	 * container rather than built with new.
	 */
	@Autowired
	private OperationLogMapper operationLogDao;

	/**
	 * 记录一条操作日志
	 *
	 * @param module    模块(LogConstants.MODULE_TYPE.value())
	 * @param operation 操作类型(LogConstants.OPERATION_TYPE.value())
	 * @param userName  操作人
	 * @param ip        客户端ip
	 * @param content   操作内容
	 */
	public void log(String module, String operation, String userName, String ip, String content) {
		OperationLog operationLog = new OperationLog();
		operationLog.setModule(module);
		operationLog.setOperation(operation);
		operationLog.setUserName(userName);
		operationLog.setIp(ip);
		operationLog.setContent(content);
		// The timestamp is taken from the server clock at the moment log is called; callers cannot
		// supply their own time.
		operationLog.setCreateTime(new Date());
		// The id is left unset when save is called.
		this.operationLogDao.save(operationLog);
	}
}
