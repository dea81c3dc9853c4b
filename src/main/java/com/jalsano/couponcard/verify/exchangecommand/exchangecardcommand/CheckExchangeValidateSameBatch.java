/*
 * Looks up every code in a comma-joined exchangeCode and requires that all exist and share one
 * exchange batch. Each found ExchangeRecord is left in the context under its own code for later
 * commands.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("checkExchangeValidateSameBatch")
public class CheckExchangeValidateSameBatch implements Command {

	@Autowired
	private ExchangeRecordMapper exchangeRecordDao;
	
	@Override
	public boolean execute(Context context) throws Exception {
		String exchangeCode = (String) context.get("exchangeCode");
		
		// The table suffix is characters 1 and 2 of the whole string, so for "A07x,A07y" it is
		// "07". Only the first code picks the table, and a string shorter than three characters
		// makes substring throw.
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1,3);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		
		List<String> elist = Arrays.asList(exchangeCode.split(","));
		
		params.put("list",elist);
		List<ExchangeRecord> erlist =	exchangeRecordDao.findByExchangeCodes(params);
				
		
		// A null result or a row count different from the number of split pieces is reported as
		// EXCHANGE_CODE_NOT_EXISTS; for "E1,E2" with one row found, this branch is taken.
		if (erlist == null || erlist.size() != elist.size()) {
			Results results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
			context.put("results", results);
			return true;
		}else {
			Long exchangeBatchId = null;
			// The first record fixes the expected batch id, and each later record is compared with
			// it; one different id ends the chain with MULTI_BATCH_EXCHANGE.
			for (ExchangeRecord exchangeRecord : erlist) {
				if (exchangeBatchId == null ) {
					exchangeBatchId = exchangeRecord.getExchangeBatchId();
				}
				if (exchangeBatchId.longValue() != exchangeRecord.getExchangeBatchId().longValue()) {
					Results results = new Results(CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_EXCHANGE.value(),CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_EXCHANGE.desc());
					context.put("results", results);
					return true;
				}
				exchangeBatchId = exchangeRecord.getExchangeBatchId();
				// Records are stored keyed by exchange code, so a later command can fetch one with
				// context.get(code).
				context.put(exchangeRecord.getExchangeCode(), exchangeRecord);
			}
			// Success writes no "results" entry, so the context keeps whatever status an earlier
			// command stored.
			return false;
		}
	}
}
