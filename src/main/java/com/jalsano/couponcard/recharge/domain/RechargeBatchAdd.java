/*
 * Row object for one top-up add batch: it points to its source batch through rechargeBatchId and
 * carries how many codes to add and a status. The MyBatisDomain marker and DomainBase make it a
 * Serializable domain object.
 */
package com.jalsano.couponcard.recharge.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class RechargeBatchAdd extends DomainBase {

	/** 主键 */
	private Long id;

	/** 原批次Id */
	private Long rechargeBatchId;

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

	public void setRechargeBatchId(Long rechargeBatchId) {
		this.rechargeBatchId = rechargeBatchId;
	}

	public Long getRechargeBatchId() {
		return this.rechargeBatchId;
	}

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
		// Reflection prints every field by name, so any field added later shows up here without
		// editing this method.
		return ToStringBuilder.reflectionToString(this);
	}
}
