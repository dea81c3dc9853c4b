/*
 * Checks the current exchangeCode with CouponCardTools.validateExchangeCardCode and records
 * CARD_ERROR or NORMAL under "results".
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

public class CheckExchangeLegal implements Command {
	@Override
	public boolean execute(Context context) throws Exception {
		String exchangeCode = (String) context.get("exchangeCode");
		
		// Failing the check returns true, which in Commons Chain stops the chain here.
		if (!(CouponCardTools.validateExchangeCardCode(exchangeCode))) {
			Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
			context.put("results", results);
			return true;
		}
		
		// NORMAL with false lets the chain move on to its next command.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;
	}
	
}
