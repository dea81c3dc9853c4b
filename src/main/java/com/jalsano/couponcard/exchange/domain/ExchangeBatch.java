/*
 * Holds one exchange-code batch row: its status and the name of the partitioned table that stores
 * its codes. Unlike the coupon batch, it has no name field.
 */
package com.jalsano.couponcard.exchange.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeBatch extends DomainBase {

	/** 主键 */
	private Long id;

	/** 兑换码所在分区表名 */
	private String exchangeRecordTable;

	/** 批次状态 */
	private Integer batchStatus;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * The table name is stored exactly as given, with no check here that such a table exists.
	 */
	public void setExchangeRecordTable(String exchangeRecordTable) {
		this.exchangeRecordTable = exchangeRecordTable;
	}

	public String getExchangeRecordTable() {
		return this.exchangeRecordTable;
	}

	public void setBatchStatus(Integer batchStatus) {
		this.batchStatus = batchStatus;
	}

	public Integer getBatchStatus() {
		return this.batchStatus;
	}

	@Override
	public String toString() {
		// Reflection-based text of the three batch fields.
		return ToStringBuilder.reflectionToString(this);
	}
}
