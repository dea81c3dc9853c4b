/*
 * Mapped row for a membership batch with only three fields: its id, the name of the partition
 * table that holds its cards, and an integer batch status. Setters store values unchecked, and
 * toString prints the fields by reflection.
 */
package com.jalsano.couponcard.membership.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class MembershipBatch extends DomainBase {

	/** 主键 */
	private Long id;

	/** 服务人员卡所在分区表名 */
	private String membershipRecordTable;

	/** 批次状态 */
	private Integer batchStatus;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setMembershipRecordTable(String membershipRecordTable) {
		this.membershipRecordTable = membershipRecordTable;
	}

	public String getMembershipRecordTable() {
		return this.membershipRecordTable;
	}

	/**
	 * No status codes are defined for this field in the code shown here; any Integer, including
	 * null, is kept.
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
