/*
 * Membership-card variant of the card verification interface in which all six operations, from
 * rule check to detail lookup, return null rather than a Results object, so callers get no status
 * code from it.
 */
package com.jalsano.couponcard.verify.impl;

import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;

import core.utils.Results;

/**
 * 会员卡校验接口实现
 */
public class MembershipVerifyService implements CardVerify {

	@Override
	public Results cardRule(ParamBean paramBean) {
		return null;
	}

	@Override
	public Results cardCancelVerify(ParamBean paramBean) {
		return null;
	}

	@Override
	public Results cardBind(ParamBean paramBean) {
		return null;
	}

	@Override
	public Results cardRefund(ParamBean paramBean) {
		return null;
	}

	@Override
	public Results cardDetail(ParamBean paramBean) {
		return null;
	}

	@Override
	public Results cardUseBind(ParamBean paramBean) {
		return null;
	}
}
