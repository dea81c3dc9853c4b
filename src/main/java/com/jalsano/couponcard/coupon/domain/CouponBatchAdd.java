/*
 * Records one top-up of an existing coupon batch: which batch it extends, how many extra codes it
 * asks for, and a status of its own that is kept apart from the original batch's status.
 */
package com.jalsano.couponcard.coupon.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponBatchAdd extends DomainBase {

	/** 主键 */
	private Long id;

	/** 原批次Id */
	private Long couponBatchId;

	/** 追加数量 */
	private Long addCount;

	/** 批次状态 1申请 2审核 3冻结 4激活 5核销 */
	private Integer batchStatus;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setCouponBatchId(Long couponBatchId) {
		this.couponBatchId = couponBatchId;
	}

	public Long getCouponBatchId() {
		return this.couponBatchId;
	}

	/**
	 * The count is a Long, while the exchange top-up keeps the same figure as an Integer. Nothing
	 * here rejects zero, negative or null values.
	 */
	public void setAddCount(Long addCount) {
		this.addCount = addCount;
	}

	public Long getAddCount() {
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
		// Reflection-based text covering all fields of the top-up.
		return ToStringBuilder.reflectionToString(this);
	}
}
