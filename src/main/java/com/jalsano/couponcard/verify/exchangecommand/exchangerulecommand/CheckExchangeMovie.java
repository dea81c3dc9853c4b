/*
 * Rejects a showing whose movie is not in the rule's comma-separated movie id list. It writes
 * CARD_CODE_MOVIE_NOTMATCHED and returns true. Otherwise it writes NORMAL and continues the chain.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 验证是否适用兑换码的影片...
 */
@Service("checkExchangeMovie")
public class CheckExchangeMovie implements Command {
	
	@Override
	public boolean execute(Context context) throws Exception {
		ExchangeRule exchangeRule = (ExchangeRule) context.get("exchangeRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
		
		String movieIds = exchangeRule.getMovieIds();
		// A null or empty list, or RULE_ALL in any letter case, allows every movie.
		if(movieIds!=null && !"".equals(movieIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(movieIds)){
			List<String> list = Arrays.asList(movieIds.split(","));
			// The schedule's movie id is compared as a String, with no conversion or trimming, so
			// it must equal one split entry exactly.
			if(!list.contains(sheduleInfo.getData().getMovieId())){
				Results results = new Results(
						CouponCardConstants.API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.value(),
						CouponCardConstants.API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.desc());
				context.put("results", results);
				return true;
			}
		}
		
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;
	}
}
