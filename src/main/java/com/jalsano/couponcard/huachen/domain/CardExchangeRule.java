/*
 * Mapped row for one activation of exchange cards within a batch. It records how many cards were
 * activated, how many verifications each card allows, their settlement price and validity window,
 * and the range of index numbers covered. Setters store values unchecked, and the Date getters
 * format JSON output at UTC+8.
 */
package com.jalsano.couponcard.huachen.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CardExchangeRule extends DomainBase {

	/** 主键（激活批次Id） */
	private Long id;

	/** 批次Id */
	private Long exchangeBatchId;

	/** 激活张数 */
	private Long activateCount;

	/** 每张卡可核销次数 */
	private Integer availableNumber;

	/** 结算价 */
	private Float settlementPrice;

	/** 有效期起 */
	private Date validityDateStart;

	/** 有效期止 */
	private Date validityDateEnd;

	/** 激活序号范围，如 1-100 */
	private String indexNumberRange;

	/**
	 * 主键（激活批次Id）
	 */
	public void setId(Long value) {
		// Its own comment calls this key the activation batch id, the term CardExchangeRecord uses
		// for exchangeBatchAddid.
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
	 * 激活张数
	 */
	public void setActivateCount(Long value) {
		// A Long count; it is not checked against the batch's produceCount or against the span
		// given in indexNumberRange.
		this.activateCount = value;
	}

	public Long getActivateCount() {
		return this.activateCount;
	}

	/**
	 * 每张卡可核销次数
	 */
	public void setAvailableNumber(Integer value) {
		// A per-card limit, where CardExchangeRecord.availableNumber is a value held on each
		// single card.
		this.availableNumber = value;
	}

	public Integer getAvailableNumber() {
		return this.availableNumber;
	}

	/**
	 * 结算价
	 */
	public void setSettlementPrice(Float value) {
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
	 * Jackson writes this date as yyyy-MM-dd HH:mm:ss in the GMT+08:00 zone.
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
	 * 激活序号范围，如 1-100
	 */
	public void setIndexNumberRange(String value) {
		// Kept as free text in the documented form such as 1-100; nothing in this class parses it
		// or checks its bounds.
		this.indexNumberRange = value;
	}

	public String getIndexNumberRange() {
		return this.indexNumberRange;
	}

	@Override
	public String toString() {
		// Reflection-based dump of all fields.
		return ToStringBuilder.reflectionToString(this);
	}
}
