/*
 * Holds one coupon batch row: its name, its status and the name of the partitioned table that
 * holds that batch's coupon codes.
 */
package com.jalsano.couponcard.coupon.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponBatch extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次名称 */
	private String batchName;

	/** 优惠券码所在分区表名 */
	private String couponRecordTable;

	/** 批次状态 1申请 2审核 3冻结 4激活 5核销 */
	private Integer batchStatus;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public String getBatchName() {
		return this.batchName;
	}

	/**
	 * The table name is stored exactly as given, with no check here that such a table exists or
	 * matches this batch.
	 */
	public void setCouponRecordTable(String couponRecordTable) {
		this.couponRecordTable = couponRecordTable;
	}

	public String getCouponRecordTable() {
		return this.couponRecordTable;
	}

	public void setBatchStatus(Integer batchStatus) {
		this.batchStatus = batchStatus;
	}

	public Integer getBatchStatus() {
		return this.batchStatus;
	}

	@Override
	public String toString() {
		// Builds the text by reflection over every field, so new columns show up here without any
		// edit.
		return ToStringBuilder.reflectionToString(this);
	}
}
