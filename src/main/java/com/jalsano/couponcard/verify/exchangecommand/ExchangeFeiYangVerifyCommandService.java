/*
 * Verifies and cancels exchange codes for a plan and channel by running Commons Chain command
 * chains over one shared Context. Bind, use-bind, refund and detail calls go straight to
 * ExchangeVerifyService. couponCode may hold several codes joined by commas. exchangeChain first
 * checks the whole string once, then a per-code chain runs for each non-empty code with
 * exchangeCode reset to that code. Each chain reports through the "results" context entry, and the
 * first status other than NORMAL is returned at once.
 */
package com.jalsano.couponcard.verify.exchangecommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.exchangecommand.exchangecommand.ExchangeCancelVerificationChain;
import com.jalsano.couponcard.verify.exchangecommand.exchangecommand.ExchangeChain;
import com.jalsano.couponcard.verify.exchangecommand.exchangecommand.ExchangeRuleChain;
import com.jalsano.couponcard.verify.impl.ExchangeVerifyService;

import core.utils.Results;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("exchangeFeiYangVerifyCommandService")
@Transactional
public class ExchangeFeiYangVerifyCommandService implements CardVerify {
	private static Logger logger = LoggerFactory.getLogger(ExchangeFeiYangVerifyCommandService.class);

	@Resource	private ExchangeChain exchangeChain;
	@Resource	private ExchangeRuleChain exchangeRuleChain;
	@Resource
	private ExchangeCancelVerificationChain exchangeCancelVerificationChain;

	@Resource	private ExchangeVerifyService exchangeVerifyService;

	@Override	
	public Results cardUseBind(ParamBean paramBean) {
		return exchangeVerifyService.cardUseBind(paramBean);
	}

	@Override
	public Results cardRule(ParamBean paramBean) throws Exception  {
		String planId = paramBean.getPlanId();
		String channelId = paramBean.getChannelId();
		String couponCode = paramBean.getCouponCode();
		Integer orderNumber = paramBean.getOrderNumber();



		// Both keys start with the full comma-joined string; only exchangeCode is later replaced
		// with single codes, so exchangeCodes keeps the whole list for any command that reads it.
		Context ctx = new ContextBase();
		ctx.put("exchangeCode", couponCode);
		ctx.put("exchangeCodes", couponCode);
		ctx.put("orderNumber", orderNumber);
		ctx.put("planId", planId);
		ctx.put("channelId", channelId);
		this.exchangeChain.execute(ctx);			
		Results results = (Results) ctx.get("results");
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}

		// Each passing code overwrites exchangeValue, so couponAmount is the value read after the
		// last non-empty code: for "E1,E2" it is E2's value, and it stays 0 if no piece is
		// non-empty.
		Float exchangeValue=0f;
		String[] couponCodes = couponCode.split(",");
		for (int i = 0; i < couponCodes.length; i++) {
			// split keeps inner empty pieces, so "E1,,E2" gives three entries; the empty one is
			// skipped rather than run through the chain.
			if (couponCodes[i]!=null && !"".equals(couponCodes[i])) {
				ctx.put("exchangeCode", couponCodes[i]);
				// The same context is reused, so entries left by exchangeChain and by earlier
				// codes stay visible to the rule commands.
				this.exchangeRuleChain.execute(ctx);
				exchangeValue = (Float) ctx.get("exchangeValue");
				results = (Results) ctx.get("results");
				if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
					return results;
				}
			}
		}

		Map rmap = new HashMap();
		rmap.put("couponAmount", exchangeValue);
		// couponType is derived from the full input string, not from a single code.
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
		return results;
	}

	@Override
	public Results cardCancelVerify(ParamBean paramBean) throws Exception {
		String planId = paramBean.getPlanId();
		String channelId = paramBean.getChannelId();
		String couponCode = paramBean.getCouponCode();
		Integer orderNumber = paramBean.getOrderNumber();
		String orderNo = paramBean.getOrderNo();
		Context ctx = new ContextBase();
		ctx.put("exchangeCode", couponCode);
		ctx.put("exchangeCodes", couponCode);
		ctx.put("orderNumber", orderNumber);
		ctx.put("planId", planId);
		ctx.put("channelId", channelId);
		ctx.put("orderNo", orderNo);
		this.exchangeChain.execute(ctx);			
		Results results = (Results) ctx.get("results");
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}

		String[] couponCodes = couponCode.split(",");
		for (int i = 0; i < couponCodes.length; i++) {
			if (couponCodes[i]!=null && !"".equals(couponCodes[i])) {
				ctx.put("exchangeCode", couponCodes[i]);
				this.exchangeCancelVerificationChain.execute(ctx);
				results = (Results) ctx.get("results");
				if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
					// Marking rollback-only undoes, when the transaction ends, what the cancel
					// chain already wrote for earlier codes in this call, while the failure still
					// goes back as a normal Results rather than an exception.
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();// 前面的券已核销，一并撤回
					return results;
				}
			}
		}
		Map rmap = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
		return results;
	}

	@Override	
	public  Results cardBind(ParamBean paramBean) {
		return exchangeVerifyService.cardBind(paramBean);
	}

	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)// 退款在exchangeVerifyService自己的事务里，有券退不了时由它撤回
	public Results cardRefund(ParamBean paramBean) {
		return exchangeVerifyService.cardRefund(paramBean);
	}
	@Override
	public Results cardDetail(ParamBean paramBean){
		return exchangeVerifyService.cardDetail(paramBean);
	}


}
