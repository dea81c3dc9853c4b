/*
 * Limits an exchange rule to certain halls in one cinema. Each row pairs a rule and a single
 * cinema with a comma-separated list of hall numbers.
 */
package com.jalsano.couponcard.exchange.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeRuleHall extends DomainBase {

	/** 主键 */
	private Long id;

	/** 兑换规则Id */
	private Long exchangeRuleId;

	/** 影院Id */
	private Long cinemaId;

	/** 适用影厅编号，逗号分隔 */
	private String cinemaHallNo;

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

	public void setCinemaId(Long cinemaId) {
		this.cinemaId = cinemaId;
	}

	public Long getCinemaId() {
		return this.cinemaId;
	}

	/**
	 * Hall numbers stay as raw text, for example "1,2,5". cinemaId holds a single id, so covering
	 * three cinemas takes three rows.
	 */
	public void setCinemaHallNo(String cinemaHallNo) {
		this.cinemaHallNo = cinemaHallNo;
	}

	public String getCinemaHallNo() {
		return this.cinemaHallNo;
	}

	@Override
	public String toString() {
		// Reflection-based text of the rule, the cinema and the raw hall list.
		return ToStringBuilder.reflectionToString(this);
	}
}
