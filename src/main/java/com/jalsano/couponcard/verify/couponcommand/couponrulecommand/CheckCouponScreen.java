/*
 * Checks that the show's screen type is among those the coupon rule allows, as a Commons Chain
 * step that reads "couponRule" and "sheduleInfo" and writes "results".
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;

import core.utils.Results;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 
 * @description 校验Screen Type, 判断券是否可用
 */
@Service("checkCouponScreen")
public class CheckCouponScreen implements Command {

	public boolean execute(Context context) throws Exception {
		CouponRule couponRule = (CouponRule) context.get("couponRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
		
		// 不区分大小写比较
		String screenType = couponRule.getScreenType().toLowerCase();
		// An empty rule value places no limit on screen type.
		if( "".equals(screenType) ){
			//ScreenType不需要限制
		} else {
			// Both sides are lowercased before comparing, so the rule "IMAX,3D" becomes
			// ["imax","3d"] and a show typed "3D" matches. The parts are not trimmed, so "IMAX,
			// 3D" would not match "3D".
			List<String> list = Arrays.asList(screenType.split(","));
			if( !list.contains(sheduleInfo.getData().getScreenType().toLowerCase())){
				// 不符合
				Results results = new Results(API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.value(),API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.desc());
				context.put("results", results);
				return Command.PROCESSING_COMPLETE;
			}
		}

		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return Command.CONTINUE_PROCESSING;

	}

}
