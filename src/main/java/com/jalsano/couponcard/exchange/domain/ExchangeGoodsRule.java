/*
 * Ties an exchange rule to the cinemas and snack items it covers, with both lists held as
 * comma-separated id text.
 */
package com.jalsano.couponcard.exchange.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeGoodsRule extends DomainBase {

	/** 主键 */
	private Long id;

	/** 兑换规则Id */
	private Long exchangeRuleId;

	/** 适用影院Id，逗号分隔 */
	private String cinemaIds;

	/** 适用卖品Id，逗号分隔 */
	private String goodsIds;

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
	 * Stored as one raw string such as "3,8". Nothing here splits, trims or checks it, so an empty
	 * string and null are kept as different values.
	 */
	public void setCinemaIds(String cinemaIds) {
		this.cinemaIds = cinemaIds;
	}

	public String getCinemaIds() {
		return this.cinemaIds;
	}

	public void setGoodsIds(String goodsIds) {
		this.goodsIds = goodsIds;
	}

	public String getGoodsIds() {
		return this.goodsIds;
	}

	@Override
	public String toString() {
		// Reflection-based text of the rule link and both raw id lists.
		return ToStringBuilder.reflectionToString(this);
	}
}
