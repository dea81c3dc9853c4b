/*
 * Checks and changes the state of exchange-coupon records for cinema screenings. It binds an
 * activated coupon to a user, checks whether one or more comma-separated codes can pay for a
 * screening, records their use against an order, reverses that use on refund and returns coupon
 * details. Record tables are named by a fixed prefix plus the characters at indexes 1 and 2 of a
 * coupon code, except in cardBind, which takes the table from the coupon batch. cardRule drives
 * validation: it checks the code format, fetches the screening through HttpClientRequest.shedule,
 * requires every code to share one batch, then runs validateCouponCard on each code and sums the
 * values it collects. cardCancelVerify runs cardRule before writing the screening data and the
 * CANCEL status onto each record. cardRefund accepts only records in that CANCEL status for the
 * same order, and relies on the class-level @Transactional to roll back the whole call when one
 * code fails.
 */
package com.jalsano.couponcard.verify.impl;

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
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardConstants.COUPONCARD_ACTIVITY_STATUS;
import com.jalsano.couponcard.utils.CouponCardConstants.COUPONCARD_UTIME_TYPE;
import com.jalsano.couponcard.utils.CouponCardConstants.COUPON_CARD_STATUS;
import com.jalsano.couponcard.utils.CouponCardConstants.COUPON_CARD_TYPE;
import com.jalsano.couponcard.utils.CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE;
import com.jalsano.couponcard.utils.CouponCardConstants.TABLE_PREFIX;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.pojo.BindCouponRecord;

import core.utils.ComUtil;
import core.utils.PropertiesUtil;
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

/** 兑换券券核销服务 */
@Service("couponVerifyService")
@Transactional
public class CouponVerifyService implements CardVerify {
	private static Logger logger = LoggerFactory
			.getLogger(CouponVerifyService.class);

	/**
	 * Every call made here to this mapper passes a map with a ptableName entry that names the
	 * record table to use.
	 */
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
	/** 卡券使用绑定 */
	@Override
	public Results cardUseBind(ParamBean paramBean) {
		String couponCode = paramBean.getCouponCode();
		// The characters at indexes 1 and 2 of the code choose the record table, so a code such as
		// X07123 gives the suffix 07. A code shorter than three characters makes substring throw
		// StringIndexOutOfBoundsException, and no format check runs before this line.
		String ptableName = TABLE_PREFIX.COUPON_RECORD_.value()
				+ couponCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("couponCode", couponCode);
		CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
		if (couponRecord == null) {
			return new Results(API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
					API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		} else {
			// The status decides the outcome. USED, CANCEL and FROZEN each return their own error.
			// Only ACTIVATE is moved to USED. Any other value falls through to the generic bind
			// error below.
			if (couponRecord.getStatus().intValue() == COUPON_CARD_STATUS.USED
					.value()) {
				return new Results(API_RETURN_STATUS.COUPONCARD_USED_BIND
						.value(),
						API_RETURN_STATUS.COUPONCARD_USED_BIND.desc());
			} else if(couponRecord.getStatus().intValue() == COUPON_CARD_STATUS.CANCEL.value()){
				return new Results(
						API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_CANCELED
								.value(),
						API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_CANCELED
								.desc());
			} else if(couponRecord.getStatus().intValue() == COUPON_CARD_STATUS.FROZEN.value()){
				return new Results(
						API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_FROZEN
								.value(),
						API_RETURN_STATUS.COUPONCARD_USED_BIND_ERROR_FROZEN
								.desc());
			} else  if (couponRecord.getStatus().intValue() == COUPON_CARD_STATUS.ACTIVATE
					.value()) {
				Map<String, Object> upparams = new HashMap<String, Object>();
				upparams.put("ptableName", ptableName);
				upparams.put("status", COUPON_CARD_STATUS.USED.value());
				upparams.put("id", couponRecord.getId());
				// The update finds the record by its id in the same table the lookup used.
				couponRecordDao.couponInvalidById(upparams);
				return new Results(API_RETURN_STATUS.NORMAL.value(),
						API_RETURN_STATUS.NORMAL.desc());
			}
			return new Results(API_RETURN_STATUS.COUPONCARD_USE_BIND_ERROR
					.value(), API_RETURN_STATUS.COUPONCARD_USE_BIND_ERROR
					.desc());
		}
	}

	/** 根据产品计划编号、渠道编码、卡号来判断卡券规则是否能兑换 */
	@Override
	public Results cardRule(ParamBean paramBean) {
		String planId = paramBean.getPlanId();
		String channelId = paramBean.getChannelId();
		String couponCode = paramBean.getCouponCode();
		Integer orderNumber = paramBean.getOrderNumber();
		//验证自同一订单内超过最大支持数
		if(CouponCardTools.verifyOrderMaxCouponNumber(couponCode, orderNumber)){
			return new Results(API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(),
					API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
		}
		//验证双券卡号
		if(!CouponCardTools.validateDoubleCouponCardCode(couponCode)){
			return new Results(API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.value(),
					API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.desc());
		}
		//验证卡号
		if(!CouponCardTools.validateCouponCardCode(couponCode)){
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}
		// The screening comes from a remote schedule call. A null reply stops here, before any
		// database read.
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId, channelId);
		if (sheduleInfo == null) {
			return new Results(API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),
					API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}

		// All codes must exist and belong to one batch before any per-code rule is checked.
		Results scResults = validateSameCouponBatchRule(couponCode);
		if(!scResults.getStatus().equals(CouponCardConstants.NORMAL)){
			return scResults;
		}
		// validateCouponCard adds the verify value of each code that passes. A failure returns at
		// once, so the list is summed only when every non-empty code has passed.
		List<Float> couponValueLists = new ArrayList<Float>();
		String[] couponCodes = couponCode.split(",");
		for (int i = 0; i < couponCodes.length; i++) {
			// Empty entries between commas are skipped rather than validated.
			if (couponCodes[i] == null || "".equals(couponCodes[i])) {
				continue;
			} else {
				Results results = validateCouponCard(couponCodes[i], channelId, sheduleInfo, couponValueLists);
				if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
					return results;
				} 
			}
		}
		// The values are added as floats: codes worth 30.0 and 25.5 give a couponAmount of 55.5.
		float couponAmount = 0;
		for (Float ca : couponValueLists) {
			couponAmount += ca;
		}
		Map rmap = new HashMap();
		rmap.put("couponAmount", couponAmount);
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), rmap);
	}
	
	/**验证是否是同一个批次券种**/
	private Results validateSameCouponBatchRule(String couponCode){
		// The suffix is cut from the whole string, so it is the first code's characters 1 and 2.
		// Every code is then looked up in that one table.
		String ptableName = TABLE_PREFIX.COUPON_RECORD_.value()
				+ couponCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		List<String> clist = Arrays.asList(couponCode.split(","));
		params.put("list", clist);
		List<CouponRecord> crlist  = couponRecordDao.findByCouponCodes(params);
		// If the number of records found differs from the number of codes sent, for example one
		// unknown code among three, the result is the not-exists error.
		if(crlist==null||crlist.size()!=clist.size()){
			return new Results(API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
					API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		}
		Long couponBatchId = null;
		for(CouponRecord couponRecord:crlist){
			// The first record sets the batch id. Any later record with a different batch id
			// returns MULTI_BATCH_COUPON, so batches 8, 8, 9 fail on the third record.
			if(couponBatchId==null){
				couponBatchId =  couponRecord.getCouponBatchId();
			}
			if(couponBatchId.longValue()==couponRecord.getCouponBatchId().longValue()){
				couponBatchId =  couponRecord.getCouponBatchId();
			} else {
				return new Results(API_RETURN_STATUS.MULTI_BATCH_COUPON.value(),
						API_RETURN_STATUS.MULTI_BATCH_COUPON.desc());
			}
		}
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc());
	}
	
	/** 验证卡是否可兑换 */
	private Results validateCouponCard(String couponCode, String channelId,
			SheduleInfo sheduleInfo, List<Float> couponValueLists) {

		String ptableName = TABLE_PREFIX.COUPON_RECORD_.value()
				+ couponCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("couponCode", couponCode);
		CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
		if (couponRecord == null) {
			return new Results(API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
					API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		}
		// 限制卡类型为影院或双券类型
		CouponRule couponRule = couponRuleDao.findByBatchId(couponRecord
				.getCouponBatchId());
		// A rule with a null type passes. Otherwise only the CINEMA and DOUBLE types can be
		// exchanged for a screening.
		if (couponRule.getType() != null
				&& couponRule.getType() != COUPON_CARD_TYPE.CINEMA
						.value() && couponRule.getType() != COUPON_CARD_TYPE.DOUBLE
						.value()) {
			return new Results(
					API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_CINEMA.value(),
					API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_CINEMA.desc());
		}
		// Only USED and ACTIVATE records pass; the empty branch is the path that accepts them.
		// Every other status returns CARD_CODE_STATUS_ERROR.
		if (couponRecord.getStatus().equals(
				COUPON_CARD_STATUS.USED.value())
				|| couponRecord.getStatus().equals(
						COUPON_CARD_STATUS.ACTIVATE.value())) {
		} else {
			return new Results(API_RETURN_STATUS.CARD_CODE_STATUS_ERROR
					.value(), API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.desc());
		}
		// 判断券卡的有效时间
		boolean isInDay = ComUtil.validateInDayDuring(
				couponRecord.getEffectiveStartDate(),
				couponRecord.getEffectiveEndDate());
		// Validity is judged against the record's own effective start and end dates through
		// ComUtil.validateInDayDuring.
		if (!isInDay) {
			return new Results(API_RETURN_STATUS.CARD_CODE_EXPIRED.value(),
					API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
		}
		// The schedule's start-time string is parsed into the instant that the rule's exchange
		// time windows are tested against.
		Date cinemaStartDateTime = ComUtil.String2Time(sheduleInfo.getData()
				.getStarttime());
		//判断影片时间是否在可兑换时间上
		Results results = couponRuleDatetime(couponRule.getId(),cinemaStartDateTime);
		if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
			return results;
		}
		String cinemaIds = couponRule.getCinemaIds();
		// An empty string, or RULE_ALL in any letter case, means no cinema limit. Otherwise the
		// schedule's cinema id, turned into a string, must equal one entry exactly, so 101,205
		// admits cinema 205.
		if (!"".equals(cinemaIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(cinemaIds)) {
			List<String> list = Arrays.asList(cinemaIds.split(","));
			if (!list.contains(String.valueOf(sheduleInfo.getData()
					.getCinemaId()))) {
				return new Results(
						API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.value(),
						API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.desc());
			}
		}
		//验证兑换券影厅号
		Results challresults = verifyCouponRuleHallByCinemaHallNo(couponRule.getId(),sheduleInfo.getData().getCinemaId(),sheduleInfo.getData().getHallNo());
		// The hall check runs after the cinema filter, so a hall error is reported only for a
		// cinema the rule allows.
		if(!challresults.getStatus().equals(CouponCardConstants.NORMAL)){
			return challresults;
		}
		String movieIds = couponRule.getMovieIds();
		// Movie ids follow the same empty-or-RULE_ALL rule. The schedule's movie id is compared as
		// the string it was received as.
		if (!"".equals(movieIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(movieIds)) {
			List<String> list = Arrays.asList(movieIds.split(","));
			if (!list.contains(sheduleInfo.getData().getMovieId())) {
				return new Results(
						API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.value(),
						API_RETURN_STATUS.CARD_CODE_MOVIE_NOTMATCHED.desc());
			}
		}
		
		String channelIds = couponRule.getChannelIds();
		// Channels use the same rule, compared against the channelId the caller sent.
		if (!"".equals(channelIds) && !CouponCardConstants.RULE_ALL.equalsIgnoreCase(channelIds)) {
			List<String> list = Arrays.asList(channelIds.split(","));
			if (!list.contains(channelId)) {
				return new Results(
						API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.value(),
						API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.desc());
			}
		}
		// 放映类型判断
		String screenType = couponRule.getScreenType().toLowerCase();
		// Screen types are compared in lower case on both sides, so 3D matches 3d. Only an empty
		// rule string removes the limit; RULE_ALL gets no special handling here.
		if (!"".equals(screenType)) {
			List<String> list = Arrays.asList(screenType.split(","));
			if (!list.contains(sheduleInfo.getData().getScreenType().toLowerCase())) {
				return new Results(
						API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED
								.value(),
						API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED
								.desc());
			}
		}
		// This line is reached only after every check has passed, so cardRule sums the values of
		// valid codes only.
		couponValueLists.add(couponRecord.getCouponVerifyValue());
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc());
	}

	/** 根据产品计划编号、渠道编码、卡号来取消卡券使用，status状态改为已取消 */
	@Override
	public Results cardCancelVerify(ParamBean paramBean) {
		String planId = paramBean.getPlanId();
		String channelId = paramBean.getChannelId();
		String couponCode = paramBean.getCouponCode();
		String orderNo = paramBean.getOrderNo();
		// cardRule runs every validation first, so nothing is written unless all codes pass. Its
		// amount data is discarded here.
		Results results = cardRule(paramBean);
		if (!results.getStatus().equals(CouponCardConstants.NORMAL)) {
			return results;
		}
		// The schedule is fetched a second time to supply the data written onto each record below.
		SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId, channelId);
		if (sheduleInfo == null) {
			return new Results(API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),
					API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
		}
		Data data = sheduleInfo.getData();
		String[] couponCodes = couponCode.split(",");
		for (int i = 0; i < couponCodes.length; i++) {
			String code = couponCodes[i];
			if (code == null || "".equals(code)) {
				continue;
			}
			String ptableName = TABLE_PREFIX.COUPON_RECORD_.value()
					+ code.substring(1, 3);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ptableName", ptableName);
			params.put("couponCode", code);
			// Each code is looked up in the table named by its own characters 1 and 2.
			CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
			couponRecord.setCinemaId(data.getCinemaId());
			couponRecord.setCinemaName(data.getCinemaName());
			// Long.valueOf needs numeric movie and channel ids. A non-numeric value throws
			// NumberFormatException, and under the class transaction that rolls back the records
			// already updated in this loop.
			couponRecord.setMovieId(Long.valueOf(data.getMovieId()));
			couponRecord.setMovieName(data.getMovieName());
			couponRecord.setOrderNo(orderNo);
			couponRecord.setScreenType(data.getScreenType());
			couponRecord.setScreenTime(ComUtil.String2Time(data.getStarttime()));
			couponRecord.setVerifyTime(new Date());
			// The whole schedule reply is stored as JSON next to the fields taken from it.
			couponRecord.setScheduleApiText(new JacksonUtil().getJson(sheduleInfo));
			// CANCEL is the status that cardRefund later searches for, together with this order
			// number.
			couponRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.CANCEL
					.value());
			couponRecord.setChannelId(Long.valueOf(channelId));
			couponRecord.setChannelName(CouponCardTools.getChannelName(channelId));
			Map<String, Object> upparams = new HashMap<String, Object>();
			upparams.put("ptableName", ptableName);
			upparams.put("couponRecord", couponRecord);
			couponRecordDao.update(upparams);
		}
		Map rmap = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(),rmap);
	}

	/** 按活动从对应批次中取一张已激活的卡券绑定给用户 */
	@Override
	public Results cardBind(ParamBean paramBean) {
		CouponcardActivity couponcardActivity = couponcardActivityService
				.findById(paramBean.getActivityId());
		if (couponcardActivity == null) {
			return new Results(
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_EXISTS.value(),
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_EXISTS.desc());
		}
		// Binding is allowed only for an activity in START status whose activity window contains
		// the current time.
		if (couponcardActivity.getStatus().intValue() != COUPONCARD_ACTIVITY_STATUS.START
				.value()) {
			return new Results(
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_START.value(),
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_NOT_START.desc());
		}
		// 校验是否在活动期间内
		boolean isInActivityDate = ComUtil.validateInDayDuring(
				couponcardActivity.getActivityTimeStart(),
				couponcardActivity.getActivityTimeEnd());
		if (!isInActivityDate) {
			return new Results(
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_EXPIRED.value(),
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_EXPIRED.desc());
		}
		Date effectiveStartDate, effectiveEndDate;
		int couponcardUtimeType = couponcardActivity.getCouponcardUtimeType();
		effectiveStartDate = couponcardActivity.getCouponcardUtimeStart();
		effectiveEndDate = couponcardActivity.getCouponcardUtimeEnd();
		// DAY_PERIOD replaces the fixed validity dates: the start is now, and the end comes from
		// ComUtil.Date2Days applied to now and couponcardUtimeDay. Other types keep the activity's
		// configured start and end dates.
		if (couponcardUtimeType == COUPONCARD_UTIME_TYPE.DAY_PERIOD.value()) {
			int couponcardUtimeDay = couponcardActivity.getCouponcardUtimeDay();
			effectiveStartDate = new Date();
			effectiveEndDate = ComUtil.Date2Days(effectiveStartDate,
					couponcardUtimeDay);
		}
		// This null check covers both cases, so a fixed-date activity with unset dates is rejected
		// here.
		if (effectiveStartDate == null || effectiveEndDate == null) {
			return new Results(
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_CONFIG_DATETIME_ERROR
							.value(),
					API_RETURN_STATUS.COUPONCARD_ACTIVITY_CONFIG_DATETIME_ERROR
							.desc());
		}
		Long couponBatchId = couponcardActivity.getCouponBatchId();
		CouponBatch cb = couponBatchDao.findById(couponBatchId);
		// The table name comes from the batch's couponRecordTable field, not from a code's
		// characters.
		String ptableName = cb.getCouponRecordTable();
		Map<String, Object> searchParams = new HashMap<String, Object>();
		searchParams.put("ptableName", ptableName);
		searchParams.put("status", COUPON_CARD_STATUS.ACTIVATE.value());
		searchParams.put("couponBatchId", couponcardActivity.getCouponBatchId());
		// findByStatus looks for an ACTIVATE record of this batch. When none is left, the result
		// is CARD_CODE_NOT_USED.
		CouponRecord cr = couponRecordDao.findByStatus(searchParams);
		if (cr == null) {
			return new Results(API_RETURN_STATUS.CARD_CODE_NOT_USED.value(),
					API_RETURN_STATUS.CARD_CODE_NOT_USED.desc());
		}
		// 用户绑卡时设置卡面值
		CouponRule crule = couponRuleDao.findByBatchId(couponBatchId);
		// The face value and the verify value both take the rule's couponValue at bind time. The
		// record moves to USED, the status that cardUseBind reports as already bound.
		cr.setCouponValue(crule.getCouponValue());
		cr.setCouponVerifyValue(crule.getCouponValue());
		cr.setEffectiveEndDate(effectiveEndDate);
		cr.setEffectiveStartDate(effectiveStartDate);
		cr.setStatus(COUPON_CARD_STATUS.USED.value());
		cr.setBindTime(new Date());
		Map<String, Object> upparams = new HashMap<String, Object>();
		upparams.put("ptableName", ptableName);
		upparams.put("couponRecord", cr);
		couponRecordDao.update(upparams);

		// The reply carries the batch name as the title, plus the record's encryption field and
		// id.
		BindCouponRecord bcr = new BindCouponRecord();
		bcr.setCouponBatchId(couponBatchId);
		bcr.setCouponCode(cr.getCouponCode());
		bcr.setCouponTitle(cb.getBatchName());
		bcr.setCouponValue(cr.getCouponVerifyValue());
		bcr.setEffectiveEndDate(effectiveEndDate);
		bcr.setEffectiveStartDate(effectiveStartDate);
		bcr.setEncryption(cr.getEncryption());
		bcr.setId(cr.getId());
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), bcr);
	}
	/**
	 * 兑换券退款，如果是自助机器去使用的退款，状态改时改为已激活状态
	 */
	@Override
	public Results cardRefund(ParamBean paramBean) {
		String couponCode = paramBean.getCouponCode();
		String orderNo = paramBean.getOrderNo();
		// The format check covers the whole comma-separated string before any record is read.
		if (!CouponCardTools.validateCouponCardCode(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}
		String[] couponCodes = couponCode.split(",");
		for (int i = 0; i < couponCodes.length; i++) {
			String code = couponCodes[i];
			if (code == null || "".equals(code)) {
				continue;
			}
			String ptableName = TABLE_PREFIX.COUPON_RECORD_.value()
					+ code.substring(1, 3);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ptableName", ptableName);
			params.put("couponCode", code);
			params.put("orderNo", orderNo);
			// A code can be refunded only when its record has this code, this order number and the
			// CANCEL status written by cardCancelVerify.
			params.put("status", COUPON_CARD_STATUS.CANCEL.value());
			CouponRecord couponRecord = couponRecordDao
					.findByCouponCodeOrderNo(params);
			if (couponRecord == null) {
				// Earlier codes in this loop may already be updated. Marking the transaction
				// rollback-only undoes those updates while still returning an error result instead
				// of throwing. This works only when the call runs inside the class-level Spring
				// transaction.
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();// 前面已退的券一并撤回
				return new Results(
						API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.value(),
						API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.desc());
			}
			// The note records the order number and the time of the refund.
			String note = "订单为：" + orderNo + "的卡券于"
					+ ComUtil.Date2StringHMS(new Date()) + "退票！";
			Map<String, Object> upparams = new HashMap<String, Object>();
			upparams.put("ptableName", ptableName);
			upparams.put("couponCode", code);
			upparams.put("note", note);
			// The property is read for each code. When it is missing, every refunded record
			// returns to USED.
			String self_machine_channel_id =  PropertiesUtil.getPropByKey("self_machine_channel_id");
			// Records used through the self-service channel return to ACTIVATE and all others
			// return to USED. For example, property 9 with record channel 9 gives ACTIVATE.
			if(couponRecord.getChannelId()!=null&&self_machine_channel_id!=null
					&&self_machine_channel_id.equals(String.valueOf(couponRecord.getChannelId()))){
				upparams.put("status", COUPON_CARD_STATUS.ACTIVATE.value());
			} else {
				upparams.put("status", COUPON_CARD_STATUS.USED.value());
			}
			couponRecordDao.updateCouponRecordForCinemaRefund(upparams);
		}
		Map rmap = new HashMap();
		rmap.put("couponType", CouponCardTools.justCardType(couponCode));
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	
	
	/**
	 * After a format check, returns the record, its batch and the card type for one code. An
	 * unknown code returns COUPONCARD_NOT_FOUND with null data.
	 */
	@Override
	public Results cardDetail(ParamBean paramBean) {
		String couponCode = paramBean.getCouponCode();
		if (!CouponCardTools.validateCouponCardCode(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}
		String ptableName = TABLE_PREFIX.COUPON_RECORD_.value()
				+ couponCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("couponCode", couponCode);
		CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
		if (couponRecord == null) {
			return new Results(API_RETURN_STATUS.COUPONCARD_NOT_FOUND.value(),
					API_RETURN_STATUS.COUPONCARD_NOT_FOUND.desc(), couponRecord);
		}
		CouponBatch couponBatch = couponBatchDao.findById(couponRecord
				.getCouponBatchId());
		Map<String, Object> rparams = new HashMap<String, Object>();
		rparams.put("CouponRecord", couponRecord);
		rparams.put("CouponBatch", couponBatch);
		rparams.put("couponType", CouponCardTools.justCardType(couponCode));
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(),rparams);
	}

	//验证兑换券影厅号
	private Results verifyCouponRuleHallByCinemaHallNo(Long couponRuleId,
			Long cinemaId, String hallNo) {
		// Hall limits are stored per rule and cinema. When this pair has no rows, every hall is
		// allowed.
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("couponRuleId", couponRuleId);
		params.put("cinemaId", cinemaId);
		
		List<CouponRuleHall> list = couponRuleHallDao.queryCouponRuleHallByCinemaId(params);
		if(list==null||list.size()==0){
			return results;
		}
		// The hall passes if any row's comma list contains it exactly; for example, hall 2 passes
		// against 1,2,3.
		for(CouponRuleHall hall:list){
			List<String> chlist = Arrays.asList(hall.getCinemaHallNo().split(","));
			if(chlist.contains(hallNo)){ 
				return results;
			}
			
		}
		return new Results(
				API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(),
				API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc()); 
	}
	
	/**
	 * 判断影片的放映时间是否在兑换券的可兑换时间范围内
	 * @param couponRuleId
	 * @param cinemaStartDateTime
	 * @return
	 */
	public Results couponRuleDatetime(Long couponRuleId,
			Date cinemaStartDateTime){
		// With no time rows there is no time limit. Otherwise at least one row must contain the
		// screening start. Rows with a null or unknown type never match, so a rule made only of
		// such rows rejects every screening.
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
		List<CouponRuleDatetime> rlist = couponRuleDatetimeDao.findByConponRuleId(couponRuleId);
		if(rlist==null||rlist.size()<=0){
			return results;
		}
		boolean isInDateTime = false;
		for(CouponRuleDatetime rd:rlist){
			if(rd.getType()!=null&&rd.getType().intValue()==EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value()){//星期时间
				List<String> wlist = Arrays.asList(rd.getWeekDay().split(","));
				Calendar cale = Calendar.getInstance(); 
				cale.setTime(cinemaStartDateTime);
				// Calendar counts Sunday as 1 through Saturday as 7. Subtracting one and turning 0
				// into 7 gives Monday 1 through Sunday 7. A Sunday screening gives 1-1=0, then 7,
				// which matches a weekDay list such as 6,7.
				int weekIndex = cale.get(Calendar.DAY_OF_WEEK)-1;
				if(weekIndex==0){
					weekIndex = 7;
				}
				if(wlist.contains(String.valueOf(weekIndex))){
					// The window joins the screening's own date with the row's start and end
					// times, so a 10:00-22:00 row tests that day only.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime)+" "+ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime)+" "+ComUtil.Date2TimeString(rd.getEndTime()));
					if(isInEffectiveDayTime(startDate,endDate,cinemaStartDateTime)){
						isInDateTime=true;
						break;
					}
				} else {//不在规则星期内
					continue;
				}
			} else if(rd.getType()!=null&&rd.getType().intValue()==EXCHANGE_RULE_DATETIME_TYPE.DATE.value()){
				// DATE rows run from startDay plus startTime to endDay plus endTime, so one window
				// can span several days.
				Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay())+" "+ComUtil.Date2TimeString(rd.getStartTime()));
				Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay())+" "+ComUtil.Date2TimeString(rd.getEndTime()));
				if(isInEffectiveDayTime(startDate,endDate,cinemaStartDateTime)){
					isInDateTime=true;
					break;
				}
			} else {
				continue;
			}
		}
		if(!isInDateTime){
			results = new Results(API_RETURN_STATUS.COUPON_CODE_DATATIME_ERROR.value(),
					API_RETURN_STATUS.COUPON_CODE_DATATIME_ERROR.desc());
		}
		return results;
	}
	//判断是否在指定的有效的时间内
	private boolean isInEffectiveDayTime(Date cardStartDateTime,
			Date cardeEdDateTime,Date cinemaStartDateTime) {
		// Both ends are inclusive: a screening exactly at the window's start or end passes because
		// compareTo returns 0.
		int cardStartDateTimeLessThanEqualCinemaStartDateTime = cardStartDateTime
				.compareTo(cinemaStartDateTime);
		int cinemaStartDateTimeLessThanEqualCardeEdDateTime = cinemaStartDateTime
				.compareTo(cardeEdDateTime);
		if (cardStartDateTimeLessThanEqualCinemaStartDateTime <= 0
				&& cinemaStartDateTimeLessThanEqualCardeEdDateTime <= 0) {
			return true;
		}

		return false;
	}
}
