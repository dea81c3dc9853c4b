/*
 * Adds this coupon's verify value to the running "couponValue" total in the context, so repeated
 * runs on one context accumulate a single sum. It always stores the normal result and continues
 * the chain.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;

import core.utils.Results;

import java.math.BigDecimal;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 
 * @description 检查优惠券的金额(优惠的价格)
 */
@Service("checkCouponValue")
public class CheckCouponValue implements Command {

	public boolean execute(Context context) throws Exception {
		String couponCode = (String) context.get("couponCode");
		CouponRecord couponRecord = (CouponRecord) context.get(couponCode);
		Float couponValue = (Float) context.get("couponValue");
		
		// A missing total starts from zero.
		if( couponValue == null ) couponValue = 0.0F;
		Float couponVerifyValue = couponRecord.getCouponVerifyValue();
		
		// Going through Float.toString keeps the short decimal forms, so 10.5 and 20.3 add to
		// exactly 30.8 before the result is turned back into a float, rather than summing the
		// floats' long binary expansions.
		BigDecimal couponValue_bd = new BigDecimal(Float.toString(couponValue));
		BigDecimal couponVerifyValue_bd = new BigDecimal(Float.toString(couponVerifyValue));
		float couponValues = couponValue_bd.add(couponVerifyValue_bd).floatValue();
		context.put("couponValue", couponValues);
		
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return Command.CONTINUE_PROCESSING;

	}

}
