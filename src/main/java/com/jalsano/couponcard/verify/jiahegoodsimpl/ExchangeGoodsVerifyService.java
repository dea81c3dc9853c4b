/*
 * Validates and redeems concession exchange codes for a cinema order, then supports refund and
 * lookup of those codes. goodsRule runs the full validation chain in exchangeCodeValid and totals
 * the value of the goods picked for the codes. goodsVerify re-runs goodsRule, checks the caller's
 * amount against that total and marks each code CANCEL with the order details. goodsRefund later
 * moves codes found in CANCEL for an order to ACTIVATE or USED. All record queries go to a table
 * whose name is TABLE_PREFIX.EXCHANGE_RECORD_ followed by characters 1–2 of the code string.
 */
package com.jalsano.couponcard.verify.jiahegoodsimpl;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeGoodsRuleMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleDatetimeMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeBatch;
import com.jalsano.couponcard.exchange.domain.ExchangeGoodsRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleDatetime;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardGoodsVerify;
import com.jalsano.couponcard.verify.cinemagoodsutil.CinemaGoodsInfo;
import com.jalsano.couponcard.verify.cinemagoodsutil.CinemaGoodsInfoAPI;
import com.jalsano.couponcard.verify.cinemagoodsutil.CinemaGoodsInfoSort;

import core.utils.ComUtil;
import core.utils.PropertiesUtil;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 页面说明：卖品兑换码核验
 */
@Service("exchangeGoodsVerifyService")
@Transactional
public class ExchangeGoodsVerifyService implements CardGoodsVerify{
	private static Logger logger = LoggerFactory.getLogger(ExchangeGoodsVerifyService.class);
	@Autowired
	private ExchangeRecordMapper exchangeRecordDao;
	@Autowired
	private ExchangeRuleMapper exchangeRuleDao;
	@Autowired
	private ExchangeGoodsRuleMapper exchangeGoodsRuleDao;
	@Autowired
	private ExchangeBatchMapper exchangeBatchDao;
	@Autowired
	private ExchangeRuleDatetimeMapper exchangeRuleDatetimeDao;

	/**
	 * Returns a map with couponAmount (a Float, the summed goods value), couponType and
	 * couponGoodsItem (the goods chosen, one per code), which goodsVerify reads back by these
	 * keys.
	 */
	@Override
	public Results goodsRule(String cinemaId, String channelId, String couponCode, String goodsIds, Integer orderNumber) {
		// A true result from the per-order limit check rejects the request before any database
		// lookup.
		if(CouponCardTools.verifyOrderMaxCouponNumber(couponCode, orderNumber)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(), CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
		}
		// Passed empty to exchangeCodeValid, which fills it as an output parameter only when every
		// check passes.
		List<CinemaGoodsInfo> couponValueList = new ArrayList<CinemaGoodsInfo>(); /**兑换码可以兑换商品**/
		Results results = exchangeCodeValid(goodsIds, channelId, couponCode, cinemaId, couponValueList);
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}

		// Each addition goes through BigDecimal built from Float.toString, so decimal prices add
		// exactly: 12.5 and 8.3 sum as "12.5" + "8.3" = 20.8 rather than carrying binary float
		// error into the total.
		float couponAmount = 0;
		for (CinemaGoodsInfo cgi:couponValueList){
			BigDecimal couponValue_bd = new BigDecimal(Float.toString(cgi.getCouponValue()));
			BigDecimal couponAmount_bd = new BigDecimal(Float.toString(couponAmount));
			couponAmount = couponValue_bd.add(couponAmount_bd).floatValue();//卡抵预扣值
		}
		Map rmap = new HashMap();
		rmap.put("couponAmount", couponAmount);//预扣卡值累计 = 商品金额累计
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));//卡类型
		rmap.put("couponGoodsItem",couponValueList);  //返回List列表
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	@Override
	public Results goodsVerify(String cinemaId,String channelId,String couponCode,String goodsIds,Float couponAmount,String orderNo,Integer orderNumber) {
		// The full validation is repeated here, so the amount the caller submits is compared
		// against a value computed now, not one from an earlier goodsRule call.
		Results results = goodsRule(cinemaId, channelId, couponCode, goodsIds, orderNumber);
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}
		Map goodsRuleMap = (Map) results.getData();
		Float couponVerifyValue = (Float) goodsRuleMap.get("couponAmount");
		// Both sides are built from Float.toString, so equal floats give the same decimal text and
		// scale; BigDecimal.equals compares scale as well as value, which this keeps consistent.
		BigDecimal couponVerifyValue_bd =  new BigDecimal(Float.toString(couponVerifyValue));
		BigDecimal couponAmount_bd =  new BigDecimal(Float.toString(couponAmount));
		logger.debug("couponVerifyValue="+couponVerifyValue);
		logger.debug("couponAmount="+couponAmount);
		if(!couponVerifyValue_bd.equals(couponAmount_bd)){
			logger.debug("couponAmount not equals couponVerifyValue");
			return new Results(CouponCardConstants.API_RETURN_STATUS.GOODS_PAY_AMOUNT.value(), CouponCardConstants.API_RETURN_STATUS.GOODS_PAY_AMOUNT.desc());
		}
		logger.debug("couponAmount equals couponVerifyValue");
		List<CinemaGoodsInfo> couponValueList = (List<CinemaGoodsInfo>)goodsRuleMap.get("couponGoodsItem");
		// Codes are split in the same order as in exchangeCodeValid, and couponValueList holds
		// exactly one goods item per code, so index i pairs the i-th code with the i-th chosen
		// goods item.
		ArrayList<String> couponCodeList = new ArrayList<String>(Arrays.asList(couponCode.split(",")));
		int index = 0;
		for(String code:couponCodeList){
			CinemaGoodsInfo cinemaGoodsInfo =  couponValueList.get(index);
			// The whole goodsRule result is handed on so it can be stored as JSON on the record;
			// the item's couponValue becomes that code's sale price.
			Results upCRresults = updateExchangeRecord(code, cinemaId, orderNo, channelId, cinemaGoodsInfo.getCouponValue(), results);/*变更兑换码状态,并适配兑换商品的券值(本张券兑换的商品金额)*/
			// Processing stops at the first code whose update fails, and the later codes in the
			// list are not touched.
			if(!upCRresults.getStatus().equals(CouponCardConstants.NORMAL)){
				return upCRresults;
			}
			index++;
		}
		Map rmap = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));//卡类型
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}

	@Override
	public Results goodsRefund(String channelId, String exchangeCode,String orderNo) {
		ArrayList<String> couponCodeList = new ArrayList<String>(Arrays.asList(exchangeCode.split(",")));
		// Only characters 1–2 of the whole comma-joined string are used, so the table name comes
		// from the first code and every listed code is looked up in that same table.
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		params.put("list", couponCodeList);
		params.put("orderNo", orderNo);
		params.put("status", CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
		List<ExchangeRecord> elist = exchangeRecordDao.findByExchangeCodes(params);  /*按订单号和CANCEL状态查找兑换码*/
		// Every listed code must be found in CANCEL state for this order; if even one is missing,
		// nothing is updated and a refund error is returned.
		if(elist != null && elist.size() == couponCodeList.size()){
			Map<String,Object> upparams = new HashMap<String,Object>();
			upparams.put("ptableName", ptableName);
			upparams.put("list", couponCodeList);
			upparams.put("note", "订单为："+orderNo + "的兑换码于" + ComUtil.Date2StringHMS(new Date()) + "退票！");
			ExchangeRecord exchangeRecord  = elist.get(0);
			// The first record's channel decides the new status for all listed codes: if it
			// matches the configured self-service channel, the codes return to ACTIVATE and can be
			// used again, otherwise they become USED.
			String self_machine_channel_id = PropertiesUtil.getPropByKey("self_machine_channel_id");//自助机渠道ID
			if(exchangeRecord.getChannelId() != null && self_machine_channel_id != null && self_machine_channel_id.equals(String.valueOf(exchangeRecord.getChannelId()))){
				/*自助机下的卖品订单退票兑换码可以再次使用*/
				upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
			}else{
				upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.USED.value());/*CANCEL状态--->USED*/
			}
			exchangeRecordDao.updateExchangeRecordForRefund(upparams);/*订单退款兑换码状态变更*/
			Map rmap = new HashMap();
			rmap.put("couponType", CouponCardTools.justCardType(exchangeCode));//卡类型
			return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.desc());
	}
	@Override
	public Results goodsDetail(String channelId, String exchangeCode) {
		// No format check runs here, so the code needs at least three characters for the
		// table-name substring.
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if(exchangeRecord == null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		}
		ExchangeBatch exchangeBatch = exchangeBatchDao.findById(exchangeRecord.getExchangeBatchId());
		Map<String,Object> rparams = new HashMap<String,Object>();
		rparams.put("ExchangeBatch", exchangeBatch);
		rparams.put("ExchangeRecord", exchangeRecord);
		rparams.put("couponType", CouponCardTools.justCardType(exchangeCode));
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rparams);
	}
	
	/**
	 * Checks run in a fixed order and return at the first failure: format, existence of every
	 * code, single batch, status, each code's validity period, rule type, datetime rules, eligible
	 * goods, then pricing. Only after all of them succeed does cinemaGoodsInfoList contain the
	 * priced goods.
	 */
	private Results exchangeCodeValid(String goodsIds,String channelId,String exchangeCode,String cinemaId ,List<CinemaGoodsInfo> cinemaGoodsInfoList){
		/* 1. 兑换码格式校验 */
		if(!CouponCardTools.validateExchangeCardCode(exchangeCode)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_ILLEGAL.desc());
		}
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);
		// This list's size is the number of codes, used both for the existence check here and as
		// the number of goods to price later.
		List<String> elist = Arrays.asList(exchangeCode.split(","));
		params.put("list", elist);
		List<ExchangeRecord> erlist = exchangeRecordDao.findByExchangeCodes(params);  /*找到兑换码*/
		// All codes must exist; if the query returns fewer rows than codes were given, the request
		// fails as not found.
		if(erlist != null && erlist.size() == elist.size()){
			ExchangeRule exchangeRule = null;
			Long exchangeBatchId = null;
			for(ExchangeRecord exchangeRecord : erlist){
				// The rule is loaded once from the first record's batch; the batch check below
				// rejects any mix of batches, so that single rule applies to every code.
				if(exchangeRule == null){
					exchangeRule = exchangeRuleDao.findByBatchId(exchangeRecord.getExchangeBatchId());/*取兑换码所属批次的兑换规则*/
				}
				if(exchangeBatchId == null){
					exchangeBatchId = exchangeRecord.getExchangeBatchId();
				}
				// Values are compared with longValue() because comparing two Long objects with !=
				// would compare references, not numbers.
				if(exchangeBatchId.longValue() != exchangeRecord.getExchangeBatchId().longValue()){
					return new Results(CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_EXCHANGE.value(), CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_EXCHANGE.desc());
				}
				exchangeBatchId = exchangeRecord.getExchangeBatchId();
				// Only USED or ACTIVATE records pass this check; any other status, including
				// CANCEL, is rejected.
				if(!exchangeRecord.getStatus().equals(CouponCardConstants.COUPON_CARD_STATUS.USED.value())
						&&
					!exchangeRecord.getStatus().equals(CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value())
						){
				return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.desc());
				}
				boolean isInDay = ComUtil.validateInDayDuring(exchangeRecord.getEffectiveStartDate(), exchangeRecord.getEffectiveEndDate());
				if(!isInDay){
					return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
				}
			}
			// A rule with no type, GOODS type or DOUBLE type may be used for concessions; any
			// other type is refused.
			if(!(exchangeRule.getType() == null || exchangeRule.getType().intValue() == CouponCardConstants.COUPON_CARD_TYPE.GOODS.value() || exchangeRule.getType().intValue() == CouponCardConstants.COUPON_CARD_TYPE.DOUBLE.value())){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_GOODS.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_GOODS.desc());//该兑换码不可用于卖品
			}
			Results resultsTime = exchangeRuleDatetime(exchangeRule.getId());/*时间规则验证*/
			if(!resultsTime.getStatus().equals(CouponCardConstants.NORMAL)){
				return resultsTime;
			}
			List<String> rgoodsList = new ArrayList<String>();
			Results results = calculateExchangeGoods(goodsIds,rgoodsList,exchangeRule.getId(),cinemaId); /*计算可以兑换的商品*/
			if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
				return results;  
			}
			Results vresults = calculateCouponCardValueByRule(cinemaId,channelId,rgoodsList,cinemaGoodsInfoList,elist); //计算返回券值
			if(!vresults.getStatus().equals(CouponCardConstants.NORMAL)){
				return vresults;  
			}
			return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
	}
	
	/**
	 * 计算券值 
	 * @return
	 */
	private Results calculateCouponCardValueByRule(String cinemaId,String channelId,List<String> rgoodsList,List<CinemaGoodsInfo> cinemaGoodsInfoList,List<String> elist){
		// Goods details are fetched one id at a time, and a single failed lookup fails the whole
		// calculation. An id that appears twice in rgoodsList is fetched twice and counts as two
		// items.
		List<CinemaGoodsInfo> list = new ArrayList<CinemaGoodsInfo>();
		for(String goodsId:rgoodsList){
			CinemaGoodsInfo goodsInfo = CinemaGoodsInfoAPI.goodsInfo(cinemaId,channelId,goodsId);
			if(goodsInfo == null){
				return new Results(CouponCardConstants.API_RETURN_STATUS.GOODS_INFO_GET_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.GOODS_INFO_GET_ERROR.desc());
			}
			list.add(goodsInfo);
		}
		// Each code must take one goods item: for example, 3 codes against 2 eligible items fails
		// with the over-limit status.
		if(list.size() < elist.size()){//兑换码多于可兑换的商品
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_OVER_LIMIT_NUMBER.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_OVER_LIMIT_NUMBER.desc());
		}
		// After sorting with CinemaGoodsInfoSort, the first elist.size() items are taken. With 2
		// codes and items A, B, C, the first two in sorted order are redeemed at their full price,
		// and C is left out.
		Collections.sort(list, new CinemaGoodsInfoSort()); //按商品价格排序
		for(int i=0;i<elist.size();i++){//作为兑换商品，金额 = 商品原价
			CinemaGoodsInfo goodsInfo = list.get(i);
			// The fetched goods objects are changed in place: the coupon covers the whole price,
			// so no value is left over.
			goodsInfo.setCouponValue(goodsInfo.getPrice());//兑换码对商品的券值=商品原价
			goodsInfo.setRemainValue(0f); 
			cinemaGoodsInfoList.add(goodsInfo);
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
	 * 1.1 验证兑换规则与当前下单商品是否可用
	 * @return
	 */
	private Results calculateExchangeGoods(String goodsIds,List<String> rgoodsList,Long exchangeRuleId,String cinemaId){
		// Rules are scanned in the order returned. A rule with no cinema list or no goods list is
		// skipped, and the cinema must either be RULE_ALL or appear in the rule's comma list.
		List<ExchangeGoodsRule> glist = exchangeGoodsRuleDao.findByExchangeRuleId(exchangeRuleId);
		if(glist==null || glist.size()<1 ){
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_NOT_SELL_GOODS.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_NOT_SELL_GOODS.desc());//兑换规则没有适用的商品
		}
		for(ExchangeGoodsRule gr : glist){ //区分多个兑换规则 下卖品规则
			String cinemaIds = gr.getCinemaIds();
			if(cinemaIds == null){
				continue;
			}
			boolean isContainedCinema = cinemaIds.equals(CouponCardConstants.RULE_ALL) || Arrays.asList(cinemaIds.split(",")).contains(cinemaId);
			if(!isContainedCinema){
				continue;
			}
			String tgoodsIds = gr.getGoodsIds();
			if(tgoodsIds == null ){
				continue;
			}
			// An all-goods rule appends every ordered id and returns at once, so any ids added by
			// earlier rules stay in the list ahead of them.
			if(tgoodsIds.equals(CouponCardConstants.RULE_ALL)){//规则可以使用 影院所有商品 
				String[] goods = goodsIds.split(",");
				for(String str : goods){
					rgoodsList.add(str);
				}
				return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
			}else{
				// Keeps the ordered goods that the rule lists, in order-line order. For example,
				// an order of "g1,g2,g3" with rule goods "g2,g3" adds g2 and g3. Each matching
				// rule appends again, so one id can be added more than once.
				ArrayList<String> goodsList = new ArrayList<String>(Arrays.asList(goodsIds.split(",")));
				ArrayList<String> tgoodsList = new ArrayList<String>(Arrays.asList(tgoodsIds.split(",")));
				for(String goods : goodsList){
					/*tgoodsList 兑换规则中的商品*/
					/*goodsList  当前商品集合*/
					/*rgoodsList 当前可以兑换的商品*/
					if(tgoodsList.contains(goods)){
						rgoodsList.add(goods);
					}
				}
			}
		}
		if(rgoodsList!=null && rgoodsList.size()>=1 ){
			return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_NOT_SELL_GOODS.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_NOT_SELL_GOODS.desc());//当前商品不可以兑换
	}
	
	/**
	 * 2. 变更兑换码状态,并适配兑换商品的券值(本张券兑换的商品金额)
	 * @return
	 */
	private Results updateExchangeRecord(String exchangeCode,String cinemaId ,String orderNo,String channelId,Float salePrice,Results results){
		try{
			String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("ptableName", ptableName);
			params.put("exchangeCode", exchangeCode);
			ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
			exchangeRecord.setCinemaId(Long.valueOf(cinemaId));
			exchangeRecord.setCinemaName(CouponCardTools.getCinemaName(cinemaId));
			exchangeRecord.setOrderNo(orderNo);
			exchangeRecord.setUseTime(new Date());
			exchangeRecord.setScheduleApiText(new JacksonUtil().getJson(results));
			// CANCEL is the state goodsRefund later looks for, together with this order number.
			exchangeRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
			exchangeRecord.setChannelId(Long.valueOf(channelId));
			exchangeRecord.setChannelName(CouponCardTools.getChannelName(channelId));
			exchangeRecord.setSalePrice(salePrice);
			exchangeRecord.setNote("该兑换码用于卖品");
			Map<String,Object> upparams = new HashMap<String,Object>();
			upparams.put("ptableName", ptableName);
			upparams.put("exchangeRecord", exchangeRecord);
			exchangeRecordDao.update(upparams);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_PAY_GOODS_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_PAY_GOODS_ERROR.desc());
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
	/**
	 * A rule with no datetime entries passes unconditionally. Otherwise the code passes if any one
	 * entry matches now, and entries with a null or unknown type never match.
	 */
	public Results exchangeRuleDatetime(Long exchangeRuleId){
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		List<ExchangeRuleDatetime> rlist =  exchangeRuleDatetimeDao.findByExchangeRuleId(exchangeRuleId);
		if(rlist != null && rlist.size() > 0){
			boolean isInDateTime = false ;  //任一时间规则命中才通过
			for(ExchangeRuleDatetime rd : rlist){
				if(rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value()){
					List<String> wlist = Arrays.asList(rd.getWeekDay().split(","));
					Calendar cale = Calendar.getInstance();
					cale.setTime(new Date());
				    // Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 gives
				    // Monday = 1 … Saturday = 6, and Sunday's 0 is mapped to 7, so weekDay lists
				    // use 1–7 starting on Monday.
				    int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
				    if(weekIndex == 0){
				    	weekIndex = 7;
				    }
				    if(!wlist.contains(String.valueOf(weekIndex))){
				    	continue;
				    }
				    // The window is today's date combined with the rule's start and end times of
				    // day. For example, 10:00:00–14:00:00 becomes today 10:00 to today 14:00.
				    Date startDate = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
				    Date endDate = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
				    boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
				    if(!isInDay){
				    	continue;
				    }
				    isInDateTime = true;
				    break;
				}else if(rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.DATE.value()){
					// A DATE entry must pass two checks: the day range, widened to cover whole
					// days from 00:00:00 on the start day to 23:59:59 on the end day, and then the
					// daily time-of-day window below.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay()) + " 00:00:00");
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay()) + " 23:59:59");
				    boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
				    if(!isInDay){
				    	continue;
				    }
				    Date startDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
				    Date endDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
				    boolean isInDayTime = ComUtil.validateInDayDuring(startDateTime, endDateTime);
				    if(!isInDayTime){
				    	continue;
				    }
				    isInDateTime = true;
				    break;
				}
			}
			if(!isInDateTime){
				results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
			}
		 	return results;
		}
		return results;
	}
	 
}
