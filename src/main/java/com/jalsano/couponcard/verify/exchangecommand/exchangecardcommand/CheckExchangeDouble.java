/*
 * Checks the current exchangeCode with CouponCardTools.validateDoubleCouponCardCode and writes the
 * outcome under "results" in the shared context.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckExchangeDouble implements Command {
	private static Logger logger = LoggerFactory.getLogger(CheckExchangeDouble.class);
	
	@Override
	public boolean execute(Context context) throws Exception {
		String exchangeCode = (String) context.get("exchangeCode");
		
		// A failed check stores EXCHANGE_CARD_VALIDATE_DOUBLE and returns true, which in Commons
		// Chain ends the chain so later commands do not run.
		if (!(CouponCardTools.validateDoubleCouponCardCode(exchangeCode))) {
			Results results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CARD_VALIDATE_DOUBLE.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CARD_VALIDATE_DOUBLE.desc());
			context.put("results", results);
			return true;
		}
		
		// Passing writes NORMAL and returns false so the next command runs; callers read this
		// status to decide whether to continue.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;
	}
	
}
