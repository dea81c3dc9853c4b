/*
 * Mapped row for one user account that performs exchange verifications. It holds the user's name
 * and password, an account status, and the IP, time and session id of the latest login. Setters
 * store values as given, and the login time is formatted in JSON at UTC+8.
 */
package com.jalsano.couponcard.huachen.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CardExchangeUser extends DomainBase {

	/** 主键 */
	private Long id;

	/** 用户名 */
	private String userName;

	/** 密码 */
	private String password;

	/** 状态 0正常 */
	private Integer status;

	/** 最近登录IP */
	private String lastIp;

	/** 最近登录时间 */
	private Date lastLoadDate;

	/** 最近会话Id */
	private String lastSession;

	/**
	 * 主键
	 */
	public void setId(Long value) {
		this.id = value;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * 用户名
	 */
	public void setUserName(String value) {
		this.userName = value;
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * 密码
	 */
	public void setPassword(String value) {
		this.password = value;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * 状态 0正常
	 */
	public void setStatus(Integer value) {
		// The value 0 matches USER_STATUS.NORMAL in HuaChenExchangeConstants; the constants also
		// define responses for an unknown user name, an unusable status and a wrong password.
		this.status = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	/**
	 * 最近登录IP
	 */
	public void setLastIp(String value) {
		this.lastIp = value;
	}

	public String getLastIp() {
		return this.lastIp;
	}

	/**
	 * 最近登录时间
	 */
	public void setLastLoadDate(Date value) {
		// HuaChenExchangeConstants.VALIDITY_OF_SESSION is documented as one day, and status 83 is
		// defined for an expired login; no such check is made in this class.
		this.lastLoadDate = value;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getLastLoadDate() {
		return this.lastLoadDate;
	}

	/**
	 * 最近会话Id
	 */
	public void setLastSession(String value) {
		// Holds a single session id, so setting a new one replaces the previous one.
		this.lastSession = value;
	}

	public String getLastSession() {
		return this.lastSession;
	}

	@Override
	public String toString() {
		// Reflection lists every declared field with its value.
		return ToStringBuilder.reflectionToString(this);
	}
}
