/*
 * Mapped row for one operation-log entry: module, operation type, the acting user name or channel
 * id, client IP, free-text content and creation time. LogService is the code here that builds
 * these rows; it sets every field except id. Setters store values unchecked, and the creation time
 * is formatted in JSON at UTC+8.
 */
package com.jalsano.couponcard.log.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class OperationLog extends DomainBase {

	/** 主键 */
	private Long id;

	/** 模块 */
	private String module;

	/** 操作类型 */
	private String operation;

	/** 操作人(用户名/渠道id) */
	private String userName;

	/** 客户端ip */
	private String ip;

	/** 操作内容 */
	private String content;

	/** 创建时间 */
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	/**
	 * LogService passes in the value of a LogConstants.MODULE_TYPE entry, the short label and not
	 * its desc.
	 */
	public void setModule(String module) {
		this.module = module;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Per its field comment, this holds either a user name or a channel id, and nothing marks
	 * which one it is.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Jackson prints the creation time as yyyy-MM-dd HH:mm:ss in GMT+08:00.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Reflection-based dump of every field.
		return ToStringBuilder.reflectionToString(this);
	}
}
