/*
 * Mapped row for one verification event on an exchange card. It stores the card record's id, the
 * card's code, the verifying user's id, how many verifications this event used, and when the event
 * happened and was created. Setters store values unchecked, and the Date getters format JSON at
 * UTC+8.
 */
package com.jalsano.couponcard.huachen.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CardExchangeVerifyRecord extends DomainBase {

	/** 主键 */
	private Long id;

	/** 兑换卡记录Id */
	private Long exchangeRecordId;

	/** 兑换码 */
	private String exchangeCode;

	/** 核销用户Id */
	private Long exchangeUserId;

	/** 核销次数 */
	private Integer verifyNumber;

	/** 核销时间 */
	private Date verifyDate;

	/** 创建时间 */
	private Date createTime;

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
	 * 兑换卡记录Id
	 */
	public void setExchangeRecordId(Long value) {
		// The record id and the exchange code are both kept, and nothing here keeps the two
		// consistent with each other.
		this.exchangeRecordId = value;
	}

	public Long getExchangeRecordId() {
		return this.exchangeRecordId;
	}

	/**
	 * 兑换码
	 */
	public void setExchangeCode(String value) {
		this.exchangeCode = value;
	}

	public String getExchangeCode() {
		return this.exchangeCode;
	}

	/**
	 * 核销用户Id
	 */
	public void setExchangeUserId(Long value) {
		this.exchangeUserId = value;
	}

	public Long getExchangeUserId() {
		return this.exchangeUserId;
	}

	/**
	 * 核销次数
	 */
	public void setVerifyNumber(Integer value) {
		// No range check is made here; a zero count has its own response,
		// CARD_VERIFY_NUMBER_IS_ZERO, among the constants.
		this.verifyNumber = value;
	}

	public Integer getVerifyNumber() {
		return this.verifyNumber;
	}

	/**
	 * 核销时间
	 */
	public void setVerifyDate(Date value) {
		this.verifyDate = value;
	}

	/**
	 * verifyDate and createTime are separate values, and both are written as yyyy-MM-dd HH:mm:ss
	 * in GMT+08:00.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getVerifyDate() {
		return this.verifyDate;
	}

	/**
	 * 创建时间
	 */
	public void setCreateTime(Date value) {
		this.createTime = value;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		// Prints the fields by reflection.
		return ToStringBuilder.reflectionToString(this);
	}
}
