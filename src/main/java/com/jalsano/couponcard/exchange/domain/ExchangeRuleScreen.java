/*
 * Sets, for one exchange rule and one screening type, how many exchange codes are used up per
 * ticket.
 */
package com.jalsano.couponcard.exchange.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeRuleScreen extends DomainBase {

	/** 主键 */
	private Long id;

	/** 兑换规则Id */
	private Long exchangeRuleId;

	/** 放映类型 */
	private String screenType;

	/** 兑换率（兑换一张票所需兑换码张数） */
	private Long exchangeRate;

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

	public void setScreenType(String screenType) {
		this.screenType = screenType;
	}

	public String getScreenType() {
		return this.screenType;
	}

	/**
	 * A rate of 2 means two codes per ticket, so three tickets take six codes. The setter stores
	 * zero, negative values and null just as given.
	 */
	public void setExchangeRate(Long exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public Long getExchangeRate() {
		return this.exchangeRate;
	}

	@Override
	public String toString() {
		// Reflection-based text of the rule, the screening type and the rate.
		return ToStringBuilder.reflectionToString(this);
	}
}
