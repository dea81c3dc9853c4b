/*
 * Holds the generation rule of one recharge batch, mapped by MyBatis: the batch it belongs to, how
 * many codes to produce, the card value, the validity window, a note and the creation time.
 * RechargeService reads produceCount before generating codes, and it stores a higher total through
 * the mapper when an add-on batch is produced.
 */
package com.jalsano.couponcard.recharge.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class RechargeRule extends DomainBase {

	private Long id;
	
	private Long rechargeBatchId;
	
	private Integer codeCarrier;
	
	private Integer isEncryption;
	
	/**
	 * Number of codes to generate. RechargeService refuses to generate when it is below 1.
	 */
	private Integer produceCount;
	
	private Float cardValue;
	
	private Date effectiveStartDate;
	
	private Date effectiveEndDate;
	
	private String note;
	
	private Date createTime;


	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}

	public void setRechargeBatchId(Long rechargeBatchId) {
		this.rechargeBatchId = rechargeBatchId;
	}

	public Long getRechargeBatchId() {
		return this.rechargeBatchId;
	}
	
	public void setCodeCarrier(Integer codeCarrier) {
		this.codeCarrier = codeCarrier;
	}
	
	public Integer getCodeCarrier() {
		return this.codeCarrier;
	}

	public void setIsEncryption(Integer isEncryption) {
		this.isEncryption = isEncryption;
	}
	
	public Integer getIsEncryption() {
		return this.isEncryption;
	}

	
	public void setProduceCount(Integer produceCount) {
		this.produceCount = produceCount;
	}
	
	public Integer getProduceCount() {
		return this.produceCount;
	}

	public void setCardValue(Float cardValue) {
		this.cardValue = cardValue;
	}
	public Float getCardValue() {
		return cardValue;
	}

	/**
	 * Jackson parses incoming strings as yyyy-MM-dd in GMT+08:00, so the stored instant is
	 * midnight at UTC+8, not midnight in the server's zone.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+08:00")
	public void setEffectiveStartDate(Date effectiveStartDate) {
		this.effectiveStartDate = effectiveStartDate;
	}
	public Date getEffectiveStartDate() {
		return effectiveStartDate;
	}
	/**
	 * Uses the same yyyy-MM-dd, GMT+08:00 parsing as the start date.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+08:00")
	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}
	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getNote() {
		return note;
	}
	
	/**
	 * Parsed with a time of day, also in GMT+08:00.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getCreateTime() {
		return createTime;
	}
	
	/**
	 * Prints the fields by reflection, so new fields show up without changing this method.
	 */
	@Override
	public String toString() {
	    return ToStringBuilder.reflectionToString(this);
	}
	
}
