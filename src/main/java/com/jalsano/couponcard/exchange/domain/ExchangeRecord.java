/*
 * Holds one exchange code from creation through use. It records the batch and top-up it came from,
 * the code and password, its status, a validity window and three prices. When the code is used, it
 * also records the tenant, channel, cinema, film, screening and order. Names are stored next to
 * their ids, and the raw schedule reply is kept as text. Each Date getter carries the same Jackson
 * pattern and UTC+8 zone, so JSON shows times as local text rather than numbers.
 */
package com.jalsano.couponcard.exchange.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeRecord extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long exchangeBatchId;

	/** 增补批次Id */
	private Long exchangeBatchAddid;

	/** 兑换码 */
	private String exchangeCode;

	/** 密码 */
	private String encryption;

	/** 状态 */
	private Integer status;

	/** 有效期起 */
	private Date effectiveStartDate;

	/** 有效期止 */
	private Date effectiveEndDate;

	/** 销售价 */
	private Float salePrice;

	/** 结算价 */
	private Float settlementPrice;

	/** 补差价 */
	private Float compensatePrice;

	/** 租户Id */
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

	/** 使用时间 */
	private Date useTime;

	/** 排期接口返回内容 */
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

	public void setExchangeBatchId(Long exchangeBatchId) {
		this.exchangeBatchId = exchangeBatchId;
	}

	public Long getExchangeBatchId() {
		return this.exchangeBatchId;
	}

	/**
	 * Stored as given. This class sets no value of its own for codes that came from the original
	 * batch rather than a top-up.
	 */
	public void setExchangeBatchAddid(Long exchangeBatchAddid) {
		this.exchangeBatchAddid = exchangeBatchAddid;
	}

	public Long getExchangeBatchAddid() {
		return this.exchangeBatchAddid;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public String getExchangeCode() {
		return this.exchangeCode;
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
	 * The start and end of validity are set independently, with no check that the start comes
	 * before the end.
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
	 * Settlement, compensation and sale prices are three independent Floats, and nothing here
	 * computes one from the others. For example, with a sale price of 40 and a settlement of 35,
	 * compensatePrice keeps whatever was set on it, not 5.
	 */
	public void setSettlementPrice(Float settlementPrice) {
		this.settlementPrice = settlementPrice;
	}

	public Float getSettlementPrice() {
		return this.settlementPrice;
	}

	public void setCompensatePrice(Float compensatePrice) {
		this.compensatePrice = compensatePrice;
	}

	public Float getCompensatePrice() {
		return this.compensatePrice;
	}

	public void setSalePrice(Float salePrice) {
		this.salePrice = salePrice;
	}

	public Float getSalePrice() {
		return this.salePrice;
	}

	/**
	 * The tenant id is a String, while the channel, cinema and film ids are Longs, so the tenant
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
	 * Cinema, channel and film names are copied into the row, so they keep the values they had
	 * when stored.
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

	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getUseTime() {
		return this.useTime;
	}

	/**
	 * The schedule reply is kept raw as a single String, with no parsing or length check here.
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
		// Reflection-based text covering every column, including the prices and the schedule text.
		return ToStringBuilder.reflectionToString(this);
	}
}
