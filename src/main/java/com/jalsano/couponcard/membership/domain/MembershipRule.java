/*
 * Mapped row for the production rule of a membership batch: its code carrier, whether codes are
 * encrypted, the production count, the card value, the effective window, a note and a creation
 * time. Setters store values unchecked, and the three Date getters format JSON output at UTC+8.
 */
package com.jalsano.couponcard.membership.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class MembershipRule extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long membershipBatchId;

	/** 码载体 */
	private Integer codeCarrier;

	/** 是否加密 */
	private Integer isEncryption;

	/** 生产数量 */
	private Integer produceCount;

	/** 卡面值 */
	private Float cardValue;

	/** 有效期起 */
	private Date effectiveStartDate;

	/** 有效期止 */
	private Date effectiveEndDate;

	/** 备注 */
	private String note;

	/** 创建时间 */
	private Date createTime;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setMembershipBatchId(Long membershipBatchId) {
		this.membershipBatchId = membershipBatchId;
	}

	public Long getMembershipBatchId() {
		return this.membershipBatchId;
	}

	public void setCodeCarrier(Integer codeCarrier) {
		this.codeCarrier = codeCarrier;
	}

	public Integer getCodeCarrier() {
		return this.codeCarrier;
	}

	/**
	 * An Integer flag with no value list defined here; null is possible, so callers must unbox it
	 * with care.
	 */
	public void setIsEncryption(Integer isEncryption) {
		this.isEncryption = isEncryption;
	}

	public Integer getIsEncryption() {
		return this.isEncryption;
	}

	/**
	 * An Integer here, while CardExchangeBatch uses a Long for its produce count, so this count
	 * tops out at 2,147,483,647.
	 */
	public void setProduceCount(Integer produceCount) {
		this.produceCount = produceCount;
	}

	public Integer getProduceCount() {
		return this.produceCount;
	}

	/**
	 * Float is binary floating point, so a value such as 0.1 is stored only approximately.
	 */
	public void setCardValue(Float cardValue) {
		this.cardValue = cardValue;
	}

	public Float getCardValue() {
		return this.cardValue;
	}

	/**
	 * The start date is never compared with effectiveEndDate, so an inverted window is accepted.
	 */
	public void setEffectiveStartDate(Date effectiveStartDate) {
		this.effectiveStartDate = effectiveStartDate;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getEffectiveStartDate() {
		return this.effectiveStartDate;
	}

	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getEffectiveEndDate() {
		return this.effectiveEndDate;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * createTime uses the same yyyy-MM-dd HH:mm:ss at GMT+08:00 format as the effective dates.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
