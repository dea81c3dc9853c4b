/*
 * Result carrier for a verification lookup by exchange code: the card record's id, its status, its
 * allowed, used and remaining verification counts, and its validity window. Unlike the mapped
 * classes, it neither extends DomainBase nor carries @MyBatisDomain and defines no toString. All
 * values are set from outside, with no checks.
 */
package com.jalsano.couponcard.huachen.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/**
 * 兑换码验证结果（按兑换码查询的验证信息，非数据表）
 */
public class CardExchangeVerifyResult {

	/** 兑换卡记录Id */
	private Long id;

	/** 状态 */
	private Integer status;

	/** 可核销次数 */
	private Integer availableNumber;

	/** 已核销次数 */
	private Integer verifyNumber;

	/** 剩余可核销次数 */
	private Integer remainNumber;

	/** 有效期起 */
	private Date validityDateStart;

	/** 有效期止 */
	private Date validityDateEnd;

	/**
	 * 兑换卡记录Id
	 */
	public void setId(Long value) {
		this.id = value;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * 状态
	 */
	public void setStatus(Integer value) {
		// Holds the same status codes as CardExchangeRecord.status when it is filled from that
		// record; any Integer is accepted.
		this.status = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	/**
	 * 可核销次数
	 */
	public void setAvailableNumber(Integer value) {
		this.availableNumber = value;
	}

	public Integer getAvailableNumber() {
		return this.availableNumber;
	}

	/**
	 * 已核销次数
	 */
	public void setVerifyNumber(Integer value) {
		this.verifyNumber = value;
	}

	public Integer getVerifyNumber() {
		return this.verifyNumber;
	}

	/**
	 * 剩余可核销次数
	 */
	public void setRemainNumber(Integer value) {
		// remainNumber is stored independently; this class does not compute it from
		// availableNumber and verifyNumber, so a caller must keep the three in step.
		this.remainNumber = value;
	}

	public Integer getRemainNumber() {
		return this.remainNumber;
	}

	/**
	 * 有效期起
	 */
	public void setValidityDateStart(Date value) {
		this.validityDateStart = value;
	}

	/**
	 * The Jackson format prints this date at UTC+8 as yyyy-MM-dd HH:mm:ss.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getValidityDateStart() {
		return this.validityDateStart;
	}

	/**
	 * 有效期止
	 */
	public void setValidityDateEnd(Date value) {
		this.validityDateEnd = value;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getValidityDateEnd() {
		return this.validityDateEnd;
	}
}
