/*
 * Records one top-up of an exchange batch. It links back to the original batch through
 * exchangeBatchId and carries its own count and status.
 */
package com.jalsano.couponcard.exchange.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeBatchAdd extends DomainBase {

	/** 主键 */
	private Long id;

	/** 原批次Id */
	private Long exchangeBatchId;

	/** 增补数量 */
	private Integer addCount;

	/** 批次状态 */
	private Integer batchStatus;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setExchangeBatchId(Long exchangeBatchId) {
		this.exchangeBatchId = exchangeBatchId;
	}

	public Long getExchangeBatchId() {
		return this.exchangeBatchId;
	}

	/**
	 * The count is an Integer, so it tops out at 2,147,483,647, whereas the coupon top-up keeps
	 * the same figure as a Long. Nothing here rejects zero or negative values.
	 */
	public void setAddCount(Integer addCount) {
		this.addCount = addCount;
	}

	public Integer getAddCount() {
		return this.addCount;
	}

	public void setBatchStatus(Integer batchStatus) {
		this.batchStatus = batchStatus;
	}

	public Integer getBatchStatus() {
		return this.batchStatus;
	}

	@Override
	public String toString() {
		// Reflection-based text of the top-up fields.
		return ToStringBuilder.reflectionToString(this);
	}
}
