/*
 * Lets a coupon pass only when its record status equals the USED or ACTIVATE value, as a Commons
 * Chain step that finds the record in the context under the coupon code.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardConstants.COUPON_CARD_STATUS;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 
 * @description 检查优惠券状态
 */
@Service("checkCouponStatus")
public class CheckCouponStatus implements Command {

	public boolean execute(Context context) throws Exception {
		String couponCode = (String) context.get("couponCode");
		CouponRecord couponRecord = (CouponRecord) context
				.get(couponCode);

		// Both accepted statuses store the normal result and continue the chain. Any other value
		// stores the status-error result and returns PROCESSING_COMPLETE, which ends the chain at
		// this command.
		if ( couponRecord.getStatus().equals(COUPON_CARD_STATUS.USED.value()) 
				|| couponRecord.getStatus().equals(COUPON_CARD_STATUS.ACTIVATE.value()) ){
			Results results = new Results(API_RETURN_STATUS.NORMAL.value(),
					API_RETURN_STATUS.NORMAL.desc());
			context.put("results", results);
			return Command.CONTINUE_PROCESSING;
		} else {
			Results results = new Results(
			API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.value(),
			API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.desc());
			context.put("results", results);
			return Command.PROCESSING_COMPLETE;
		}

	}

}
