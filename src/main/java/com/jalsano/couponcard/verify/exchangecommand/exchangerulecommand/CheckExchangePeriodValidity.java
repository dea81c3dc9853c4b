/*
 * Checks the exchange record's effective start and end dates with ComUtil.validateInDayDuring. A
 * false result writes CARD_CODE_EXPIRED and stops the chain. Otherwise it writes NORMAL and
 * continues.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.ComUtil;
import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 检查有效期...
 */
@Service("checkExchangePeriodValidity")
public class CheckExchangePeriodValidity implements Command {

	@Override
	public boolean execute(Context context) throws Exception {
		String exchangeCode = (String) context.get("exchangeCode");
		// The record is looked up under the exchange code's value as key. A missing entry makes
		// the next line throw a NullPointerException.
		ExchangeRecord exchangeRecord = (ExchangeRecord) context.get(exchangeCode);
		boolean isInDay = ComUtil.validateInDayDuring(exchangeRecord.getEffectiveStartDate(), exchangeRecord.getEffectiveEndDate());
		if (!isInDay) {
			Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.value(),
					CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
			context.put("results", results);
			return true;
		}
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;
	}

}
