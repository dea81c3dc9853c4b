/*
 * Maps one coupon from the older system to its new code on this platform, keeping both sides in a
 * single row. The new side is the batch, the new code with its type and table index parts, the
 * password and this platform's status. The old side is the old code, its group, validity, freeze
 * flag, status, order, user and owning company. Every old-side value is kept as a String exactly
 * as it arrived. createTime is the only Date, and its getter is the only one formatted for
 * Jackson.
 */
package com.jalsano.couponcard.coupon.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponHistoryCorrespond extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long batchId;

	/** 券类型（新券码第一位） */
	private Integer type;

	/** 分区表序号（新券码第二、三位） */
	private String tableIndex;

	/** 填充码 */
	private String fillCode;

	/** 历史券号 */
	private String historyCouponCode;

	/** 新券码 */
	private String couponCode;

	/** 密码 */
	private String encryption;

	/** 我们平台的券状态 */
	private Integer status;

	/** 历史券组Id */
	private String groupId;

	/** 历史券有效期起 */
	private String validBegin;

	/** 历史券有效期止 */
	private String validEnd;

	/** 历史券是否冻结 */
	private String isFreeze;

	/** 历史券状态 */
	private String statused;

	/** 历史订单号 */
	private String orderId;

	/** 历史用户Id */
	private String userId;

	/** 历史券所属公司 */
	private String groupCompany;

	/** 创建时间 */
	private Date createTime;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setBatchId(Long batchId) {
		this.batchId = batchId;
	}

	public Long getBatchId() {
		return this.batchId;
	}

	/**
	 * Holds the first digit of the new code as a separate number, so it has to agree with
	 * couponCode. Nothing in this class keeps the two in step when either one is set.
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return this.type;
	}

	/**
	 * Held as a String so that a two-digit index keeps its leading zero: for example "07" stays
	 * "07", whereas an Integer would turn it into 7.
	 */
	public void setTableIndex(String tableIndex) {
		this.tableIndex = tableIndex;
	}

	public String getTableIndex() {
		return this.tableIndex;
	}

	public void setFillCode(String fillCode) {
		this.fillCode = fillCode;
	}

	public String getFillCode() {
		return this.fillCode;
	}

	public void setHistoryCouponCode(String historyCouponCode) {
		this.historyCouponCode = historyCouponCode;
	}

	public String getHistoryCouponCode() {
		return this.historyCouponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponCode() {
		return this.couponCode;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getEncryption() {
		return this.encryption;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return this.groupId;
	}

	/**
	 * The old validity bounds are plain text with no parsing. Comparing them as dates needs a
	 * parse step first, and values written in different formats will not sort in date order.
	 */
	public void setValidBegin(String validBegin) {
		this.validBegin = validBegin;
	}

	public String getValidBegin() {
		return this.validBegin;
	}

	public void setValidEnd(String validEnd) {
		this.validEnd = validEnd;
	}

	public String getValidEnd() {
		return this.validEnd;
	}

	public void setIsFreeze(String isFreeze) {
		this.isFreeze = isFreeze;
	}

	public String getIsFreeze() {
		return this.isFreeze;
	}

	/**
	 * Holds the old system's status as text. It is separate from the Integer status this platform
	 * uses, and this class never derives one from the other.
	 */
	public void setStatused(String statused) {
		this.statused = statused;
	}

	public String getStatused() {
		return this.statused;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setGroupCompany(String groupCompany) {
		this.groupCompany = groupCompany;
	}

	public String getGroupCompany() {
		return this.groupCompany;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Only createTime gets the Jackson pattern and the UTC+8 zone. The text history fields go out
	 * in JSON unchanged.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		// Reflection-based text that includes both the old and the new sides of the mapping.
		return ToStringBuilder.reflectionToString(this);
	}
}
