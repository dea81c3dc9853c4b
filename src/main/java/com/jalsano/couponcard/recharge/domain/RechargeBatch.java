/*
 * Mapped row for a recharge batch: its id, the name of the partition table that holds its recharge
 * codes, and an integer batch status. It holds state only through setters and getters, with no
 * checks, and toString prints the fields by reflection.
 */
package com.jalsano.couponcard.recharge.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class RechargeBatch extends DomainBase {

	/** 主键 */
	private Long id;

	/** 充值码所在分区表名 */
	private String rechargeRecordTable;

	/** 批次状态 */
	private Integer batchStatus;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setRechargeRecordTable(String rechargeRecordTable) {
		this.rechargeRecordTable = rechargeRecordTable;
	}

	public String getRechargeRecordTable() {
		return this.rechargeRecordTable;
	}

	/**
	 * No status codes are defined for this field in the code shown here.
	 */
	public void setBatchStatus(Integer batchStatus) {
		this.batchStatus = batchStatus;
	}

	public Integer getBatchStatus() {
		return this.batchStatus;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
