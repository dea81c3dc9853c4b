/*
 * Checks that the show's movie is one the coupon rule allows, as a Commons Chain step that reads
 * "couponRule" and "sheduleInfo" from the context and writes its verdict to "results".
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;

import core.utils.Results;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 
 * @description 检查券的适用电影
 */
@Service("checkCouponMovie")
public class CheckCouponMovie implements Command {

	public boolean execute(Context context) throws Exception {
		CouponRule couponRule = (CouponRule) context.get("couponRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
		
		// 判断每场电影是否满足:电影ID
		String movieIds = couponRule.getMovieIds();
		// An empty id list, or the RULE_ALL value in any letter case, means every movie is
		// allowed.
		if( "".equals(movieIds) || CouponCardConstants.RULE_ALL.equalsIgnoreCase(movieIds)){
			//不需要判断
		} else {
			// The rule holds comma-separated ids, e.g. "101,102". A show for movie "102" passes,
			// and one for "103" stops the chain with the movie-not-matched status.
			List<String> list = Arrays.asList(movieIds.split(","));
			if( !list.contains(sheduleInfo.getData().getMovieId())){
				// 不符合
				Results results = new Results(API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.value(),API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.desc());
				context.put("results", results);
				return Command.PROCESSING_COMPLETE;
			}
		}

		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return Command.CONTINUE_PROCESSING;

	}

}
