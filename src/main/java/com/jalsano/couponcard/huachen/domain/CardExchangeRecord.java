/*
 * Mapped row for one exchange card: which batch it belongs to, which activation it came in, its
 * position in the batch, its code and password, its status, how many verifications it allows and
 * how many it has used, its settlement price and validity window. Setters store values unchecked,
 * and the three Date getters carry a Jackson format so JSON output shows local time at UTC+8.
 * CardExchangeVerifyRecord rows point back here through exchangeRecordId.
 */
package com.jalsano.couponcard.huachen.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CardExchangeRecord extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long exchangeBatchId;

	/** 激活批次Id */
	private Long exchangeBatchAddid;

	/** 序号 */
	private Integer indexNo;

	/** 兑换码 */
	private String exchangeCode;

	/** 密码 */
	private String encryption;

	/** 状态 0未激活 1激活 2冻结 4已核销 */
	private Integer status;

	/** 可核销次数 */
	private Integer availableNumber;

	/** 已核销次数 */
	private Integer verifyNumber;

	/** 结算价 */
	private Float settlementPrice;

	/** 有效期起 */
	private Date validityDateStart;

	/** 有效期止 */
	private Date validityDateEnd;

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
	 * 批次Id
	 */
	public void setExchangeBatchId(Long value) {
		this.exchangeBatchId = value;
	}

	public Long getExchangeBatchId() {
		return this.exchangeBatchId;
	}

	/**
	 * 激活批次Id
	 */
	public void setExchangeBatchAddid(Long value) {
		// CardExchangeRule documents its own id as the activation batch id, the same term this
		// field is described with.
		this.exchangeBatchAddid = value;
	}

	public Long getExchangeBatchAddid() {
		return this.exchangeBatchAddid;
	}

	/**
	 * 序号
	 */
	public void setIndexNo(Integer value) {
		// Position of the card within its batch; nothing here enforces that it is unique or
		// positive.
		this.indexNo = value;
	}

	public Integer getIndexNo() {
		return this.indexNo;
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
	 * 密码
	 */
	public void setEncryption(String value) {
		this.encryption = value;
	}

	public String getEncryption() {
		return this.encryption;
	}

	/**
	 * 状态 0未激活 1激活 2冻结 4已核销
	 */
	public void setStatus(Integer value) {
		// Codes 0, 1, 2 and 4 are the values of EXCHANGE_CARD_STATUS in HuaChenExchangeConstants;
		// there is no 3, and exchangeStatusNote returns an empty string for it or for null.
		this.status = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	/**
	 * 可核销次数
	 */
	public void setAvailableNumber(Integer value) {
		// availableNumber and verifyNumber are stored separately; this class computes no remainder
		// and does not stop verifyNumber from passing availableNumber.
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
	 * 结算价
	 */
	public void setSettlementPrice(Float value) {
		// Float is binary floating point, so a price such as 19.99 is kept as the nearest float
		// and not as the exact decimal.
		this.settlementPrice = value;
	}

	public Float getSettlementPrice() {
		return this.settlementPrice;
	}

	/**
	 * 有效期起
	 */
	public void setValidityDateStart(Date value) {
		this.validityDateStart = value;
	}

	/**
	 * On serialization Jackson prints this date as yyyy-MM-dd HH:mm:ss at UTC+8, so an instant at
	 * 00:30 UTC comes out with the time 08:30:00.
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
		// Prints every field by reflection, in the same way as the other mapped classes.
		return ToStringBuilder.reflectionToString(this);
	}
}
