/*
 * Holds the rules for producing one batch of coupons: the owning batch, tenant and channel, code
 * type, encryption flag, count, value, validity window, and optional restrictions on cinemas,
 * movies, channels and screens. The restrictions are kept as raw strings. Jackson @JsonFormat on
 * the date setters turns incoming JSON text into Date values at UTC+8. toString prints the fields
 * by reflection, for logging.
 */
package com.jalsano.couponcard.coupon.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponRule extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long couponBatchId;
	/** 客户代码 */
	private String tenantId;
	/** 渠道码 */
	private String channelId;

	/** 码类型 12为12位 16为16位 */
	private Integer codeCarrier;

	/** 是否加密 */
	private Integer isEncryption;

	/** 生成张数 */
	private Integer produceCount;

	/** 充值金额 */
	private float couponValue;

	/** 生效开始时间 */
	private Date effectiveStartDate;

	/** 生效结束时间 */
	private Date effectiveEndDate;

	/** 影院ID 逗号分隔 （影院Id可为多个,不指定影院则不填值） */
	private String cinemaIds;
	
	/**
	 * Film ids. The setter's doc describes the value as comma separated and left empty when no
	 * film is specified.
	 */
	private String movieIds;
	
	/** 渠道ID */
	private String channelIds;

	/** 适用影厅 Json ： 未指定则不填值 */
	private String screenType;
	/** 1 红包 2 活动 3 系统生成老逻辑 4 导入 */
	private Integer type;

	private String festivalDateText;

	private String cinemaHalls;
	public String getFestivalDateText() {
		return festivalDateText;
	}



	public void setFestivalDateText(String festivalDateText) {
		this.festivalDateText = festivalDateText;
	}



	public String getTenantId() {
		return tenantId;
	}



	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}



	public String getChannelId() {
		return channelId;
	}



	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}



	public String getCinemaHalls() {
		return cinemaHalls;
	}



	public void setCinemaHalls(String cinemaHalls) {
		this.cinemaHalls = cinemaHalls;
	}



	/** 备注 */
	private String note;

	private Date createTime;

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
	 * 批次Id
	 */
	public void setCouponBatchId(Long value) {
		this.couponBatchId = value;
	}

	public Long getCouponBatchId() {
		return this.couponBatchId;
	}

	/**
	 * 码类型 12为12位 16为16位
	 */
	public void setCodeCarrier(Integer value) {
		// Only 12 and 16 are documented values, but any Integer, including null, is stored
		// unchecked.
		this.codeCarrier = value;
	}

	public Integer getCodeCarrier() {
		return this.codeCarrier;
	}

	/**
	 * 是否加密
	 */
	public void setIsEncryption(Integer value) {
		this.isEncryption = value;
	}

	public Integer getIsEncryption() {
		return this.isEncryption;
	}

	/**
	 * 生成张数
	 */
	public void setProduceCount(Integer value) {
		this.produceCount = value;
	}

	public Integer getProduceCount() {
		return this.produceCount;
	}

	/**
	 * 充值金额
	 */
	public void setCouponValue(float value) {
		this.couponValue = value;
	}

	/**
	 * This is a primitive float, unlike the boxed Integer fields, so an unset value reads as 0.0
	 * rather than null.
	 */
	public float getCouponValue() {
		return this.couponValue;
	}

	/**
	 * 生效开始时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+08:00")
	public void setEffectiveStartDate(Date value) {
		// Through the @JsonFormat above, a date-only string is read as the first instant of that
		// day at UTC+8, whatever the server's own zone.
		this.effectiveStartDate = value;
	}

	public Date getEffectiveStartDate() {
		return this.effectiveStartDate;
	}

	/**
	 * 生效结束时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+08:00")
	public void setEffectiveEndDate(Date value) {
		// Parsed the same way as the start date, so this holds midnight at the start of the end
		// day, not that day's last moment.
		this.effectiveEndDate = value;
	}

	public Date getEffectiveEndDate() {
		return this.effectiveEndDate;
	}

	/**
	 * 影院ID 逗号分隔 （影院Id可为多个,不指定影院则不填值）
	 */
	public void setCinemaIds(String value) {
		// Stored exactly as given. No splitting, trimming or id checking happens in this class.
		this.cinemaIds = value;
	}

	public String getCinemaIds() {
		return this.cinemaIds;
	}

	/**
	 * 影片ID 逗号分隔 （影院Id可为多个,不指定影院则不填值）
	 */
	public void setMovieIds(String value) {
		this.movieIds = value;
	}

	public String getMovieIds() {
		return this.movieIds;
	}

	/**
	 * 渠道ID
	 */
	public void setChannelIds(String value) {
		this.channelIds = value;
	}

	public String getChannelIds() {
		return this.channelIds;
	}

	/**
	 * 适用影厅 Json ： 未指定则不填值
	 */
	public void setScreenType(String value) {
		this.screenType = value;
	}

	public String getScreenType() {
		return this.screenType;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * 1 红包 2 活动 3 系统生成老逻辑 4导入
	 * @param type
	 */
	public void setType(Integer type) {
		// Stored without checking against the documented codes 1 to 4.
		this.type = type;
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

	/**
	 * 产生时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public void setCreateTime(Date value) {
		// Unlike the validity dates, this pattern keeps the time of day down to seconds, still at
		// UTC+8.
		this.createTime = value;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		// Reflection lists every field by name and value, so new fields appear in the output
		// without changes here.
		return ToStringBuilder.reflectionToString(this);
	}
}
