/*
 * Rejects a coupon whose effective date range does not cover the present day, as a Commons Chain
 * step.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;

import core.utils.ComUtil;
import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 
 * @description 验证优惠券的有效期
 */
@Service("checkCouponPeriodValidity")
public class CheckCouponPeriodValidity implements Command {

	public boolean execute(Context context) throws Exception {
		String couponCode = (String) context.get("couponCode");
		// The coupon record is stored in the context under the coupon code itself, not under a
		// fixed key, so the code read just before is needed to find it.
		CouponRecord couponRecord = (CouponRecord) context.get(couponCode);
	
		boolean isInDay = ComUtil.validateInDayDuring(couponRecord.getEffectiveStartDate(), couponRecord.getEffectiveEndDate());
		// Outside the range, the expired status becomes the final result and the chain stops here.
		if( !isInDay ) {
			//不符合
			Results results = new Results(API_RETURN_STATUS.CARD_CODE_EXPIRED.value(),API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
			context.put("results", results);
			return Command.PROCESSING_COMPLETE;
		}

		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return Command.CONTINUE_PROCESSING;

	}

}
