/*
 * Implements the CardVerify operations for one coupon-card type: checking codes against a
 * showing's schedule, marking codes used, binding a card from an activity, cancelling, refunding
 * and reading details. Most lookups use a record table name that UtilTools derives from the code,
 * while cardBind takes the table name from the batch. cardRule runs the order-wide checks and then
 * validateCouponCard for each code, which calls couponRuleDatetime and isInEffectiveDayTime;
 * cardCancelVerify reruns cardRule before it writes anything. A record's status moves from
 * ACTIVATE to USED when bound, to CANCEL on cancel verification and to FROZEN on refund, and each
 * step looks for the status the earlier step leaves.
 */
package com.jalsano.couponcard.verify.shangyingcouponimpl;

import com.jalsano.couponcard.activity.domain.CouponcardActivity;
import com.jalsano.couponcard.activity.service.CouponcardActivityService;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponBatchMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleDatetimeMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleHallMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleMapper;
import com.jalsano.couponcard.coupon.domain.CouponBatch;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.coupon.domain.CouponRuleDatetime;
import com.jalsano.couponcard.coupon.domain.CouponRuleHall;
import com.jalsano.couponcard.shedule.Data;
import com.jalsano.couponcard.shedule.HttpClientRequest;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.pojo.BindCouponRecord;

import core.utils.ComUtil;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.ArrayList;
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

@Service("shangYingCouponVerifyService")
@Transactional
public class ShangYingCouponVerifyService implements CardVerify {

	private static Logger logger = LoggerFactory.getLogger(ShangYingCouponVerifyService.class);
	 
	@Autowired
	private CouponRecordMapper couponRecordDao;
	
	@Autowired
	private CouponRuleMapper couponRuleDao;
	
	@Autowired
	private CouponBatchMapper couponBatchDao;
	
	@Autowired
	private CouponcardActivityService couponcardActivityService;
	
	@Autowired
	private CouponRuleHallMapper couponRuleHallDao;
	
	@Autowired
	private CouponRuleDatetimeMapper couponRuleDatetimeDao;
	
	@Override
	public Results cardUseBind(ParamBean paramBean) {
		// Marks a single code as used. Only a record in ACTIVATE status gets through; the other
		// statuses each map to their own error code, in the order USED, CANCEL, FROZEN, then any
		// other value.
		String couponCode=paramBean.getCouponCode();
		Map<String,Object> params = new HashMap<String,Object>();
		// The table name is derived from the code itself, so the same code always resolves to the
		// same table for both the lookup and the later update.
		params.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
		params.put("couponCode",couponCode);
		//查询是否存在该优惠卡
		CouponRecord couponRecord =couponRecordDao.findByCouponCode(params);
		if(couponRecord==null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		}
		if(couponRecord.getStatus()==CouponCardConstants.COUPON_CARD_STATUS.USED.value()){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USED_BIND.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USED_BIND.desc());
		}
		if(couponRecord.getStatus()==CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value()){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_CANCELED.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_CANCELED.desc());
		}
		if(couponRecord.getStatus()==CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value()){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_FROZEN.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_FROZEN.desc());
		}
		
		// This catches every status not handled above, so only ACTIVATE reaches the update below.
		if(couponRecord.getStatus()!=CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value()){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USE_BIND_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_USE_BIND_ERROR.desc());
		}	
		
		// The update addresses the row by its id in the same derived table and writes USED; a
		// second call with the same code then stops at the USED check with COUPONCARD_USED_BIND.
		Map<String,Object> upparams = new HashMap<String,Object>();
		upparams.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
		upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.USED.value());
		upparams.put("id", couponRecord.getId());
		couponRecordDao.couponInvalidById(upparams);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
	
/**
	 * @Title: cardRule 
	 * @Description: 卡券规则验证
	 * @param @param paramBean
	 * @param @return
	 * @return Results
	 * @throws
	 */
	@Override
	public Results cardRule(ParamBean paramBean) {
		
		// Validates one or more comma-joined codes for a showing and returns their total value.
		// The order of checks matters: cheap format and count checks run first, then the schedule
		// fetch, then the same-batch check, and only then the per-code rule checks, with the first
		// failure returned as is.
		String planId=paramBean.getPlanId();
		String channelId=paramBean.getChannelId();
		String couponCode=paramBean.getCouponCode();
		Integer orderNumber= paramBean.getOrderNumber();
				
		//验证多张券是否存在
		if(!CouponCardTools.validateDoubleCouponCardCode(couponCode)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.value(), 
					 CouponCardConstants.API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.desc());
		}
		
		//验证订单允许使用最大券数
		if(CouponCardTools.verifyOrderMaxCouponNumber(couponCode,orderNumber)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(), 
			 CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
		}
		
		// A null schedule is the only failure signal from the fetch; the schedule supplies the
		// cinema, hall, movie, screen type and start time that every per-code check compares
		// against.
		SheduleInfo sheduleInfo =HttpClientRequest.shedule(planId,channelId);
		if(sheduleInfo==null){
			   return new Results(CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.value(), 
						 CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}
		
		//同批次卡券规则验证
		Results scResults=validateSameCouponBatchRule(couponCode);
		if(!scResults.getStatus().equals(CouponCardConstants.NORMAL))
			return scResults;
		
		// Shared accumulator: validateCouponCard appends a code's verify value only after all of
		// its checks pass, and any failure returns before the sum is taken.
		List<Float> couponValueLists=new ArrayList<Float>();
		
		//多张券依次验证
		String[] couponCodes = couponCode.split(",");
		for (int i = 0; i < couponCodes.length; i++) {
			// Empty pieces, such as the middle one in "A,,B", are skipped instead of being looked
			// up.
			if(couponCodes[i]!=null&&!"".equals(couponCodes[i])){
				Results results = validateCouponCard(couponCodes[i], channelId,sheduleInfo,couponValueLists);
				if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
					return results;
				}
			}
		}
		
		//输出单券类型,验证金额为所有卡券的总和		
		float couponAmount= 0f;
		// Worked example: two codes with verify values 20.0 and 15.5 give a couponAmount of 35.5,
		// returned with the card type worked out from the whole code string.
		for(Float ca:couponValueLists){
			couponAmount+=ca;
		}
		Map rmap = new HashMap<>();
		rmap.put("couponAmount", couponAmount);		
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	

	/**
	 * 
	 * @Title: validateSameCouponBatchRule 
	 * @Description: 同批次卡券多张验证
	 * @param @param couponCode
	 * @param @return
	 * @return Results
	 * @throws
	 */
	private Results validateSameCouponBatchRule(String couponCode) {
		
		// Characters 1 and 2 of the first code pick the table for all codes, e.g. a string
		// starting "X07..." reads table COUPON_RECORD_ prefix plus "07"; the string must be at
		// least three characters long or substring throws.
		String tableSuffix=couponCode.substring(1,3);
		// The suffix is concatenated into a table name, so anything other than ASCII letters,
		// digits and underscores is reported as a missing card rather than queried.
		if(!isTableNameSuffix(tableSuffix)){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		}
		String ptableName=CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value()+tableSuffix;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", ptableName);		
		List<String> clist = Arrays.asList(couponCode.split(","));
		
		params.put("list", clist);
		// All codes are fetched in one query from the single table chosen above.
		List<CouponRecord> crlist=couponRecordDao.findByCouponCodes(params);
		
		// If fewer rows come back than codes were given, e.g. one of three codes is unknown, the
		// whole set is reported as not existing.
		if(crlist!=null&&crlist.size()==clist.size()){
			Long couponBatchId=null;  
			// The first record fixes the batch id and every later record must carry the same one;
			// codes from two batches return MULTI_BATCH_COUPON.
			for(CouponRecord couponRecord:crlist){		           
		           if(couponBatchId==null)
		        	   couponBatchId=couponRecord.getCouponBatchId();
		           if(couponBatchId.longValue()!=couponRecord.getCouponBatchId().longValue()){
		        	   return new Results(CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_COUPON.value(), CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_COUPON.desc());
		           }
		           couponBatchId=couponRecord.getCouponBatchId();                      
		        }
			return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		}
		else {
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		}					
	}


	/**
	 * 
	* @Title: validateCouponCard 
	* @Description: 单张卡券验证
	* @param @param couponCode
	* @param @param channelId
	* @param @param sheduleInfo
	* @param @param couponValueLists
	* @param @return
	* @return Results
	* @throws
	 */
	private Results validateCouponCard(String couponCode,String channelId,SheduleInfo sheduleInfo,List<Float> couponValueLists){
		
		// Checks one code against its batch rule and the fetched schedule, and on success adds the
		// code's verify value to couponValueLists. Each check returns its own error code, so the
		// order below decides which error a code with several problems reports.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
		params.put("couponCode",couponCode);
		//查询是否存在
		CouponRecord couponRecord =couponRecordDao.findByCouponCode(params);
		if(couponRecord==null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		}
		
		
		//查询批次规则
		CouponRule couponRule =couponRuleDao.findByBatchId(couponRecord.getCouponBatchId());
		// A rule with no type passes; otherwise only the CINEMA and DOUBLE types are accepted.
		if(couponRule.getType()!=null && couponRule.getType()!=CouponCardConstants.COUPON_CARD_TYPE.CINEMA.value() &&
				couponRule.getType()!=CouponCardConstants.COUPON_CARD_TYPE.DOUBLE.value()){
			//只允许影城类型和DOUBLE类型的卡券
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_CINEMA.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_CINEMA.desc());
		} 
		
		// Both USED and ACTIVATE pass this check, so a code already bound can still be validated
		// for an order; every other status is rejected.
		if(couponRecord.getStatus().equals(CouponCardConstants.COUPON_CARD_STATUS.USED.value())){
			//已使用状态允许通过
		}else if(!couponRecord.getStatus().equals(CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value())){
			//判断状态是否是激活状态
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.desc());
		}
		//验证节假日
		if(couponRule.getFestivalDateText()!=null&&!"".equals(couponRule.getFestivalDateText())){
			// A rule with festival dates rejects the code when CouponCardTools.isInFestivalDate
			// returns true for that text; an empty or null text skips the check.
			if(CouponCardTools.isInFestivalDate(couponRule.getFestivalDateText())){
				return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_CARD_ISNOT_USED_IN_FESTIVAL.value(), CouponCardConstants.API_RETURN_STATUS.COUPON_CARD_ISNOT_USED_IN_FESTIVAL.desc());
			}
		}
		
		//日期判定
		boolean isInDay = ComUtil.validateInDayDuring(couponRecord.getEffectiveStartDate(), couponRecord.getEffectiveEndDate());
		if(!isInDay){
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
		}
		
		//时间段规则验证
		Date cinemaStartDateTime = ComUtil.String2Time(sheduleInfo.getData().getStarttime());
		Results results= couponRuleDatetime(couponRule.getId(), cinemaStartDateTime);
		if(!results.getStatus().equals(CouponCardConstants.NORMAL))
			return results;
		
		//影院验证
		String cinemaIds = couponRule.getCinemaIds();
		// An empty cinema list or the RULE_ALL value, in any letter case, lifts the restriction;
		// otherwise the schedule's numeric cinema id, as a string, must appear in the
		// comma-separated list.
		if(!"".equals(cinemaIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(cinemaIds)){
			List<String> list = Arrays.asList(cinemaIds.split(","));
			if(!list.contains(String.valueOf(sheduleInfo.getData().getCinemaId()))){
				return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.desc());
			}
		}
		
		//验证影院影厅规则		
		if(couponRule.getCinemaHalls()!=null && !"".equals(couponRule.getCinemaHalls())){
			
		   // Hall matching is delegated to UtilTools with the cinema id, the rule's hall
		   // configuration and the schedule's hall number; an empty or null configuration skips
		   // it.
		   boolean isMatchCinemaHall= UtilTools.isMatchCinemaHall(sheduleInfo.getData().getCinemaId(),couponRule.getCinemaHalls(),sheduleInfo.getData().getHallNo());
		   if(!isMatchCinemaHall){
			   return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc());
		   }
		}
		
		
		//影片验证
		String movieIds = couponRule.getMovieIds();
		// Same scheme as cinemas: empty or RULE_ALL means any movie, else the schedule's movie id
		// must be listed.
		if(!"".equals(movieIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(movieIds)){
			List<String> list = Arrays.asList(movieIds.split(","));
			if(!list.contains(sheduleInfo.getData().getMovieId())){
				return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.desc());
			}
		}
		//渠道验证
		String channelIds = couponRule.getChannelIds();
		// The channel id from the request, not the schedule, is compared with the rule's channel
		// list.
		if(!"".equals(channelIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(channelIds)){
			List<String> list = Arrays.asList(channelIds.split(","));
			if(!list.contains(channelId)){
				return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.desc());
			}
		}
		//放映类型验证
			String screenType = couponRule.getScreenType().toLowerCase();
			if(!"".equals(screenType)){
				List<String> list = Arrays.asList(screenType.split(","));
				if(!list.contains(sheduleInfo.getData().getScreenType().toLowerCase())){
					return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.desc());
				}
			} 		
		
		// The value is added only after every check has passed, so the caller's total counts fully
		// valid codes only.
		couponValueLists.add(couponRecord.getCouponVerifyValue());
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}


	/**
	 * @Title: cardCancelVerify 
	 * @Description: 取消订单
	 * @param @param paramBean
	 * @param @return
	 * @return Results
	 * @throws
	 */
	@Override
	public Results cardCancelVerify(ParamBean paramBean) {
		// Records the order against each code and sets it to CANCEL, after the full cardRule
		// validation has passed.
		String planId = paramBean.getPlanId();
		String channelId = paramBean.getChannelId();
		String couponCode = paramBean.getCouponCode();
		String orderNo = paramBean.getOrderNo();
		//验证关键字段是否校验
		Results results = cardRule(paramBean);
		if(!results.getStatus().equals(CouponCardConstants.NORMAL))
			return results;
		// The schedule is fetched again after cardRule, and this copy's data is what gets written
		// onto the records.
		SheduleInfo sheduleInfo =HttpClientRequest.shedule(planId,channelId);
		if(sheduleInfo==null){
			   return new Results(CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.value(), 
						 CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}
		Data data = sheduleInfo.getData();
		String[] couponCodes = couponCode.split(",");
		for (int i=0;i<couponCodes.length;i++) {
			String code = couponCodes[i];
			if(code!=null&&!"".equals(code)){
				Map<String,Object> params = new HashMap<String,Object>();
				// The table name is derived from the whole comma-joined string, so every code is
				// read and written in one table, matching how validateSameCouponBatchRule picks
				// its table.
				params.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
				params.put("couponCode",code);
				//查询是否存在
				CouponRecord couponRecord =couponRecordDao.findByCouponCode(params);
				// The record lookup follows a successful cardRule run, which has already confirmed
				// that every code exists.
				couponRecord.setCinemaId(data.getCinemaId());
				couponRecord.setCinemaName(data.getCinemaName());
				// The movie id and, further down, the channel id are parsed as longs, so both must
				// be numeric strings.
				couponRecord.setMovieId(Long.valueOf(data.getMovieId()));
				couponRecord.setMovieName(data.getMovieName());
				couponRecord.setOrderNo(orderNo);
				couponRecord.setScreenType(data.getScreenType());
				couponRecord.setScreenTime(ComUtil.String2Time(data.getStarttime()));
				couponRecord.setVerifyTime(new Date());
				// The whole schedule response is stored as JSON on the record, keeping the data
				// the cancellation was checked against.
				couponRecord.setScheduleApiText(new JacksonUtil().getJson(sheduleInfo));
				couponRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
				couponRecord.setChannelId(Long.valueOf(channelId));
				couponRecord.setChannelName(CouponCardTools.getChannelName(channelId));
				Map<String,Object> upparams = new HashMap<String,Object>();
				// The update writes the full record object back to the same derived table.
				upparams.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
				upparams.put("couponRecord", couponRecord);
				couponRecordDao.update(upparams);
			}
			
		}
		
		Map rmap = new HashMap<>();		
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}

	/**  
	 * <p>Title: cardBind</p>  
	 * <p>Description: 卡券绑定</p>   
	 */  
	@Override
	public Results cardBind(ParamBean paramBean) {
		// Binds one free card from the activity's batch. The activity must exist, be started and
		// be within its own time window before any record is touched.
		CouponcardActivity couponcardActivity = couponcardActivityService.findById(paramBean.getActivityId());
		//活动存在验证
		if(couponcardActivity==null) {
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_EXISTS.desc());
		}
		//活动开始验证
		if(couponcardActivity.getStatus()!=CouponCardConstants.COUPONCARD_ACTIVITY_STATUS.START.value()) {
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_START.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_START.desc());
		}
		//活动是否过期
		boolean isInActivityDate = ComUtil.validateInDayDuring(couponcardActivity.getActivityTimeStart(), couponcardActivity.getActivityTimeEnd());
		if(!isInActivityDate){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_EXPIRED.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_EXPIRED.desc());
		}
		// Two ways to set the card's validity: fixed start and end dates from the activity, or,
		// for DAY_PERIOD, a window starting now whose end ComUtil.Date2Days computes from now and
		// the configured day count.
		int couponcardUtimeType = couponcardActivity.getCouponcardUtimeType();
		//起止时间
		Date effectiveStartDate = couponcardActivity.getCouponcardUtimeStart();
		Date effectiveEndDate = couponcardActivity.getCouponcardUtimeEnd();
		//到期时间
		if(couponcardUtimeType == CouponCardConstants.COUPONCARD_UTIME_TYPE.DAY_PERIOD.value()) {
			int couponcardUtimeDay = couponcardActivity.getCouponcardUtimeDay();
			effectiveStartDate = new Date();
			//按天数计算到期时间
			effectiveEndDate = ComUtil.Date2Days(effectiveStartDate, couponcardUtimeDay);
		}
		// With fixed dates, a missing start or end date in the activity configuration ends binding
		// here with a configuration error.
		if(effectiveStartDate==null || effectiveEndDate==null){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_CONFIG_DATETIME_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_ACTIVITY_CONFIG_DATETIME_ERROR.desc());
		}
		//获取优惠券批次
		Long couponBatchId = couponcardActivity.getCouponBatchId();
		CouponBatch cb = couponBatchDao.findById(couponBatchId);
		// The batch decides which record table holds its cards, unlike the other methods that
		// derive the table from a code.
		String ptableName = cb.getCouponRecordTable();
		//获取找到对应的一张部批次卡券查询
		Map<String,Object> searchParams = new HashMap<String,Object>();
		searchParams.put("ptableName", ptableName);
		searchParams.put("status", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
		searchParams.put("couponBatchId", couponcardActivity.getCouponBatchId());
		// Picks one record of this batch that is still ACTIVATE; when none is left, binding fails
		// with CARD_CODE_NOT_USED.
		CouponRecord couponRecord = couponRecordDao.findByStatus(searchParams);
		if(couponRecord==null)
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_NOT_USED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_NOT_USED.desc());
		
		CouponRule crule = couponRuleDao.findByBatchId(couponBatchId);
		//检票金额被优惠券金额代替
		couponRecord.setCouponValue(crule.getCouponValue());
		couponRecord.setCouponVerifyValue(crule.getCouponValue());
		//绑定
		couponRecord.setEffectiveEndDate(effectiveEndDate);
		couponRecord.setEffectiveStartDate(effectiveStartDate);
		// Binding sets USED directly, which validateCouponCard still accepts while cardUseBind
		// would reject the code as already used.
		couponRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.USED.value());
		couponRecord.setBindTime(new Date());
		//更新数据
		Map<String,Object> upparams = new HashMap<String,Object>();
		upparams.put("ptableName", ptableName);
		upparams.put("couponRecord", couponRecord);
		couponRecordDao.update(upparams);
		//返回绑定结果
		BindCouponRecord bcr = new BindCouponRecord();
		bcr.setCouponBatchId(couponBatchId);
		bcr.setCouponCode(couponRecord.getCouponCode());
		bcr.setCouponTitle(cb.getBatchName());
		bcr.setCouponValue(couponRecord.getCouponVerifyValue());
		bcr.setEffectiveEndDate(effectiveEndDate);
		bcr.setEffectiveStartDate(effectiveStartDate);
		bcr.setEncryption(couponRecord.getEncryption());
		bcr.setId(couponRecord.getId());
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),bcr);
	}
	/**
	 * <p>Title: cardRefund</p>  
	 * <p>Description: 卡券退票</p>   
	 * @param paramBean
	 * @return
	 */
	@Override
	public Results cardRefund(ParamBean paramBean) {
		 // Refunds each code of an order by moving it from CANCEL to FROZEN and writing a
		 // timestamped note with the order number.
		 String couponCode=paramBean.getCouponCode();
		 String orderNo=paramBean.getOrderNo();
		 String[] couponCodes = couponCode.split(",");
		 for (int i=0;i<couponCodes.length;i++) {
			 String code =couponCodes[i];
			 if(code!=null&&!"".equals(code)){
				 Map<String,Object> params = new HashMap<String,Object>();
					// As in cardCancelVerify, the table name comes from the whole comma-joined
					// string, so all codes of the refund are looked up and updated in one table.
					params.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
					params.put("couponCode",code);
					params.put("orderNo", orderNo);
					params.put("status", CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
					// A code counts for refund only if it belongs to this order and is still in
					// CANCEL status.
					CouponRecord couponRecord =couponRecordDao.findByCouponCodeOrderNo(params);
					if(couponRecord==null){
						// Marking the transaction rollback-only undoes updates already made in
						// this call, so a refund of "A,B" where B fails leaves A unchanged as
						// well; TransactionAspectSupport requires an active Spring-managed
						// transaction here.
						TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//前面已冻结的卡券不提交
						return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.desc());
				    }
					String note = "订单为："+orderNo+"的卡券于"+ComUtil.Date2StringHMS(new Date())+"退票！";
					
					//卡券状态更改为冻结状态并记录note
					Map<String,Object> upparams = new HashMap<String,Object>();
					upparams.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
					upparams.put("couponCode", code);
					upparams.put("note",note);
					upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value());
					// The FROZEN status set here is one that cardUseBind later refuses with its
					// own error code.
					couponRecordDao.updateCouponRecordForCinemaRefund(upparams);
			 }
			 
		 }
		 Map rmap = new HashMap<>();		
		 rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		 return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	 /**  
	 * <p>Title: cardDetail</p>  
	 * <p>Description: 卡券详情</p>   
	 * @param paramBean
	 * @return  
	 * @see com.jalsano.couponcard.verify.CardVerify#cardDetail(com.jalsano.couponcard.verify.ParamBean)  
	 */  
	@Override
	public Results cardDetail(ParamBean paramBean) {
		 // Looks up one code and returns its record, its batch and the card type.
		 String couponCode=paramBean.getCouponCode();
		 Map<String,Object> params = new HashMap<String,Object>();
		 params.put("ptableName", UtilTools.handleCouponTableNameFromCouponCode(couponCode));
		 params.put("couponCode",couponCode);
		 CouponRecord couponRecord =couponRecordDao.findByCouponCode(params);
		 if(couponRecord==null){
			// A missing code returns COUPONCARD_NOT_FOUND with a null payload rather than an empty
			// map.
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_FOUND.value(), 
					CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_FOUND.desc(),couponRecord);
	     }
		 CouponBatch couponBatch = couponBatchDao.findById(couponRecord.getCouponBatchId());
		 Map<String,Object> rparams = new HashMap<String,Object>(); 
		 // Callers read these map keys by name, and the first two start with upper-case letters.
		 rparams.put("CouponRecord", couponRecord);
		 rparams.put("CouponBatch", couponBatch);
		 rparams.put("couponType", CouponCardTools.justCardType(couponCode));
		 return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rparams);
	}

	/**
	 * @Title: verifyCouponRuleHallByCinemaHallNo 
	 * @Description: 根据影城ID和影厅编号去查询是否符合优惠券使用规则的影厅
	 * @param @param couponRuleId
	 * @param @param cinemaId
	 * @param @param hallNo
	 * @param @return
	 * @return Results
	 * @throws
	 */
	@SuppressWarnings("unused")
	private Results verifyCouponRuleHallByCinemaHallNo(Long couponRuleId, Long cinemaId, String hallNo) {
		// Checks a hall number against the hall rows of a rule for one cinema. No rows for that
		// cinema means no hall restriction and the normal result.
		Results results =new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		Map<String,Object> params = new HashMap<>();
		params.put("couponRuleId", couponRuleId);
		params.put("cinemaId", cinemaId);
		List<CouponRuleHall> list =couponRuleHallDao.queryCouponRuleHallByCinemaId(params);
    	if(list==null||list.size()==0){
    		return results;
    	}
    	// Any one row listing the hall is enough; e.g. rows "1,2" and "5" with hallNo "5" pass on
    	// the second row, while hallNo "3" matches none and returns the not-matched error.
    	for (CouponRuleHall hall : list) {
    		//影厅配置 “，”分隔
			List<String> chlist = Arrays.asList(hall.getCinemaHallNo().split(","));
			if(chlist.contains(hallNo)){
				return results;
			}
		}
    	 return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(), CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc()); 
		
	}
	
	/**
	 * @Title: couponRuleDatetime 
	 * @Description: 时间段规则判定
	 * @param @param couponRuleId
	 * @param @param cinemaStartDateTime
	 * @param @return
	 * @return Results
	 * @throws
	 */
	public Results couponRuleDatetime(Long couponRuleId,Date cinemaStartDateTime){
		// Checks a showing's start time against a rule's time slots. A rule without slots passes;
		// otherwise at least one slot must contain the start time.
		Results results =new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		//验证是否在可使用时间之内
		List<CouponRuleDatetime> rlist =  couponRuleDatetimeDao.findByConponRuleId(couponRuleId);
		if(rlist==null || rlist.size()<=0){
			return results;
		}	
		boolean isInDateTime =false;
		// Only WEEK_DAY and DATE slots can match; a slot with a null or other type is ignored, so
		// a rule with only such slots always fails.
		for (CouponRuleDatetime rd : rlist) {
			if(rd.getType()!=null && rd.getType().intValue() ==CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value() ){
				List<String> wlist =  Arrays.asList(rd.getWeekDay().split(","));
				Calendar cale = Calendar.getInstance();
		        cale.setTime(cinemaStartDateTime);
		        // Calendar numbers Sunday as 1 to Saturday as 7; subtracting one and turning 0
		        // into 7 gives Monday 1 to Sunday 7, e.g. a Sunday show yields 1, then 0, then 7.
		        int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
		        if(weekIndex==0) weekIndex=7;
		        if(wlist.contains(String.valueOf(weekIndex))){
		        	//以放映日期加上规则的起止时间得到判定区间
		        	Date startDate =ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime)+" "+ComUtil.Date2TimeString(rd.getStartTime()));
		        	Date endDate =ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime)+" "+ComUtil.Date2TimeString(rd.getEndTime()));
		        	if(isInEffectiveDayTime(startDate, endDate, cinemaStartDateTime)){
		        		isInDateTime=true;
		        		break;
		        	}
		        }					
			}else if(rd.getType()!=null && rd.getType().intValue() ==CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.DATE.value()){
				//以规则的起止日期加上起止时间得到判定区间
	        	Date startDate =ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay())+" "+ComUtil.Date2TimeString(rd.getStartTime()));
	        	Date endDate =ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay())+" "+ComUtil.Date2TimeString(rd.getEndTime()));
	        	if(isInEffectiveDayTime(startDate, endDate, cinemaStartDateTime)){
	        		isInDateTime=true;
	        		break;
	        	}
			}
		}
		// Reached with isInDateTime false only when slots exist and none contained the start time.
		if(!isInDateTime)
			results =new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_CODE_DATATIME_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.COUPON_CODE_DATATIME_ERROR.desc());
		return results;
	}
	
	/**
	 * @Title: isInEffectiveDayTime 
	 * @Description: 判断是否在指定的时间区间
	 * @param @param cardStartDateTime
	 * @param @param cardeEdDateTime
	 * @param @param cinemaStartDateTime
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	private boolean isInEffectiveDayTime(Date cardStartDateTime,Date cardeEdDateTime,Date cinemaStartDateTime){
		  // Both ends are inclusive: a slot ending at 18:00 accepts a show starting at exactly
		  // 18:00, since compareTo returns 0 there.
		  int cardStartDateTimeLessThanEqualCinemaStartDateTime=cardStartDateTime.compareTo(cinemaStartDateTime);
		  int cinemaStartDateTimeLessThanEqualCardeEdDateTime=cinemaStartDateTime.compareTo(cardeEdDateTime);
		  if(!(cardStartDateTimeLessThanEqualCinemaStartDateTime<=0 && cinemaStartDateTimeLessThanEqualCardeEdDateTime<=0))
		      return false;
		  return true;
	}

	/**
	 * Accepts only ASCII letters, digits and underscores; an empty suffix has no characters to
	 * reject and passes.
	 */
	private static boolean isTableNameSuffix(String suffix){
		for (int i = 0; i < suffix.length(); i++) {
			char c = suffix.charAt(i);
			if(!((c>='0'&&c<='9')||(c>='a'&&c<='z')||(c>='A'&&c<='Z')||c=='_'))
				return false;
		}
		return true;
	}
	

	
}
