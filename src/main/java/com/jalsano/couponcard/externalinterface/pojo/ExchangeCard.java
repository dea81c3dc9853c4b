/*
 * Plain carrier for one exchange card in the shape the outward-facing interface returns: its code,
 * its password, its effective window, a numeric status and a status note. It mirrors CouponCard
 * field for field except that the code is named exchangeCode; setters store values unchecked.
 */
package com.jalsano.couponcard.externalinterface.pojo;

import java.util.Date;

/**
 * 对外接口返回的兑换券信息
 */
public class ExchangeCard {

	/** 兑换码 */
	private String exchangeCode;

	/** 密码 */
	private String encryption;

	/** 生效开始时间 */
	private Date effectiveStartDate;

	/** 生效结束时间 */
	private Date effectiveEndDate;

	/** 状态 */
	private Integer status;

	/** 状态说明 */
	private String statusNote;

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public String getExchangeCode() {
		return this.exchangeCode;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getEncryption() {
		return this.encryption;
	}

	public void setEffectiveStartDate(Date effectiveStartDate) {
		this.effectiveStartDate = effectiveStartDate;
	}

	public Date getEffectiveStartDate() {
		return this.effectiveStartDate;
	}

	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}

	public Date getEffectiveEndDate() {
		return this.effectiveEndDate;
	}

	/**
	 * Holds whatever Integer is passed; statusNote is set separately and is not derived from this
	 * value here.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatusNote(String statusNote) {
		this.statusNote = statusNote;
	}

	public String getStatusNote() {
		return this.statusNote;
	}
}
