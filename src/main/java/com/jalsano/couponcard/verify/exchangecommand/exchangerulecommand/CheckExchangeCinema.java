/*
 * Rejects a showing whose cinema is not in the rule's comma-separated cinema id list. It writes
 * CARD_CODE_CINEMA_NOTMATCHED and returns true to stop the chain. Otherwise it writes NORMAL and
 * continues.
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
 * 确认是否适用兑换码的影院
 */
@Service("checkExchangeCinema")
public class CheckExchangeCinema implements Command {

	@Override
	public boolean execute(Context context) throws Exception {
		ExchangeRule exchangeRule = (ExchangeRule) context.get("exchangeRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
		
		String cinemaIds = exchangeRule.getCinemaIds();
		// A null or empty list, or RULE_ALL in any letter case, means every cinema is allowed.
		if(cinemaIds!=null && !"".equals(cinemaIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(cinemaIds)){
			// The list is split on bare commas with no trimming. Ids are matched as exact strings,
			// so "12, 34" does not match cinema 34 because the entry is " 34".
			List<String> list = Arrays.asList(cinemaIds.split(","));
			// The cinema id is turned into a String so that it can be compared with the split
			// entries.
			if(!list.contains(String.valueOf(sheduleInfo.getData().getCinemaId()))){
				Results results = new Results(
						CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.value(),
						CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.desc());
				context.put("results", results);
				return true;
			}
		}
		
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;
	}
}
