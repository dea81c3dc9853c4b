/*
 * Checks whether exchangeCode and orderNumber pass the per-order coupon limit in
 * CouponCardTools.verifyOrderMaxCouponNumber, and writes the outcome under "results".
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

public class CheckExchangeOrderNumber implements Command {
	@Override
	public boolean execute(Context context) throws Exception {
		String exchangeCode = (String) context.get("exchangeCode");
		Integer orderNumber = (Integer) context.get("orderNumber");
		
		// A true answer from verifyOrderMaxCouponNumber is the over-limit case: it records
		// OVER_MAX_LIMITE_ORDER_USED and returns true to end the chain.
		if (CouponCardTools.verifyOrderMaxCouponNumber(exchangeCode, orderNumber)) {
			Results results = new Results(CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(),CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
			context.put("results", results);
			return true;
		}
		
		// Within the limit, NORMAL is written and false lets later commands run.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;
	}
	
}
