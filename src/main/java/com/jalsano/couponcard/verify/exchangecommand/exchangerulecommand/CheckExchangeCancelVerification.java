/*
 * Final step of the cancel chain. It copies the schedule data, order number, sale price and
 * channel into the code's ExchangeRecord, and sets its status to CANCEL. It then updates the
 * record in a table whose name is derived from the code, and reports a NORMAL result. Return false
 * lets the chain finish normally.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.shedule.Data;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.ComUtil;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* 兑换/验证 取消
*/
@Service("checkExchangeCancelVerification")
public class CheckExchangeCancelVerification implements Command {
	
	@Autowired
	private ExchangeRecordMapper exchangeRecordDao;
	
	@Override
	public boolean execute(Context context) throws Exception {
		String exchangeCode= (String)context.get("exchangeCode");
	
		String orderNo = (String) context.get("orderNo");
		String channelId = (String) context.get("channelId");
		Float salePrice = (Float) context.get("salePrice");
		
		// The record is stored in the Context under the exchange code's value as key, not under a
		// fixed name.
		ExchangeRecord exchangeRecord = (ExchangeRecord) context.get(exchangeCode);
		SheduleInfo sheduleInfo =(SheduleInfo)context.get("sheduleInfo");
		// Assumes "sheduleInfo" is present. A missing entry raises a NullPointerException before
		// anything is written.
		Data data =sheduleInfo.getData();
		exchangeRecord.setCinemaId(data.getCinemaId());
		exchangeRecord.setCinemaName(data.getCinemaName());
		// The movie id arrives as a String. A non-numeric value throws NumberFormatException, and
		// the record is not updated.
		exchangeRecord.setMovieId(Long.valueOf(data.getMovieId()));
		exchangeRecord.setMovieName(data.getMovieName());
		exchangeRecord.setOrderNo(orderNo);
		exchangeRecord.setScreenType(data.getScreenType());
		exchangeRecord.setScreenTime(ComUtil.String2Time(data.getStarttime()));
		exchangeRecord.setUseTime(new Date());
		exchangeRecord.setScheduleApiText(new JacksonUtil().getJson(sheduleInfo));
		// The status becomes CANCEL here, while the use time is still stamped with the current
		// moment.
		exchangeRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
		exchangeRecord.setSalePrice(salePrice);
		// A null or non-numeric channelId throws NumberFormatException at this point.
		exchangeRecord.setChannelId(Long.valueOf(channelId));
		exchangeRecord.setChannelName(CouponCardTools.getChannelName(channelId));
		Map<String, Object> upparams = new HashMap<String, Object>();
	 	// The table suffix is the two characters at indexes 1 and 2 of the code. For example, code
	 	// "A07..." gives the prefix followed by "07". A code shorter than 3 characters throws
	 	// StringIndexOutOfBoundsException.
	 	String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
		upparams.put("ptableName", ptableName);
		upparams.put("exchangeRecord", exchangeRecord);
		exchangeRecordDao.update(upparams);
		
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		// Returning false lets the chain finish, leaving the NORMAL result as the final "results".
		return false;
	}

}
