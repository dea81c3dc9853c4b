/*
 * Checks, prices, records and refunds exchange coupon codes for a film showing, with coupon rows
 * spread over tables whose names are derived from each code. cardRule fetches the showing from
 * HttpClientRequest.shedule, checks each comma-separated code through singleExchangeCodeValid
 * (which in turn calls exchangeRuleDatetime), prices it with exchangeValueCalculation and writes
 * those prices back to the record. cardCancelVerify runs cardRule, then stamps each record with
 * the showing's data and the CANCEL status. cardRefund only accepts codes in CANCEL status for the
 * given order and moves them to FROZEN. cardUseBind skips the showing entirely and moves an
 * ACTIVATE record straight to USED.
 */
package com.jalsano.couponcard.verify.shangyingcouponimpl;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleDatetimeMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleHallMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRulePriceMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleScreenMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeBatch;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleDatetime;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleHall;
import com.jalsano.couponcard.exchange.domain.ExchangeRulePrice;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleScreen;
import com.jalsano.couponcard.shedule.Data;
import com.jalsano.couponcard.shedule.HttpClientRequest;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.utils.ExchangeCodeTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;

import static com.jalsano.couponcard.utils.CouponCardConstants.*;

import core.utils.ComUtil;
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

@Service("shangYingExchangeVerifyService")
@Transactional
public class ShangYingExchangeVerifyService implements CardVerify{
	private static Logger logger = LoggerFactory.getLogger(ShangYingExchangeVerifyService.class);
	/**
	 * Mappers injected by Spring; the record mapper takes a map whose "ptableName" entry selects
	 * the physical table for each call.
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
	
	/**
	 * Only read by verifyExchangeRuleHallByCinemaHallNo; the hall check in singleExchangeCodeValid
	 * goes through UtilTools instead.
	 */
	@Autowired
	private ExchangeRuleHallMapper exchangeRuleHallDao;
	@Autowired
	private ExchangeRulePriceMapper exchangeRulePriceDao;

	/**
	 * @Description: 兑换券使用绑定,不用调用上映接口，直接使用
	 * 该方法的作用:<br>
	 * @param paramBean
	 * @return Results    返回类型
	 * @throws
	 */
	@Override
	public Results cardUseBind(ParamBean paramBean) {
		// Binds a single code; unlike cardRule it does not split on commas, so the whole coupon
		// code string is looked up as one code.
		String exchangeCode =paramBean.getCouponCode();
		Map<String,Object> params = new HashMap<String,Object>();
		// The record table is chosen from the code itself, so the same helper must be used for the
		// later update or it would hit a different table.
		params.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if(exchangeRecord==null){
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}
		// USED, CANCEL and FROZEN each get their own error status before the catch-all check
		// below, so callers can tell why binding failed.
		if( exchangeRecord.getStatus() == COUPON_CARD_STATUS.USED.value()){
			return new Results(API_RETURN_STATUS.EXCHANGE_USED_BIND.value(), API_RETURN_STATUS.EXCHANGE_USED_BIND.desc());
		}
		if( exchangeRecord.getStatus() == COUPON_CARD_STATUS.CANCEL.value()){
			return new Results(API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_CANCELED.value(), API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_CANCELED.desc());
		}
		if( exchangeRecord.getStatus() == COUPON_CARD_STATUS.FROZEN.value()){
			return new Results(API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_FROZEN.value(), API_RETURN_STATUS.EXCHANGE_USED_BIND_ERROR_FROZEN.desc());
		}
		// Any status other than ACTIVATE that was not matched above, such as one not covered by
		// the earlier checks, ends up here.
		if( exchangeRecord.getStatus() != COUPON_CARD_STATUS.ACTIVATE.value()){
			return new Results(API_RETURN_STATUS.EXCHANGECARD_USE_BIND_ERROR.value(), API_RETURN_STATUS.EXCHANGECARD_USE_BIND_ERROR.desc());
		}
		
		// The row is updated by id within the same code-derived table, and its status is set to
		// USED; no schedule or price data is touched.
		Map<String,Object> upparams = new HashMap<String,Object>();
		upparams.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
		upparams.put("status", COUPON_CARD_STATUS.USED.value());
		upparams.put("id", exchangeRecord.getId());
		exchangeRecordDao.exchangeInvalidById(upparams);
		return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * @Description: 验证券可以使用,实时调用上映接口
	 * 该方法的作用:<br>
	 * @return Results    返回类型
	 * @throws
	 */
	@Override
	public Results cardRule(ParamBean paramBean) {
		// Running total of every code's sale price, returned to the caller as couponAmount.
		Float couponAmount = 0.0f;//用于返回本次总价
		String planId =paramBean.getPlanId();
		String channelId=paramBean.getChannelId();
		String exchangeCodes = paramBean.getCouponCode();
		Integer orderNumber=paramBean.getOrderNumber();
		/********************校验双券兑换券兑换用电影兑换券，电影兑换券兑换用双券**************************/
		//校验兑换券返回码类型是否合法
		if(!CouponCardTools.validateDoubleCouponCardCode(exchangeCodes)){
			return new Results(API_RETURN_STATUS.EXCHANGE_CARD_VALIDATE_DOUBLE.value(), API_RETURN_STATUS.EXCHANGE_CARD_VALIDATE_DOUBLE.desc());
		}
		//校验单笔订单使用兑换券数量限制
		if(CouponCardTools.verifyOrderMaxCouponNumber(exchangeCodes, orderNumber)){
					// Both checks come before any database or HTTP work, so malformed or oversized
					// code lists are rejected cheaply.
					return new Results(API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(), 
							API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
				}
		//判断是否多批次同时使用
		if(exchangeCodes!=null&&exchangeCodes.split(",").length>1){
				// Batch matching is only needed when more than one code is given; a single code
				// skips it.
				Results results = validateSameBatch(exchangeCodes);
				if(!results.getStatus().equals(NORMAL))
					return results;
		}
		//获取排期信息
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId,channelId);
		// A missing schedule or one without data stops everything, since every later check reads
		// cost, cinema, movie, hall and start time from it.
		if(sheduleInfo==null||sheduleInfo.getData()==null)
			return new Results(API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		// Each code is fully validated, priced and written before the next is looked at, so the
		// first failing code ends the loop with its error result.
		String[] exchangeCodeStrArr = exchangeCodes.split(",");
		for(int i=0;i<exchangeCodeStrArr.length;i++)
		{
			Results results = singleExchangeCodeValid(sheduleInfo,exchangeCodeStrArr[i],exchangeCodes);
			if(!results.getStatus().equals(NORMAL))
				return results;
			Map rmap = (Map)results.getData();
			ExchangeRulePrice exchangeRulePrice = (ExchangeRulePrice)rmap.get("exchangeRulePrice");
			ExchangeRecord exchangeRecord = (ExchangeRecord)rmap.get("exchangeRecord");
			//根据上映返回的券价格和兑换券规则定义的价格计算价格
			Results valueResults = exchangeValueCalculation(sheduleInfo, exchangeRulePrice);
			// exchangeValueCalculation can fail only for the cost-difference rule when cost or a
			// bound is missing.
			if(!valueResults.getStatus().equals(NORMAL))
				return valueResults;
			Map valuemap = (Map)valueResults.getData();
			Float salePrice = (Float)valuemap.get("salePrice");
			Float settlementPrice = (Float)valuemap.get("settlementPrice");
			Float compensatePrice = (Float)valuemap.get("compensatePrice");
			// The sum is built through BigDecimal and converted back to float each pass; e.g. sale
			// prices 35.0 and 40.0 give couponAmount 75.0.
			BigDecimal salePrice_bd = new BigDecimal(salePrice);
			BigDecimal couponAmount_bd = new BigDecimal(couponAmount);
			couponAmount = couponAmount_bd.add(salePrice_bd).floatValue();
			
			// Stores the computed sale, settlement and compensation prices on the record so later
			// steps and reports see the values used for this showing.
			Map<String,Object> updateParams = new HashMap<String,Object>();
			updateParams.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeRecord.getExchangeCode()));
			updateParams.put("settlementPrice", settlementPrice);
			updateParams.put("compensatePrice", compensatePrice);
			updateParams.put("salePrice", salePrice);
			updateParams.put("id", exchangeRecord.getId());
			exchangeRecordDao.updateForPrices(updateParams);
		}
		// couponType is derived from the whole code string, not from each code separately.
		Map rmap  = new HashMap();
		rmap.put("couponAmount", couponAmount);
		rmap.put("couponType", CouponCardTools.justCardType(exchangeCodes));
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(), rmap);
	}
	
	/**  
	 * @Description: 使用兑换券时检验是否同一批次
	 * 该方法的作用:<br>
	 * @param exchangeCode
	 * @return Results    返回类型  
	 * @throws  
	 */ 
	private Results validateSameBatch(String exchangeCode) {
		// Unlike the other lookups, the table name here is the prefix plus characters 1 and 2 of
		// the joined code string, i.e. of the first code, and that single table is used to find
		// every code.
		String ptableName=TABLE_PREFIX.EXCHANGE_RECORD_.value()+exchangeCode.substring(1,3);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		List<String> elist = Arrays.asList(exchangeCode.split(","));
		params.put("list", elist);
		List<ExchangeRecord> erlist = exchangeRecordDao.findByExchangeCodes(params);
		// Any code not found in that table makes the sizes differ, e.g. three codes with two rows
		// found returns EXCHANGE_CODE_NOT_EXISTS.
		if(erlist==null||erlist.size()!=elist.size())
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		// The first row's batch id becomes the reference; any row with a different batch id
		// returns MULTI_BATCH_EXCHANGE at once.
		Long exchangeBatchId=null;
		for (ExchangeRecord exchangeRecord : erlist) {
			if(exchangeBatchId==null)
				exchangeBatchId=exchangeRecord.getExchangeBatchId();
			if(exchangeBatchId.longValue()!=exchangeRecord.getExchangeBatchId().longValue())
				return new Results(API_RETURN_STATUS.MULTI_BATCH_EXCHANGE.value(),API_RETURN_STATUS.MULTI_BATCH_EXCHANGE.desc());
			exchangeBatchId=exchangeRecord.getExchangeBatchId();
		}
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * 
	 * @Description: 兑换券使用时的价格计算
	 * 该方法的作用:<br>
	 * @param sheduleInfo
	 * @param exchangeRulePrice
	 * @return Results    返回类型
	 * @throws
	 */
	public Results exchangeValueCalculation(SheduleInfo sheduleInfo,
			ExchangeRulePrice exchangeRulePrice) {
		// All three prices start at zero; if the rule's exchange type matches none of the three
		// branches below, zeros are returned.
		Float salePrice = 0.0f;
		Float settlementPrice = 0.0f;
		Float compensatePrice = 0.0f;
		//一般:兑换券结算价=兑换券成本价，电影兑换券补差价=0
		if(exchangeRulePrice==null||exchangeRulePrice.getExchangeType()==null||
				(exchangeRulePrice.getExchangeType().intValue()==CouponCardConstants.EXCHANGE_TYPE.COMMON_EXCHANGE.value()	)){
			// A missing rule, a missing type or the common type all use the showing's cost as
			// settlement and its price as sale, with no compensation.
			settlementPrice = sheduleInfo.getData().getCost();
			compensatePrice = 0.0f;
			salePrice = sheduleInfo.getData().getPrice();
		}
		//按规则补差价  (上映接口返回的影院售价-统一补差价)
		if(exchangeRulePrice!=null&&exchangeRulePrice.getExchangeType()!=null&&
				(exchangeRulePrice.getExchangeType().intValue()==CouponCardConstants.EXCHANGE_TYPE.COMPENSATE_PRICE_EXCHANGE.value())){
			// Fixed compensation: sale = showing price minus the rule's compensation, e.g. price
			// 45 and compensation 10 give sale 35, while settlement stays the showing cost.
			settlementPrice = sheduleInfo.getData().getCost();
			compensatePrice = exchangeRulePrice.getCompensatePrice();
			BigDecimal compensatePrice_bd  = new BigDecimal(compensatePrice);
			BigDecimal price_bd = new BigDecimal(sheduleInfo.getData().getPrice());
			salePrice = price_bd.subtract(compensatePrice_bd).floatValue();
		}
		//按规则按成本补差价 兑换券补差价=上映结算价-统一补差价
		if(exchangeRulePrice!=null&&exchangeRulePrice.getExchangeType()!=null&&
				(exchangeRulePrice.getExchangeType().intValue()==CouponCardConstants.EXCHANGE_TYPE.COMPENSATE_PRICE_DIFFERENCE_EXCHANGE.value())){
			// Cost-difference rule: compensation depends on where the showing cost falls against
			// the rule's start and end bounds.
			Float scost = sheduleInfo.getData().getCost();
			Float compensatePriceStart = exchangeRulePrice.getCompensatePriceStart();
			Float compensatePriceEnd = exchangeRulePrice.getCompensatePriceEnd();
			if(scost == null||compensatePriceStart==null||compensatePriceEnd==null){
				return new Results(API_RETURN_STATUS.EXCHANGE_COMPENSATE_PRICE_DIFFERENCE_NULL_ERROR.value(), API_RETURN_STATUS.EXCHANGE_COMPENSATE_PRICE_DIFFERENCE_NULL_ERROR.desc());
			}
			// Going through Float.toString gives decimal values such as 30.5 for the comparison,
			// rather than the float's exact binary expansion.
			BigDecimal scost_bd = new BigDecimal(Float.toString(scost));
			BigDecimal compensatePriceEnd_bd = new BigDecimal(Float.toString(compensatePriceEnd));
			BigDecimal compensatePriceStart_bd = new BigDecimal(Float.toString(compensatePriceStart));
			int pend = scost_bd.compareTo(compensatePriceEnd_bd);
			int pstart = scost_bd.compareTo(compensatePriceStart_bd);
			// The condition reduces to cost strictly above the end bound; costs below the start
			// bound take the else branch like costs inside the range.
			boolean isNotInScopeAndMoreThenEnd=(pend==1||pstart==-1)&&(pend==1);
			
			//上映成本价>compensatePriceEnd  按规则按成本补差价 兑换券补差价=上映结算价-统一补差价
			if(isNotInScopeAndMoreThenEnd){
				// E.g. cost 40, end bound 30, price 50: compensation = 40 - 30 = 10 and sale = 50
				// - 10 = 40, with settlement 40.
				settlementPrice = sheduleInfo.getData().getCost();
				BigDecimal settlementPrice_bd = new BigDecimal(settlementPrice);
				compensatePrice = settlementPrice_bd.subtract(compensatePriceEnd_bd).floatValue();
				
				BigDecimal compensatePrice_bd  = new BigDecimal(compensatePrice);
				BigDecimal price_bd = new BigDecimal(sheduleInfo.getData().getPrice());
				salePrice = price_bd.subtract(compensatePrice_bd).floatValue();
			}
			else {//否则：按券处理，兑换券结算价=兑换券成本价，电影兑换券补差价=0
				// Cost at or under the end bound (e.g. 25 with end 30) is priced like a common
				// exchange: zero compensation and sale equal to the showing price.
				settlementPrice = sheduleInfo.getData().getCost();
				compensatePrice = 0.0f;
				salePrice = sheduleInfo.getData().getPrice();
			}	
		}
		// Keys here are the ones cardRule reads back by name; renaming one would make cardRule get
		// null.
		Map rmap  = new HashMap();
		rmap.put("salePrice", salePrice);//售价
		rmap.put("settlementPrice", settlementPrice);//上映接口获取的结算价
		rmap.put("compensatePrice", compensatePrice);//兑换券补差价	
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(), rmap);
	}

	@Override
	public Results cardCancelVerify(ParamBean paramBean) {
		String planId =paramBean.getPlanId();
		String channelId=paramBean.getChannelId();
		String exchangeCodes = paramBean.getCouponCode();
		String orderNo = paramBean.getOrderNo();
		//验证券是否合法
		Results results = cardRule(paramBean);
		// cardRule has already validated every code and written its prices before any record is
		// marked here.
		if(!results.getStatus().equals(NORMAL))
			return results;
		//获取排期信息
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId,channelId);
		// The schedule is requested a second time because cardRule does not return it.
		if(sheduleInfo==null||sheduleInfo.getData()==null)
			return new Results(API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		Data data = sheduleInfo.getData();
		//记录兑换券使用信息
		String[] exchangeCodeStrArr = exchangeCodes.split(",");
		// Every code that reaches this loop passed cardRule, so its record lookup is expected to
		// find a row.
		for(int i=0;i<exchangeCodeStrArr.length;i++)
		{
			String exchangeCode = exchangeCodeStrArr[i];
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
			params.put("exchangeCode", exchangeCode);
			ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
			//将更新信息插入数据库
			exchangeRecord.setCinemaId(data.getCinemaId());
			exchangeRecord.setCinemaName(data.getCinemaName());
			// Movie id is a string in the schedule data; Long.valueOf throws NumberFormatException
			// if it is not numeric.
			exchangeRecord.setMovieId(Long.valueOf(data.getMovieId()));
			exchangeRecord.setMovieName(data.getMovieName());
			exchangeRecord.setOrderNo(orderNo);
			exchangeRecord.setScreenType(data.getScreenType());
			exchangeRecord.setScreenTime(ComUtil.String2Time(data.getStarttime()));
			exchangeRecord.setUseTime(new Date());
			exchangeRecord.setScheduleApiText(new JacksonUtil().getJson(sheduleInfo));
			// Marks the record CANCEL; cardRefund later only accepts records in this status with
			// the same order number.
			exchangeRecord.setStatus(COUPON_CARD_STATUS.CANCEL.value()); 
			exchangeRecord.setChannelId(Long.valueOf(channelId));
			exchangeRecord.setChannelName(CouponCardTools.getChannelName(channelId));
			Map<String,Object> upparams = new HashMap<String,Object>();
			upparams.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
			upparams.put("exchangeRecord", exchangeRecord);
			// The whole modified record is passed to the update together with its code-derived
			// table name.
			exchangeRecordDao.update(upparams);
		}
		Map rmap  = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(exchangeCodes));
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(), rmap);
	}



	@Override
	public Results cardBind(ParamBean paramBean) {
		return null;
	}

	/**
	 * 
	 * @Description: 电影兑换券退款接口 兑换券状态冻结
	 * 该方法的作用:<br>
	 * @param paramBean
	 * @return Results    返回类型
	 * @throws
	 */
	@Override
	public Results cardRefund(ParamBean paramBean) {
		// Refunds every comma-separated code of one order, moving each from CANCEL to FROZEN.
		String exchangeCodes = paramBean.getCouponCode();
		String orderNo = paramBean.getOrderNo();
		String[] exchangeCodeStrArr = exchangeCodes.split(",");
		for(int i=0;i<exchangeCodeStrArr.length;i++)
		{
			String exchangeCode = exchangeCodeStrArr[i];
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
			params.put("exchangeCode", exchangeCode);
			params.put("orderNo", orderNo);
			params.put("status", COUPON_CARD_STATUS.CANCEL.value());
			// The lookup also filters on order number and CANCEL status, so a code from another
			// order or in another status is treated as missing.
			ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
			if(exchangeRecord==null){
				// Marking the class-level transaction rollback-only undoes the FROZEN updates
				// already made for earlier codes; e.g. with codes A,B where B is missing, A's
				// update is not committed.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//前面已冻结的兑换码不提交
				return new Results(API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.value(), API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.desc());
			}
			// The note records the order number and the refund time for the frozen code.
			String note  = "订单号为："+orderNo+"的兑换码于"+ComUtil.Date2StringHMS(new Date())+"退票！";
			Map<String,Object> upparams = new HashMap<String,Object>();
			upparams.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
			upparams.put("exchangeCode", exchangeCode);
			upparams.put("note", note);
			upparams.put("status", COUPON_CARD_STATUS.FROZEN.value());
			// The update targets the code rather than the record id, within the code-derived
			// table.
			exchangeRecordDao.updateExchangeRecordForCinemaRefund(upparams);
		}
		Map rmap  = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(exchangeCodes));
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(), rmap);
	}

	@Override
	public Results cardDetail(ParamBean paramBean) {
		// Reads a single code; a comma-separated string is not split here.
		String exchangeCode =paramBean.getCouponCode();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if(exchangeRecord==null){
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}
		// The batch is looked up from the record's batch id and returned with the record under the
		// keys "ExchangeBatch" and "ExchangeRecord".
		ExchangeBatch exchangeBatch = exchangeBatchDao.findById(exchangeRecord.getExchangeBatchId());
		Map<String,Object> rparams = new HashMap<String, Object>();
		rparams.put("ExchangeBatch", exchangeBatch);
		rparams.put("ExchangeRecord", exchangeRecord);
		rparams.put("couponType", CouponCardTools.justCardType(exchangeCode));
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rparams);
	}
	
	/**  
	 * @Description: 验证单个兑换码的合法性
	 * 该方法的作用:<br>
	 * @param sheduleInfo
	 * @param exchangeCode
	 * @param exchangeCodes
	 * @return Results    返回类型  
	 * @throws  
	 */ 
	private Results singleExchangeCodeValid(SheduleInfo sheduleInfo,String exchangeCode,String exchangeCodes) {
		// Checks run in a fixed order and the first failure is returned, so a code may fail on
		// format before its status or rule is ever read.
		if(exchangeCode==null||"".equals(exchangeCode))
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
		//兑换码的合法性
		if(!ExchangeCodeTools.validateExchangeCode(exchangeCode))
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(),API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
		// A code that passes the format check can still be absent from its derived table.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", UtilTools.handleExchangeTableNameFromCouponCode(exchangeCode));
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if(exchangeRecord==null)
		{
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}
		//根据兑换券查询兑换券定义规则等
		ExchangeRule exchangeRule = exchangeRuleDao.findByBatchId(exchangeRecord.getExchangeBatchId());
		
		//如果兑换券不限制票面价格，则该处为空，将不验证是否在规则设定的范围内
		ExchangeRulePrice exchangeRulePrice = exchangeRulePriceDao.findByExchangeRuleId(exchangeRule.getId());
		// The price range check runs only when both bounds are set; a rule without price limits
		// skips it.
		if(exchangeRulePrice!=null&&exchangeRulePrice.getTicketPriceEnd()!=null&&exchangeRulePrice.getTicketPriceStart()!=null){
			//校验是否符合价格区间限制
			Float scost = sheduleInfo.getData().getCost();
			// ticketPriceEnd and ticketPriceStart were already checked for null above, so in
			// practice only a null showing cost can lead to the null error.
			Float ticketPriceEnd = exchangeRulePrice.getTicketPriceEnd();
			Float ticketPriceStart = exchangeRulePrice.getTicketPriceStart();
			if(scost == null||ticketPriceEnd==null||ticketPriceStart==null){
				return new Results(API_RETURN_STATUS.EXCHANGE_WHETHER_SCOPE_LIMIT_NULL_ERROR.value(), API_RETURN_STATUS.EXCHANGE_WHETHER_SCOPE_LIMIT_NULL_ERROR.desc());
			}
			// Range is inclusive on both ends: with start 20 and end 40, costs 20 and 40 pass,
			// while 45 (pend 1) or 15 (pstart -1) fail.
			BigDecimal scost_bd = new BigDecimal(Float.toString(scost));
			BigDecimal ticketPriceEnd_bd = new BigDecimal(Float.toString(ticketPriceEnd));
			BigDecimal ticketPriceStart_bd = new BigDecimal(Float.toString(ticketPriceStart));
			int pend = scost_bd.compareTo(ticketPriceEnd_bd);
			int pstart = scost_bd.compareTo(ticketPriceStart_bd);
			boolean isNotInScope=pend==1||pstart==-1;
			//不在规则设定范围，则不能使用
			if(isNotInScope){
				return new Results(API_RETURN_STATUS.EXCHANGE_WHETHER_SCOPE_LIMIT_NOT_APPLY.value(), API_RETURN_STATUS.EXCHANGE_WHETHER_SCOPE_LIMIT_NOT_APPLY.desc());
			}
		}	
		// A rule with no type passes; a typed rule must be CINEMA or DOUBLE.
		if(exchangeRule.getType()!=null&&( exchangeRule.getType().intValue()!=COUPON_CARD_TYPE.CINEMA.value()) 
										&&( exchangeRule.getType().intValue()!=COUPON_CARD_TYPE.DOUBLE.value()))
		{//不生成影院券，不能使用影院兑换券
			return new Results(API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_CINEMA.value(),API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_CINEMA.desc());
		}
		// USED is accepted here as well as ACTIVATE, so a code already bound by cardUseBind can
		// still be validated.
		if(exchangeRecord.getStatus().intValue() != COUPON_CARD_STATUS.ACTIVATE.value()&&
				exchangeRecord.getStatus().intValue() != COUPON_CARD_STATUS.USED.value())
		{//只有激活或已使用状态的兑换券可以使用
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.value(),API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.desc());
		}
		// The festival check only runs when festival text is set, and rejects the code while
		// isInFestivalDate reports true.
		if(exchangeRule.getFestivalDateText()!=null&&!"".equals(exchangeRule.getFestivalDateText())&&CouponCardTools.isInFestivalDate(exchangeRule.getFestivalDateText()))
		{//节假日校验
			return new Results(API_RETURN_STATUS.EXCHANGE_CARD_ISNOT_USED_IN_FESTIVAL.value(),API_RETURN_STATUS.EXCHANGE_CARD_ISNOT_USED_IN_FESTIVAL.desc());
		}
		//使用当前时间判断票是否过期
		boolean isInDay = ComUtil.validateInDayDuring(exchangeRecord.getEffectiveStartDate(), exchangeRecord.getEffectiveEndDate());
		if(!isInDay)
		{//过期
			return new Results(API_RETURN_STATUS.CARD_CODE_EXPIRED.value(), API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
		}	
		// Parsed once here and passed to exchangeRuleDatetime for the showing-time check at the
		// end.
		Date cinemaStartDateTime=  ComUtil.String2Time(sheduleInfo.getData().getStarttime());
		// An empty list or the RULE_ALL value means any cinema; otherwise the showing's cinema id
		// must be one of the comma-separated entries.
		String cinemaIds = exchangeRule.getCinemaIds();
		if(cinemaIds!=null&&!"".equals(cinemaIds)&&
				!RULE_ALL.equalsIgnoreCase(cinemaIds))
		{//该券不是通用券，需要验证影院是否能用
			//影院不符合
			List<String> list = Arrays.asList(cinemaIds.split(","));
			// The numeric cinema id is turned into a string so it matches the split list entries
			// exactly; surrounding spaces in the list would prevent a match.
			if ( !list.contains(String.valueOf(sheduleInfo.getData().getCinemaId())) )
			{
				return new Results(API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.value(), API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.desc());
			}
			
		}
		// Hall limits apply only when the rule's hall text is non-empty, and are matched by
		// UtilTools together with the cinema id.
		if(exchangeRule.getCinemaHalls()!=null&&!"".equals(exchangeRule.getCinemaHalls()))
		{   //该券不是通用券，需要验证影厅是否能用
			//影厅不符合
			//存在不同的影院是同一个影厅编号
			logger.info("sheduleInfo.getData().getCinemaId()="+sheduleInfo.getData().getCinemaId());
			logger.info("exchangeRule.getCinemaHalls()="+exchangeRule.getCinemaHalls());
			logger.info("sheduleInfo.getData().getHallNo()="+sheduleInfo.getData().getHallNo());
			boolean isMatchCinemaHall =  
			UtilTools.isMatchCinemaHall(sheduleInfo.getData().getCinemaId(),
					   exchangeRule.getCinemaHalls(), sheduleInfo.getData().getHallNo());
			if(!isMatchCinemaHall)
			{
				return new Results(API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(), API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc());
			}
		}
		
		// Same rule as the cinema list: empty or RULE_ALL allows any movie; otherwise the movie id
		// string must appear in the list.
		String movieIds = exchangeRule.getMovieIds();
		if(movieIds!=null&&!"".equals(movieIds)&&
				!RULE_ALL.equalsIgnoreCase(movieIds))
		{//该券不是通用券，需要验证电影是否能用
			//电影不符合
			List<String> list = Arrays.asList(movieIds.split(","));
			if ( !list.contains(sheduleInfo.getData().getMovieId()) )
			{
				return new Results(API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.value(), API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.desc());
			}
		}
		
		
		// Each screen row of the rule is checked against the showing's screen type, ignoring case.
		List<ExchangeRuleScreen> exchangeRuleScreens = exchangeRuleScreenDao.findByExchangeRuleId(exchangeRule.getId());
		boolean isMatchScreen = false;
		// Stays 0 when no screen row matches, so the rate check below passes and the screen-type
		// error is returned instead.
		Long exchangeRate = 0L;//兑换规则
		for(ExchangeRuleScreen exchangeRuleScreen : exchangeRuleScreens)
		{
			// If several rows match, the last matching row's rate is kept.
			if(exchangeRuleScreen.getScreenType().equalsIgnoreCase(sheduleInfo.getData().getScreenType()))
			{
				exchangeRate = exchangeRuleScreen.getExchangeRate();
				isMatchScreen = true;
			}
		}
		// The number of codes in the whole request must reach the rate; e.g. rate 2 with one code
		// fails, with two codes passes.
		if(exchangeCodes.split(",").length<exchangeRate)//兑换券数量小于兑换规则的兑换率
		{
			return new Results(API_RETURN_STATUS.EXCHANGE_CODE_RATE_ERROR.value(), API_RETURN_STATUS.EXCHANGE_CODE_RATE_ERROR.desc());
		}
		// Checked after the rate, so a request can fail on rate before its screen mismatch is
		// reported.
		if(!isMatchScreen)
		{
			return new Results(API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.value(), API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.desc());
		}
		//根据票务对接系统返回的放映时间，和影音厅放映时间限制规则(weekday,date,datetime) match 则校验通过
		Results results = exchangeRuleDatetime(exchangeRule.getId(),cinemaStartDateTime );
		// The time-window check is the last gate; its error result is passed through unchanged.
		if(!results.getStatus().equals(NORMAL))
			return results;
		// Returns the rule price (possibly null) and the record so cardRule can price and update
		// this code.
		Map<String,Object> rmap = new HashMap<String,Object>();
		rmap.put("exchangeRulePrice", exchangeRulePrice);
		rmap.put("exchangeRecord", exchangeRecord);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	/**  
	 * @Description: 根据券使用的具体规则限制验证该券是否能使用
	 * 该方法的作用:<br>
	 * @param exchangeRuleId
	 * @param cinemaStartDateTime
	 * @return Results    返回类型  
	 * @throws  
	 */ 
	public Results exchangeRuleDatetime(Long exchangeRuleId,Date cinemaStartDateTime ){
		// Starts as success; a rule with no datetime rows imposes no time limit.
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		//根据票务对接系统返回的放映时间，和影音厅放映时间限制规则(weekday,date,datetime) match 则校验通过
		List<ExchangeRuleDatetime>  rlist = exchangeRuleDatetimeDao.findByExchangeRuleId(exchangeRuleId);
		// With rows present, at least one WEEK_DAY or DATE row must contain the showing time.
		if(rlist!=null&&rlist.size()>0)
		{
			boolean isInDateTime = false;
			// The first matching row ends the loop via break; rows of any other type are skipped.
			for(ExchangeRuleDatetime rd:rlist)
			{
				// Week-day rows list days as numbers with Monday 1 through Sunday 7.
				if(rd.getType()!=null&&rd.getType().intValue()==EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value())
				{	
					List<String> wlist =Arrays.asList( rd.getWeekDay().split(","));
					Calendar cale = Calendar.getInstance();
					cale.setTime(cinemaStartDateTime);
					//一周第一天是否为星期天 
					/*获取当前日期是本周的  第几天*/
					int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
					// Calendar numbers Sunday as 1 and Saturday as 7, so after subtracting 1
					// Sunday is 0 and is moved to 7; e.g. Saturday gives 6.
					if(weekIndex==0)
						weekIndex=7;
					// A day missing from the list skips this row rather than failing, so another
					// row may still match.
					if(!wlist.contains(String.valueOf(weekIndex)))
						continue;
					// The row's times are placed on the showing's own date, so e.g. 10:00 to 18:00
					// admits a 14:30 showing that day.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime)+" "+ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime)+" "+ComUtil.Date2TimeString(rd.getEndTime()));
					if(!isInEffectiveDayTime(startDate,endDate,cinemaStartDateTime))
						continue;
					isInDateTime=true;
				}
				else if(rd.getType()!=null&&rd.getType().intValue()==EXCHANGE_RULE_DATETIME_TYPE.DATE.value())
				{
					// A DATE row forms one continuous window from start day plus start time to end
					// day plus end time; e.g. from day 1 at 18:00 to day 3 at 23:00 also admits
					// day 2 at 10:00.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay())+" "+ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay())+" "+ComUtil.Date2TimeString(rd.getEndTime()));
					if(!isInEffectiveDayTime(startDate,endDate,cinemaStartDateTime))
						continue;
					isInDateTime=true;
				}
				else
					continue;
				// Reached only when a row matched, so isInDateTime is true here.
				break;
			}
			// No row matched the showing time, so the datetime error replaces the success result.
			if(!isInDateTime)
			{
				results = new Results(API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(),API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
			}
			return results;//上映时间不能使用
		}
		return results;
	}
	
	public Results exchangeRuleDatetime(Long exchangeRuleId){
		// Same rules as the other overload, but measured against the current moment instead of a
		// showing time.
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		//根据当前时间和影音厅放映时间限制规则(weekday,date,datetime) match 则校验通过
		List<ExchangeRuleDatetime>  rlist = exchangeRuleDatetimeDao.findByExchangeRuleId(exchangeRuleId);
		if(rlist!=null&&rlist.size()>0)
		{
			boolean isInDateTime = false;
			for(ExchangeRuleDatetime rd:rlist)
			{
				if(rd.getType()!=null&&rd.getType().intValue()==EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value())
				{	
					List<String> wlist =Arrays.asList( rd.getWeekDay().split(","));
					Calendar cale = Calendar.getInstance();
					// Uses the weekday of today, with the same Monday 1 to Sunday 7 numbering.
					cale.setTime(new Date());
					//一周第一天是否为星期天 
					/*获取当前日期是本周的  第几天*/
					int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
					if(weekIndex==0)
						weekIndex=7;
					if(!wlist.contains(String.valueOf(weekIndex)))
						continue;
					// The row's start and end times are placed on today's date before the range
					// check.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(new Date())+" "+ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(new Date())+" "+ComUtil.Date2TimeString(rd.getEndTime()));
					boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
					if(!isInDay)
						continue;
					isInDateTime=true;
				}
				else if(rd.getType()!=null&&rd.getType().intValue()==EXCHANGE_RULE_DATETIME_TYPE.DATE.value())
				{
					// Unlike the showing-time overload, a DATE row is split in two: today must
					// fall within the whole days from start day to end day.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay())+" 00:00:00");
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay())+" 23:59:59");
					boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
					if(!isInDay)
						continue;
					//在这个日期期间，再判断时分秒
					Date startDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date())+" "+ComUtil.Date2TimeString(rd.getStartTime()));
					// Then the time of day is checked on today's date, so the time window repeats
					// on each day of the range.
					Date endDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date())+" "+ComUtil.Date2TimeString(rd.getEndTime()));
					boolean isInDayTime = ComUtil.validateInDayDuring(startDateTime, endDateTime);
					if(!isInDayTime)
						continue;
					isInDateTime=true;
				}
				else
					continue;
				// Any matching row ends the search with success.
				break;
			}
			if(!isInDateTime)
			{
				results = new Results(API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(),API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
			}
			return results;//当前时间不能使用
		}
		return results;
	}
	
	private boolean isInEffectiveDayTime(Date cardStartDateTime,Date cardeEdDateTime,Date cinemaStartDateTime)
	{
		// Both bounds are inclusive: a showing exactly at the start or end time counts as inside.
		int cardStartDateTimeLessThanEqualCinemaStartDateTime = cardStartDateTime.compareTo(cinemaStartDateTime);
		int cinemaStartDateTimeLessThanEqualCardeEdDateTime = cinemaStartDateTime.compareTo(cardeEdDateTime);
		if(cardStartDateTimeLessThanEqualCinemaStartDateTime<=0&&
				cinemaStartDateTimeLessThanEqualCardeEdDateTime<=0)
		{
			return true;
		}
		return false;
	}

	/**  
	 * @Description: 验证当前的影厅编号是否符合规则里配置的兑换券能使用的影厅编号
	 * @param exchangeRuleId
	 * @param cinemaId
	 * @param hallNo
	 * @return Results    返回类型  
	 * @throws  
	 */ 
	private Results verifyExchangeRuleHallByCinemaHallNo(Long exchangeRuleId,Long cinemaId,
			 String hallNo)
	{
		// Success when the rule has no hall rows for this cinema, or when the hall number appears
		// in any of its rows.
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("exchangeRuleId", exchangeRuleId);
		params.put("cinemaId", cinemaId);
		List<ExchangeRuleHall> list = exchangeRuleHallDao.queryExchangeRuleHallByCinemaId(params);
		// No hall rows for this rule and cinema means halls are not limited there.
		if(list==null||list.size()==0)
		{
			return results;
		}
		else{
			for(ExchangeRuleHall hall:list)
			{
				// Each row holds a comma-separated list of hall numbers, matched as exact strings.
				List<String> chlist = Arrays.asList(hall.getCinemaHallNo().split(","));
				if(chlist.contains(hallNo))
					return results;
			}
		}
		return new Results(API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(),API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc());
	}

}
