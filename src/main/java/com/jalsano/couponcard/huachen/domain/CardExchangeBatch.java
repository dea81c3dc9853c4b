/*
 * Mapped row for one batch of exchange cards: its name and number, its purpose, how many cards
 * were produced and how many have been activated so far, and the name of the table that holds the
 * batch's card records. The class only holds state through setters and getters, and toString dumps
 * every field by reflection.
 */
package com.jalsano.couponcard.huachen.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CardExchangeBatch extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次名称 */
	private String batchName;

	/** 批次编号 */
	private String batchNumber;

	/** 用途 1销售 2赠送 */
	private Integer purpose;

	/** 生成张数 */
	private Long produceCount;

	/** 已激活张数 */
	private Long activatedCount;

	/** 兑换卡记录表名 */
	private String exchangeRecordTable;

	/** 备注 */
	private String note;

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
	 * 批次名称
	 */
	public void setBatchName(String value) {
		this.batchName = value;
	}

	public String getBatchName() {
		return this.batchName;
	}

	/**
	 * 批次编号
	 */
	public void setBatchNumber(String value) {
		this.batchNumber = value;
	}

	public String getBatchNumber() {
		return this.batchNumber;
	}

	/**
	 * 用途 1销售 2赠送
	 */
	public void setPurpose(Integer value) {
		// The values 1 and 2 match EXCHANGE_PURPOSE.SALE and GIFT in HuaChenExchangeConstants, and
		// exchangePurposeNote turns them into text; any other value, or null, is stored as given.
		this.purpose = value;
	}

	public Integer getPurpose() {
		return this.purpose;
	}

	/**
	 * 生成张数
	 */
	public void setProduceCount(Long value) {
		this.produceCount = value;
	}

	public Long getProduceCount() {
		return this.produceCount;
	}

	/**
	 * 已激活张数
	 */
	public void setActivatedCount(Long value) {
		// Nothing here keeps activatedCount at or below produceCount; both are independent Long
		// values.
		this.activatedCount = value;
	}

	public Long getActivatedCount() {
		return this.activatedCount;
	}

	/**
	 * 兑换卡记录表名
	 */
	public void setExchangeRecordTable(String value) {
		// Each batch names its own record table, so readers of its cards must look up this value
		// first; HuaChenExchangeConstants.TABLE_PREFIX holds the prefix value
		// card_exchange_record_.
		this.exchangeRecordTable = value;
	}

	public String getExchangeRecordTable() {
		return this.exchangeRecordTable;
	}

	/**
	 * 备注
	 */
	public void setNote(String value) {
		this.note = value;
	}

	public String getNote() {
		return this.note;
	}

	@Override
	public String toString() {
		// Apache Commons reflectionToString walks the declared fields and prints each name with
		// its value.
		return ToStringBuilder.reflectionToString(this);
	}
}
