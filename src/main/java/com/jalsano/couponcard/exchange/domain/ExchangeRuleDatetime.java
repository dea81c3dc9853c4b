/*
 * Describes when an exchange rule may be used, either by weekdays or by a date range plus a start
 * and end time. Each row is tied to one rule through exchangeRuleId.
 */
package com.jalsano.couponcard.exchange.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeRuleDatetime extends DomainBase {

	/** 主键 */
	private Long id;

	/** 兑换规则Id */
	private Long exchangeRuleId;

	/** 时间类型：按星期或按日期 */
	private Integer type;

	/** 适用星期，逗号分隔（1-7） */
	private String weekDay;

	/** 开始日期 */
	private Date startDay;

	/** 结束日期 */
	private Date endDay;

	/** 开始时间 */
	private Date startTime;

	/** 结束时间 */
	private Date endTime;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setExchangeRuleId(Long exchangeRuleId) {
		this.exchangeRuleId = exchangeRuleId;
	}

	public Long getExchangeRuleId() {
		return this.exchangeRuleId;
	}

	/**
	 * The setter accepts any Integer. Nothing here checks that weekDay or the date range matches
	 * the chosen type.
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return this.type;
	}

	/**
	 * Weekdays are one comma-separated string such as "2,4". Values outside 1 to 7 are stored
	 * without complaint.
	 */
	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public String getWeekDay() {
		return this.weekDay;
	}

	public void setStartDay(Date startDay) {
		this.startDay = startDay;
	}

	/**
	 * All four Date getters use the full date-time pattern in UTC+8, so a time-of-day value still
	 * carries a date part in JSON.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getStartDay() {
		return this.startDay;
	}

	public void setEndDay(Date endDay) {
		this.endDay = endDay;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getEndDay() {
		return this.endDay;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getStartTime() {
		return this.startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getEndTime() {
		return this.endTime;
	}

	@Override
	public String toString() {
		// Reflection-based text covering the type, the weekday string and all four times.
		return ToStringBuilder.reflectionToString(this);
	}
}
