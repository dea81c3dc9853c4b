/*
 * Checks, prices, consumes and refunds cinema exchange codes, keeping each code's record in a
 * table named from two characters of the code. cardRule validates every code of an order through
 * singleExchangeCodeValid, requires all codes to share one batch, and writes a sale price per
 * code. cardCancelVerify reruns cardRule, then sets each record to CANCEL with the show's details.
 * cardRefund returns records matched by order and CANCEL status to ACTIVATE or USED, and
 * cardUseBind turns a single ACTIVATE code into USED. Schedule data comes from
 * HttpClientRequest.shedule, which is called again for each code and at each stage, and
 * @Transactional makes each public call one transaction.
 */
package com.jalsano.couponcard.verify.impl;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleDatetimeMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleHallMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleScreenMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeBatch;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleDatetime;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleHall;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleScreen;
import com.jalsano.couponcard.shedule.Data;
import com.jalsano.couponcard.shedule.HttpClientRequest;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.utils.ExchangeCodeTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;

import core.utils.ComUtil;
import core.utils.PropertiesUtil;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("exchangeVerifyService")
@Transactional
public class ExchangeVerifyService implements CardVerify {
	private static Logger logger = LoggerFactory.getLogger(ExchangeVerifyService.class);
	
	/**
	 * MyBatis mappers injected by Spring; record queries take the partition table name in their
	 * parameter map under the key ptableName.
	 */
	@Autowired
	private ExchangeRecordMapper exchangeRecordDao;  
	@Autowired
	private ExchangeRuleMapper exchangeRuleDao;
	@Autowired
	private ExchangeBatchMapper exchangeBatchDao;
	@Autowired
	private ExchangeRuleScreenMapper exchangeRuleScreenDao;
	@Autowired
	private ExchangeRuleDatetimeMapper exchangeRuleDatetimeDao;
	@Autowired
	private ExchangeRuleHallMapper exchangeRuleHallDao;

	
	/**
	 * Consumes a single code: after the format check it loads the record from its partition table,
	 * and only an ACTIVATE record is updated, to USED. USED, CANCEL and FROZEN each return their
	 * own error status, any other status returns a generic bind error, and success returns NORMAL
	 * with no payload.
	 */
	public Results cardUseBind(ParamBean paramBean) {
		
		//兑换码
    	String exchangeCode = paramBean.getCouponCode();
		
		// Checked before the substring below, which throws StringIndexOutOfBoundsException for a
		// code shorter than three characters.
		if(!ExchangeCodeTools.validateExchangeCode(exchangeCode)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
		}
		
		// Partition table is the EXCHANGE_RECORD_ prefix plus the code's second and third
		// characters; e.g. code "A07BCD" gives suffix "07".
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		
		if(exchangeRecord == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}else{
			if(exchangeRecord.getStatus().intValue() == CouponCardConstants.COUPON_CARD_STATUS.USED.value()){
				return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_USED_BIND.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_USED_BIND.desc());
			}else if(exchangeRecord.getStatus().intValue() == CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value()){
				return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_CANCELED.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_CANCELED.desc());
			}else if(exchangeRecord.getStatus().intValue() == CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value()){
				return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_FROZEN.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_FROZEN.desc());
			}else if(exchangeRecord.getStatus().intValue() == CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value()){
				//作废券
				Map<String,Object> upparams = new HashMap<String,Object>();
				// Only the ACTIVATE branch reaches this update; the row is found by id inside the
				// partition table and its status becomes USED.
				upparams.put("ptableName", ptableName);
				upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.USED.value());
				upparams.put("id", exchangeRecord.getId());
				exchangeRecordDao.exchangeInvalidById(upparams);
			}else{
				return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGECARD_USE_BIND_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGECARD_USE_BIND_ERROR.desc());
			}
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * Totals the price of an order's codes and returns it with the card type. Fails first on too
	 * many codes for orderNumber or on repeated codes, then per code runs singleExchangeCodeValid,
	 * reloads the record, requires the batch of the code before it, computes a sale price and
	 * stores it on the record. The first failing code ends the loop and its status is returned.
	 */
	@SuppressWarnings("null")
	public Results cardRule(ParamBean paramBean) {
		
		Float couponAmount = 0f; //优惠券金额
		
		String planId = paramBean.getPlanId(); //停开id
		
		String channelId = paramBean.getChannelId(); //渠道id
		
		String exchangeCodes = paramBean.getCouponCode();//兑换码
		
		Integer orderNumber = paramBean.getOrderNumber();//订单中张数
		
		// A true result means the codes exceed what the order allows, so it maps to the over-limit
		// status.
		if(CouponCardTools.verifyOrderMaxCouponNumber(exchangeCodes,orderNumber)){
			
			return new Results(CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(),CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());

		}
		//同一兑换码不能重复使用
		if(!CouponCardTools.validateDoubleCouponCardCode(exchangeCodes)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CARD_VALIDATE_DOUBLE.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CARD_VALIDATE_DOUBLE.desc());
		}
		
		//停开接口验证
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId, channelId);
		// This fetch only supplies the cost used for pricing; singleExchangeCodeValid fetches the
		// schedule again for each code.
		if(sheduleInfo == null || sheduleInfo.getData() == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}else{
			Data data = sheduleInfo.getData();
			String[] exchangeCodeStrArr = exchangeCodes.split(",");
			
			// -1 means no code read yet; from then on every code must carry the same batch id,
			// e.g. batches 5,5 pass while 5,6 fail on the second code.
			Long exchangeBatchId = -1l;
			for (int i = 0; i < exchangeCodeStrArr.length; i++) {
				
				// Full rule check runs before the record lookup, so the record below is known to
				// exist and needs no null check.
				Results results = singleExchangeCodeValid(planId, channelId, exchangeCodeStrArr[i], exchangeCodes);
				if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
					return results;
				}
				String exchangeCode = exchangeCodeStrArr[i];
				//验证兑换码是否存在
				String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
				
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("ptableName", ptableName);
				params.put("exchangeCode", exchangeCode);
				ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
				
				if(exchangeBatchId.longValue() != -1l && exchangeBatchId.longValue() != exchangeRecord.getExchangeBatchId().longValue()){
					return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_IN_ONE_BATCH.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_IN_ONE_BATCH.desc());
				}
				exchangeBatchId = exchangeRecord.getExchangeBatchId();
				
				// Rule is looked up by batch, so every code of one batch shares the same
				// writePrice.
				ExchangeRule exchangeRule = exchangeRuleDao.findByBatchId(exchangeRecord.getExchangeBatchId());
				Float writePrice =  exchangeRule.getWritePrice();
				Float cost =  data.getCost();
				Float salePrice = cost;
				// writePrice can only raise the price: with cost 35 and writePrice 40 the sale
				// price is 40; with writePrice 30 or null it stays 35.
				if(writePrice != null && writePrice > cost){
					salePrice = writePrice;
				}
				// Running total goes through BigDecimal built from the float values and back to
				// float; e.g. 35 then 40 gives a couponAmount of 75.
				BigDecimal salePrice_bd = new BigDecimal(salePrice);
				BigDecimal couponAmount_bd = new BigDecimal(couponAmount);
				couponAmount = couponAmount_bd.add(salePrice_bd).floatValue();
				
				Map<String,Object> updateParams = new HashMap<String,Object>();
				updateParams.put("ptableName", ptableName);
				updateParams.put("salePrice", salePrice);
				updateParams.put("id", exchangeRecord.getId());
				// Stores this code's computed sale price on its record in the partition table.
				exchangeRecordDao.updateSalePrice(updateParams);
			}
		
			// couponAmount is the sum over all codes; couponType is derived from the whole
			// comma-separated code string.
			Map rmap = new HashMap();
			rmap.put("couponAmount", couponAmount);
			rmap.put("couponType", CouponCardTools.justCardType(exchangeCodes));
			
			return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
		}
	
	}
	
	/**
	 * Sets an order's codes to CANCEL after validation. cardRule runs first, so sale prices are
	 * recomputed and written again; then the schedule is fetched once more and its cinema, movie,
	 * screen and start time, plus the order number and channel, are copied onto each record before
	 * it is updated. Only the card type is returned.
	 */
	@SuppressWarnings("null")
	public Results cardCancelVerify(ParamBean paramBean) {
		
		String planId = paramBean.getPlanId(); //停开id
		
		String channelId = paramBean.getChannelId(); //渠道id
		
		String exchangeCodes = paramBean.getCouponCode();//兑换码
		
		String orderNo = paramBean.getOrderNo(); //订单号
		
		// All rule checks live in cardRule; any non-NORMAL status is passed back unchanged and no
		// record is touched below.
		Results results = cardRule(paramBean);
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}
		
		//停开接口验证
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId, channelId);
		if(sheduleInfo == null || sheduleInfo.getData() == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}else{
			Data data = sheduleInfo.getData();
			String[] exchangeCodeStrArr = exchangeCodes.split(",");
			
			for (int i = 0; i < exchangeCodeStrArr.length; i++) {
				
				String exchangeCode = exchangeCodeStrArr[i];
				//验证兑换码是否存在
				String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("ptableName", ptableName);
				params.put("exchangeCode", exchangeCode);
				// No null check: cardRule just confirmed that every code in the list exists.
				ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
				
				exchangeRecord.setCinemaId(data.getCinemaId());
				exchangeRecord.setCinemaName(data.getCinemaName());
				// Movie id arrives as a string and is parsed here; a non-numeric value throws
				// NumberFormatException.
				exchangeRecord.setMovieId(Long.valueOf(data.getMovieId()));
				exchangeRecord.setMovieName(data.getMovieName());
				exchangeRecord.setOrderNo(orderNo);
				exchangeRecord.setScreenType(data.getScreenType());
				exchangeRecord.setScreenTime(ComUtil.String2Time(data.getStarttime()));
				exchangeRecord.setUseTime(new Date());
				// Full schedule response is stored on the record serialized to JSON.
				exchangeRecord.setScheduleApiText(new JacksonUtil().getJson(sheduleInfo));
				exchangeRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
				// channelId is parsed the same way and must be numeric.
				exchangeRecord.setChannelId(Long.valueOf(channelId));
				exchangeRecord.setChannelName(CouponCardTools.getChannelName(channelId));
				
				//更新状态
				Map<String,Object> upparams = new HashMap<String,Object>();
				upparams.put("ptableName", ptableName);
				upparams.put("exchangeRecord", exchangeRecord);
				// Whole record object is passed under exchangeRecord for the mapper to write.
				exchangeRecordDao.update(upparams);
				
			}
			
			Map rmap = new HashMap();
			rmap.put("couponType", CouponCardTools.justCardType(exchangeCodes));
		
			return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
		}
	
	}

	public Results cardBind(ParamBean paramBean) {
		return null;
	}

	/**
	 * Reverses an order's codes one by one. Each must pass the format check and have a record
	 * matching the code, this order number and CANCEL status. Matching records get a refund note
	 * and a new status, ACTIVATE for the configured self-service channel and USED otherwise. On
	 * the first failure the call stops and returns an error.
	 */
	public Results cardRefund(ParamBean paramBean) {
		
		String exchangeCodes = paramBean.getCouponCode();//兑换码
		
		String orderNo = paramBean.getOrderNo(); //订单号
		
		String[] exchangeCodeStrArr = exchangeCodes.split(",");
		
		for (int i = 0; i < exchangeCodeStrArr.length; i++) {
			
			String exchangeCode = exchangeCodeStrArr[i];
			if(!ExchangeCodeTools.validateExchangeCode(exchangeCode)){
				return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
			}
			//验证兑换码是否存在
			String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("ptableName", ptableName);
			params.put("exchangeCode", exchangeCode);
			params.put("orderNo", orderNo);
			// Narrowing to this order and CANCEL status means a code not set to CANCEL under this
			// order finds no record.
			params.put("status", CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
			
			ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
			
			if(exchangeRecord == null){
				// The method returns rather than throws, so the rollback has to be requested
				// explicitly on the current transaction status.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//前面已退的兑换码一并撤回
				return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.desc());
			}
			
			// Note records the order number and the refund moment formatted by
			// ComUtil.Date2StringHMS.
			String note = "订单号为：" + orderNo + "的兑换码于"+ComUtil.Date2StringHMS(new Date()) + "退票！";
			//更新状态
			Map<String,Object> upparams = new HashMap<String,Object>();
			upparams.put("ptableName", ptableName);
			upparams.put("exchangeCode", exchangeCode);
			upparams.put("note", note);
			//自助机退票，自己的原创券要返回到激活状态
			String self_machine_channel_id = PropertiesUtil.getPropByKey("self_machine_channel_id");
			// Record channel id is compared as text, e.g. property "12" with channel 12 gives
			// ACTIVATE, channel 7 gives USED.
			if(exchangeRecord.getChannelId() != null && self_machine_channel_id != null && self_machine_channel_id.equals(String.valueOf(exchangeRecord.getChannelId()))){
				upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
			}else{
				upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.USED.value());
			}
			
			
			// Update is keyed by exchangeCode within the partition table.
			exchangeRecordDao.updateExchangeRecordForCinemaRefund(upparams);
			
		}
		
		Map rmap = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(exchangeCodes));
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}

	/**
	 * Read-only lookup of one code: returns its record, the batch found by the record's batch id,
	 * and the card type under the keys ExchangeRecord, ExchangeBatch and couponType.
	 */
	public Results cardDetail(ParamBean paramBean) {
		//兑换码
    	String exchangeCode = paramBean.getCouponCode();
		
		if(!ExchangeCodeTools.validateExchangeCode(exchangeCode)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
		}
		
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if(exchangeRecord == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}
		
		ExchangeBatch exchangeBatch = exchangeBatchDao.findById(exchangeRecord.getExchangeBatchId());
		
		Map<String,Object> rparams = new HashMap<String,Object>();
		rparams.put("ExchangeBatch", exchangeBatch);
		rparams.put("ExchangeRecord", exchangeRecord);
		rparams.put("couponType", CouponCardTools.justCardType(exchangeCode));
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rparams);
	}

	/**
	 * 验证单个兑换码基本规则
	 * @param planId
	 * @param channelId
	 * @param exchangeCode
	 * @param exchangeCodes
	 * @return
	 */
	private Results singleExchangeCodeValid(String planId,String channelId,String exchangeCode,String exchangeCodes) {
		
		// Checks run in a fixed order and the first failure is returned; exchangeCodes is used
		// only for the code count in the rate check. An empty piece, as from "A,,B" split on
		// commas, fails here.
		if(exchangeCode == null || "".equals(exchangeCode)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());

		}
		//验证兑换码规则
		if(!ExchangeCodeTools.validateExchangeCode(exchangeCode)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
		}
		
		//停开接口验证
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId, channelId);
		// Schedule is fetched again for every code validated.
		if(sheduleInfo == null || sheduleInfo.getData() == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}
		
		//验证兑换码是否存在
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if(exchangeRecord == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}
		
		//验证规则是否可在影院使用
		ExchangeRule exchangeRule = exchangeRuleDao.findByBatchId(exchangeRecord.getExchangeBatchId());
		
		// A null rule type passes; otherwise the rule must be of CINEMA or DOUBLE type.
		if(exchangeRule.getType() != null && ((exchangeRule.getType().intValue() != CouponCardConstants.COUPON_CARD_TYPE.CINEMA.value()) && (exchangeRule.getType().intValue() != CouponCardConstants.COUPON_CARD_TYPE.DOUBLE.value()))){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_CINEMA.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_CINEMA.desc());
		}
		
		//验证兑换码状态
		if(exchangeRecord.getStatus().intValue() != CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value() && exchangeRecord.getStatus().intValue() != CouponCardConstants.COUPON_CARD_STATUS.USED.value()){
			// Reached for any status other than ACTIVATE or USED, e.g. CANCEL or FROZEN.
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.desc());
		}
		
		// Code's own validity window, tested by ComUtil.validateInDayDuring on the record's
		// effective start and end dates.
		boolean isInDay = ComUtil.validateInDayDuring(exchangeRecord.getEffectiveStartDate(), exchangeRecord.getEffectiveEndDate());
		if(!isInDay){
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
		}
		
		// Show start is parsed once here and used by the datetime check at the end.
		Date cinemaStartDateTime = ComUtil.String2Time(sheduleInfo.getData().getStarttime());
		//验证影院是否可以使用
		String cinemaIds = exchangeRule.getCinemaIds();
		// Null, empty or RULE_ALL in any case means no cinema limit; otherwise the cinema id as
		// text must be an exact list entry, e.g. "101,205" admits 205 but not 20.
		if(cinemaIds != null && !"".equals(cinemaIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(cinemaIds)){
			List<String> list = Arrays.asList(cinemaIds.split(","));
			if(!list.contains(String.valueOf(sheduleInfo.getData().getCinemaId()))){
				return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.desc());
			}
		}
		
		//影院影厅匹配
		Results challresults = verifyExchangeRuleHallByCinemaHallNo(exchangeRule.getId(),sheduleInfo.getData().getCinemaId(),sheduleInfo.getData().getHallNo());
		// Hall check runs only after the cinema is accepted, and its failure status is returned as
		// is.
		if(! challresults.getStatus().equals(CouponCardConstants.NORMAL)){
			return challresults;
		}
		
		//验证影片是否可以使用
		String movieIds = exchangeRule.getMovieIds();
		// Same list rule as for cinemas, compared against the schedule's movie id string.
		if(movieIds != null && !"".equals(movieIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(movieIds)){
			List<String> list = Arrays.asList(movieIds.split(","));
			if(!list.contains(sheduleInfo.getData().getMovieId())){
				return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.desc());
			}
		}
		
		//验证放映类型
		List<ExchangeRuleScreen> exchangeRuleScreens = exchangeRuleScreenDao.findByExchangeRuleId(exchangeRule.getId());
		boolean isMatchScreen = false;
		Long exchangeRate = 0l;
		
		// The loop does not break, so when several rows match the screen type the last one's rate
		// wins; no match leaves the rate at 0.
		for (ExchangeRuleScreen exchangeRuleScreen : exchangeRuleScreens) {
			if(exchangeRuleScreen.getScreenType().equalsIgnoreCase(sheduleInfo.getData().getScreenType())){
				exchangeRate = exchangeRuleScreen.getExchangeRate();
				isMatchScreen = true;
			}
		}
		// Rate is the minimum number of codes the order must carry for this screen type: with rate
		// 2 one code fails and two pass. Checked before the match flag, so an unmatched type has
		// rate 0, passes here and fails below.
		if(exchangeCodes.split(",").length < exchangeRate){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_RATE_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_RATE_ERROR.desc());
		}
		if(!isMatchScreen){
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.desc());
		}
		
		//验证时间
		Results results = exchangeRuleDatetime(exchangeRule.getId(),cinemaStartDateTime);
		// The time check uses the show start, through the overload that takes a Date.
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
	 * 停开时间匹配
	 * @param exchangeRuleId
	 */
	public Results exchangeRuleDatetime(Long exchangeRuleId,Date cinemaStartDateTime) {
		// Passes when the rule has no datetime rows; otherwise the show start must fall inside at
		// least one row. WEEK_DAY rows need the show's weekday in the weekDay list and its clock
		// time within startTime to endTime; DATE rows need it within startDay plus startTime to
		// endDay plus endTime. Rows of other or null types never match.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		List<ExchangeRuleDatetime> rlist = exchangeRuleDatetimeDao.findByExchangeRuleId(exchangeRuleId);
		if(rlist != null && rlist.size()>0){
			boolean isInDateTime = false;
			for (ExchangeRuleDatetime rd : rlist) {
				if(rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value()){
					List<String> wlist = Arrays.asList(rd.getWeekDay().split(",")); 
					
					Calendar cale = Calendar.getInstance();
					cale.setTime(cinemaStartDateTime);
					// Calendar counts Sunday as 1 through Saturday 7; subtracting one and turning
					// 0 into 7 gives Monday 1 through Sunday 7, e.g. Sunday 1-1=0 becomes 7 and
					// Wednesday 4-1 gives 3.
					int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
					if(weekIndex == 0){
						weekIndex = 7;
					}
					if(wlist.contains(String.valueOf(weekIndex))){
						// Window is built on the show's own date from the row's clock times, e.g.
						// a show at 19:30 matches 18:00–22:00 while one at 22:30 does not.
						Date startDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
						Date endDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
						if(isInEffectiveDayTime(startDate, endDate,cinemaStartDateTime)){
							isInDateTime= true;
							break;
						}
					}
				}else if(rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.DATE.value()){
					// One continuous span: startTime applies only on startDay and endTime only on
					// endDay, so a 23:00 show on a middle day matches even with endTime 22:00.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
					if(isInEffectiveDayTime(startDate, endDate,cinemaStartDateTime)){
						isInDateTime= true;
						break;
					}
				}
			}
			if(!isInDateTime){
				results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
			}
			return results;
		}
		return results;
	}
	
	/**
	 * 停开时间匹配
	 * @param exchangeRuleId
	 */
	public Results exchangeRuleDatetime(Long exchangeRuleId) {
		// Same checks against the current moment instead of a show time, using
		// ComUtil.validateInDayDuring for every range. DATE rows differ from the other overload:
		// today must fall within startDay to endDay as whole days, and now must also fall within
		// startTime to endTime on today, so the clock window applies on every day of the range.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		List<ExchangeRuleDatetime> rlist = exchangeRuleDatetimeDao.findByExchangeRuleId(exchangeRuleId);
		if(rlist != null && rlist.size()>0){
			boolean isInDateTime = false;
			for (ExchangeRuleDatetime rd : rlist) {
				if(rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value()){
					List<String> wlist = Arrays.asList(rd.getWeekDay().split(",")); 
					
					Calendar cale = Calendar.getInstance();
					cale.setTime(new Date());
					int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
					if(weekIndex == 0){
						weekIndex = 7;
					}
					if(wlist.contains(String.valueOf(weekIndex))){
						Date startDate = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
						Date endDate = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
						
						boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
						if(isInDay){
							isInDateTime= true;
							break;
						}
					}
				}else if(rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.DATE.value()){
					// Whole-day bounds, 00:00:00 on startDay to 23:59:59 on endDay.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay()) + " " + "00:00:00");
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay()) + " " + "23:59:59");
					boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
					if(isInDay){
						Date startDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
						Date endDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
						boolean isInDayTime = ComUtil.validateInDayDuring(startDateTime, endDateTime);
						if(isInDayTime){
							isInDateTime= true;
							break;
						}
					}
				}
			}
			if(!isInDateTime){
				results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
			}
			return results;
		}
		return results;
	}
	/**
	 * 是否在cardStartDateTime、cardeEdDateTime之间
	 * @param cardStartDateTime
	 * @param cardeEdDateTime
	 * @param cinemaStartDateTime
	 * @return
	 */
	private boolean isInEffectiveDayTime(Date cardStartDateTime,Date cardeEdDateTime,Date cinemaStartDateTime){
		
		// Both bounds are inclusive: true when start <= show <= end, so a show exactly at the end
		// time still matches.
		int cardStartDateTimeLessThanEqualCinemaStartDateTime = cardStartDateTime.compareTo(cinemaStartDateTime);
		int cinemaStartDateTimeLessThanEqualCardeEdDateTime = cinemaStartDateTime.compareTo(cardeEdDateTime);
		if(cardStartDateTimeLessThanEqualCinemaStartDateTime<=0
				&& cinemaStartDateTimeLessThanEqualCardeEdDateTime<=0
				){
			return true;
		}
		return false;
	}
	/**
	 * 影院影厅匹配
	 * @param exchangeRuleId
	 * @param cinemaId
	 * @param hallNo
	 * @return
	 */
	private Results verifyExchangeRuleHallByCinemaHallNo(Long exchangeRuleId,Long cinemaId,String hallNo){
		// No hall rows for this rule and cinema means any hall passes; otherwise hallNo must be an
		// exact entry of some row's comma list, e.g. rows "1,2" and "5" admit hall 5 but not 3.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("exchangeRuleId", exchangeRuleId);
		params.put("cinemaId", cinemaId);
		List<ExchangeRuleHall> list =exchangeRuleHallDao.queryExchangeRuleHallByCinemaId(params);
		//该影院没有影厅限制，任何影厅都可以
		if(list == null || list.size()==0){
			return results;
		}
		for (ExchangeRuleHall hall : list) {
			List<String> chlist = Arrays.asList(hall.getCinemaHallNo().split(",")); 
			if(chlist.contains(hallNo)){
				return results;
			}
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc());
	}
	
}
