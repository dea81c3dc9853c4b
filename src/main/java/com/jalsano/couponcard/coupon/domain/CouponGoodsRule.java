/*
 * Ties a coupon rule to the cinemas and snack items it covers, and stores both lists as
 * comma-separated text rather than as collections.
 */
package com.jalsano.couponcard.coupon.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponGoodsRule extends DomainBase {

	/** 主键 */
	private Long id;

	/** 优惠券规则Id */
	private Long couponRuleId;

	/** 适用影院Id，逗号分隔（all为全部影院） */
	private String cinemaIds;

	/** 适用卖品Id，逗号分隔（all为全部卖品） */
	private String goodsIds;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setCouponRuleId(Long couponRuleId) {
		this.couponRuleId = couponRuleId;
	}

	public Long getCouponRuleId() {
		return this.couponRuleId;
	}

	/**
	 * Kept as one raw string, for example "12,15,40" or the word all. Nothing here splits it,
	 * trims spaces or removes duplicates, so "12, 15" and "12,15" are stored as different values.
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
