/*
 * Result object returned when a coupon is bound. It gives the record id, its batch, code, title,
 * face value, validity window and secret, and both validity dates are written as formatted text.
 */
package com.jalsano.couponcard.verify.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;
import java.util.Date;

/**
 * 绑定优惠券返回结果
 */
public class BindCouponRecord {

	/** 优惠券记录id */
	private Long id;

	/** 批次id */
	private Long couponBatchId;

	/** 券码 */
	private String couponCode;

	/** 券名称(批次名称) */
	private String couponTitle;

	/** 券面值 */
	private Float couponValue;

	/** 生效开始时间 */
	private Date effectiveStartDate;

	/** 生效结束时间 */
	private Date effectiveEndDate;

	/** 密码 */
	private String encryption;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCouponBatchId() {
		return couponBatchId;
	}

	public void setCouponBatchId(Long couponBatchId) {
		this.couponBatchId = couponBatchId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	/**
	 * Face value as Float; a missing value stays null rather than 0.
	 */
	public Float getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(Float couponValue) {
		this.couponValue = couponValue;
	}

	/**
	 * Jackson renders the start date in this pattern at GMT+08:00 instead of epoch milliseconds,
	 * so clients see UTC+8 wall-clock time.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getEffectiveStartDate() {
		return effectiveStartDate;
	}

	public void setEffectiveStartDate(Date effectiveStartDate) {
		this.effectiveStartDate = effectiveStartDate;
	}

	/**
	 * Same format and zone as the start date, so the two ends of the window print the same way.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}

	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

}
