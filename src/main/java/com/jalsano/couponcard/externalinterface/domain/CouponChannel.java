/*
 * Holds a coupon channel's id and display name as a mapped row.
 */
package com.jalsano.couponcard.externalinterface.domain;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponChannel extends DomainBase {

	/** 主键 */
	private Long id;

	/** 渠道名称 */
	private String channelName;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return this.channelName;
	}

	@Override
	public String toString() {
		// Builds the text by reflection, so it lists both fields and any fields added later.
		return ToStringBuilder.reflectionToString(this);
	}
}
