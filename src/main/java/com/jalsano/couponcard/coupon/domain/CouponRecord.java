/*
 * Holds one issued coupon across its life: created in a batch or a top-up, bound with a validity
 * window, then spent on an order. Its columns cover the code and password, the face value and the
 * amount actually used, and the validity window. They also cover the tenant and channel that own
 * the coupon, plus the cinema, film, screening and order recorded when it is spent, with the raw
 * schedule reply stored as text. Every Date getter carries the same Jackson format, so JSON gives
 * each time as "yyyy-MM-dd HH:mm:ss" in UTC+8.
 */
package com.jalsano.couponcard.coupon.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponRecord extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long couponBatchId;

	/** 追加批次Id（非追加为-1） */
	private Long couponBatchAddid;

	/** 优惠券码 */
	private String couponCode;

	/** 密码 */
	private String encryption;

	/** 状态 */
	private Integer status;

	/** 面值 */
	private Float couponValue;

	/** 核销金额 */
	private Float couponVerifyValue;

	/** 生效开始时间 */
	private Date effectiveStartDate;

	/** 生效结束时间 */
	private Date effectiveEndDate;

	/** 客户代码 */
	private String tenantId;

	/** 渠道Id */
	private Long channelId;

	/** 渠道名称 */
	private String channelName;

	/** 影院Id */
	private Long cinemaId;

	/** 影院名称 */
	private String cinemaName;

	/** 影片Id */
	private Long movieId;

	/** 影片名称 */
	private String movieName;

	/** 放映类型 */
	private String screenType;

	/** 放映时间 */
	private Date screenTime;

	/** 订单号 */
	private String orderNo;

	/** 核销时间 */
	private Date verifyTime;

	/** 绑定时间 */
	private Date bindTime;

	/** 核销时的排期接口信息 */
	private String scheduleApiText;

	/** 备注 */
	private String note;

	/** 生成时间 */
	private Date createTime;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setCouponBatchId(Long couponBatchId) {
		this.couponBatchId = couponBatchId;
	}

	public Long getCouponBatchId() {
		return this.couponBatchId;
	}

	/**
	 * A value of -1 rather than null marks a coupon from the original batch. A query that looks
	 * for null will therefore miss those rows, and one that matches top-ups must exclude -1.
	 */
	public void setCouponBatchAddid(Long couponBatchAddid) {
		this.couponBatchAddid = couponBatchAddid;
	}

	public Long getCouponBatchAddid() {
		return this.couponBatchAddid;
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

	/**
	 * The face value and the spent amount are two separate Float fields, and nothing here ties
	 * them together. For example, a coupon worth 30 can store 25 as its spent amount, and no
	 * remainder field is kept.
	 */
	public void setCouponValue(Float couponValue) {
		this.couponValue = couponValue;
	}

	public Float getCouponValue() {
		return this.couponValue;
	}

	public void setCouponVerifyValue(Float couponVerifyValue) {
		this.couponVerifyValue = couponVerifyValue;
	}

	public Float getCouponVerifyValue() {
		return this.couponVerifyValue;
	}

	/**
	 * The start and end of validity are set independently. No check here ensures that the start
	 * comes before the end or that either one is present.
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

	/**
	 * The tenant code is a String, while the channel, cinema and film ids are Longs, so the tenant
	 * is matched as text.
	 */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantId() {
		return this.tenantId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public Long getChannelId() {
		return this.channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public void setCinemaId(Long cinemaId) {
		this.cinemaId = cinemaId;
	}

	public Long getCinemaId() {
		return this.cinemaId;
	}

	/**
	 * Channel, cinema and film names are stored next to their ids. The row therefore keeps the
	 * names it was given even if the named records change later.
	 */
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getCinemaName() {
		return this.cinemaName;
	}

	public void setMovieId(Long movieId) {
		this.movieId = movieId;
	}

	public Long getMovieId() {
		return this.movieId;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getMovieName() {
		return this.movieName;
	}

	public void setScreenType(String screenType) {
		this.screenType = screenType;
	}

	public String getScreenType() {
		return this.screenType;
	}

	public void setScreenTime(Date screenTime) {
		this.screenTime = screenTime;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getScreenTime() {
		return this.screenTime;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderNo() {
		return this.orderNo;
	}

	public void setVerifyTime(Date verifyTime) {
		this.verifyTime = verifyTime;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getVerifyTime() {
		return this.verifyTime;
	}

	public void setBindTime(Date bindTime) {
		this.bindTime = bindTime;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getBindTime() {
		return this.bindTime;
	}

	/**
	 * The schedule reply is stored raw as a single String, with no parsing or length check here.
	 */
	public void setScheduleApiText(String scheduleApiText) {
		this.scheduleApiText = scheduleApiText;
	}

	public String getScheduleApiText() {
		return this.scheduleApiText;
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

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		// Reflection-based text covering every column, including the stored schedule text.
		return ToStringBuilder.reflectionToString(this);
	}
}
