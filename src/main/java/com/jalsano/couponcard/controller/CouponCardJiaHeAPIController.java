/*
 * Exposes HTTP endpoints under /couponcard_jiahe_api through which an outside channel looks up a
 * channel record and queries, voids, distributes and counts coupons and exchange codes. Every
 * handler except queryChannel follows one sequence. It reads request parameters plus a channel_id
 * header, rejects a missing or empty required parameter with PARA_ERROR, and delegates to
 * ExternalService. It then records the call through LogService and returns the service's Results.
 * Any exception from the service is turned into SERVER_INTERNAL_ERROR, and a failed log write is
 * caught separately so it never changes the returned result. Early parameter rejections return
 * before the log step, so they leave no log entry.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.externalinterface.domain.CouponChannel;
import com.jalsano.couponcard.externalinterface.service.CouponChannelService;
import com.jalsano.couponcard.externalinterface.service.ExternalService;
import com.jalsano.couponcard.log.service.LogService;
import com.jalsano.couponcard.log.utils.LogConstants.MODULE_TYPE;
import com.jalsano.couponcard.log.utils.LogConstants.OPERATION_TYPE;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;

import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/couponcard_jiahe_api")
public class CouponCardJiaHeAPIController {

	private static Logger logger = LoggerFactory.getLogger(CouponCardJiaHeAPIController.class);

	/**
	 * Performs the actual coupon and exchange-code operations; every handler except queryChannel
	 * calls it inside a try block.
	 */
	@Autowired
	private ExternalService externalService;

	/**
	 * Records each call with a module type, an operation type, the caller's channel id and a
	 * description; only reached after parameter validation passes.
	 */
	@Autowired
	private LogService logService;

	/**
	 * Only queryChannel uses it, to load a channel by numeric id.
	 */
	@Autowired
	private CouponChannelService couponChannelService;

	/**
	 * Returns a plain map rather than Results: errCode 0 with the channel as data when found,
	 * errCode 1 with empty-string data when findById returns null. No log entry is written for
	 * this endpoint.
	 */
	@RequestMapping("/queryChannel")
	@ResponseBody
	public Map getchannelbyid(HttpServletRequest request, HttpServletResponse response) {

		// 渠道id
		String channelid = request.getParameter("channelid");

		// Long.valueOf throws NumberFormatException for a missing or non-numeric channelid such as
		// "abc"; nothing here catches it, so the error leaves the handler instead of producing
		// errCode 1.
		CouponChannel couponChannel = couponChannelService.findById(Long.valueOf(channelid));

		Map rmap = new HashMap();

		if (couponChannel != null) {
			rmap.put("errCode", 0);
			rmap.put("errMsg", "ok");
			rmap.put("data", couponChannel);
		} else {
			// 查询不到该渠道的信息
			rmap.put("errCode", 1);
			rmap.put("errMsg", "没用查询到该渠道信息！");
			rmap.put("data", "");
		}
		return rmap;

	}

	@RequestMapping("/queryCouponCode")
	@ResponseBody
	public Results queryCouponCode(HttpServletRequest request, HttpServletResponse response) {

		String couponCode = request.getParameter("coupon_code");
		// channel_id comes from a header, not a parameter, and is never validated; a null value is
		// passed on to the log call as is.
		String channelId = request.getHeader("channel_id");
		logger.debug("couponCode=" + couponCode);
		logger.debug("channelId=" + channelId);
		// Only coupon_code is required; an empty value returns PARA_ERROR before the service or
		// the log is touched.
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;

		try {

			// Any exception from the service is replaced by SERVER_INTERNAL_ERROR below, so
			// results is non-null when the log step runs.
			results = externalService.queryCouponCode(couponCode);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// Runs whether the service call succeeded or failed, so failed operations are logged too;
		// the last argument is the operation description.
		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.CARD_VOUCHER_QUERY_INTERFACE_OPERATION.value(), channelId, "", "按张查询优惠券的有效期和状态");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		// The JSON rendering goes only to the debug log; the response body is produced by
		// @ResponseBody from the returned results.
		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}


	/**
	 * Same flow as queryCouponCode but keyed by exchange_code, logged under the same query
	 * operation type with its own description.
	 */
	@RequestMapping("/queryExchangeCode")
	@ResponseBody
	public Results queryExchangeCode(HttpServletRequest request, HttpServletResponse response) {

		String exchangeCode = request.getParameter("exchange_code");
		String channelId = request.getHeader("channel_id");
		logger.debug("exchangeCode=" + exchangeCode);
		logger.debug("channelId=" + channelId);

		if (exchangeCode == null || "".equals(exchangeCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;

		try {

			results = externalService.queryExchangeCode(exchangeCode);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());

		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.CARD_VOUCHER_QUERY_INTERFACE_OPERATION.value(), channelId, "", "按张查询兑换码的有效期和状态");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Voids a coupon by code; the call is logged as CARD_VOUCHER_VOID_INTERFACE_OPERATIONS even
	 * when the service threw.
	 */
	@RequestMapping("/couponInvalid")
	@ResponseBody
	public Results couponInvalid(HttpServletRequest request, HttpServletResponse response) {

		String couponCode = request.getParameter("coupon_code");
		String channelId = request.getHeader("channel_id");
		logger.debug("couponCode=" + couponCode);
		logger.debug("channelId=" + channelId);
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {

			results = externalService.couponInvalid(couponCode);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());

		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.CARD_VOUCHER_VOID_INTERFACE_OPERATIONS.value(), channelId, "", "优惠券作废");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Exchange-code counterpart of couponInvalid, sharing its log operation type.
	 */
	@RequestMapping("/exchangeInvalid")
	@ResponseBody
	public Results exchangeInvalid(HttpServletRequest request, HttpServletResponse response) {

		String exchangeCode = request.getParameter("exchange_code");
		String channelId = request.getHeader("channel_id");
		logger.debug("exchangeCode=" + exchangeCode);
		logger.debug("channelId=" + channelId);
		if (exchangeCode == null || "".equals(exchangeCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {

			results = externalService.exchangeInvalid(exchangeCode);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());

		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.CARD_VOUCHER_VOID_INTERFACE_OPERATIONS.value(), channelId, "", "兑换码作废");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Issues amount coupons from one batch; both the batch id and the amount are required.
	 */
	@RequestMapping("/distributeCoupon")
	@ResponseBody
	public Results distributeCoupon(HttpServletRequest request, HttpServletResponse response) {

		String couponBatchId = request.getParameter("coupon_batch_id");
		String amount = request.getParameter("amount");
		String channelId = request.getHeader("channel_id");
		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("amount=" + amount);
		logger.debug("channelId=" + channelId);
		// Only presence is checked here; whether the values are numeric is discovered by the
		// parsing inside the try.
		if (couponBatchId == null || "".equals(couponBatchId) || amount == null || "".equals(amount)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {

			// Parsing sits inside the try, so a bad number becomes SERVER_INTERNAL_ERROR: amount
			// "ten" makes Integer.valueOf throw NumberFormatException, which is caught, and the
			// call is still logged. Zero or negative amounts pass this handler unchecked.
			results = externalService.distributeCoupon(Long.valueOf(couponBatchId), Integer.valueOf(amount));

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());

		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.VOUCHER_INTERFACE_OPERATIONS.value(), channelId, "", "派发优惠券");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Same validation and in-try parsing as distributeCoupon, but keyed by exchange_batch_id.
	 */
	@RequestMapping("/distributeExchange")
	@ResponseBody
	public Results distributeExchange(HttpServletRequest request, HttpServletResponse response) {

		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String amount = request.getParameter("amount");
		String channelId = request.getHeader("channel_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("amount=" + amount);
		logger.debug("channelId=" + channelId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId) || amount == null || "".equals(amount)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;

		try {

			results = externalService.distributeExchange(Long.valueOf(exchangeBatchId), Integer.valueOf(amount));

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.VOUCHER_INTERFACE_OPERATIONS.value(), channelId, "", "派发兑换码");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Counts coupons per state for one batch; like the distribute handlers, the batch id is parsed
	 * inside the try, so a non-numeric id yields SERVER_INTERNAL_ERROR.
	 */
	@RequestMapping("/statisticCoupon")
	@ResponseBody
	public Results statisticCoupon(HttpServletRequest request, HttpServletResponse response) {

		String couponBatchId = request.getParameter("coupon_batch_id");

		String channelId = request.getHeader("channel_id");
		logger.debug("couponBatchId=" + couponBatchId);

		logger.debug("channelId=" + channelId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;

		try {

			results = externalService.statisticCoupon(Long.valueOf(couponBatchId));

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.BATCH_OPERATION_STATUS_QUERY_INTERFACE.value(), channelId, "", "统计优惠券各状态数量");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}


	/**
	 * Exchange-code counterpart of statisticCoupon, logged under the same batch status query
	 * operation type.
	 */
	@RequestMapping("/statisticExchange")
	@ResponseBody
	public Results statisticExchange(HttpServletRequest request, HttpServletResponse response) {

		String exchangeBatchId = request.getParameter("exchange_batch_id");

		String channelId = request.getHeader("channel_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		logger.debug("channelId=" + channelId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;

		try {

			results = externalService.statisticExchange(Long.valueOf(exchangeBatchId));

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());

		}

		try {
			logService.log(MODULE_TYPE.THIRD_PARTY_INTERFACE.value(),
					OPERATION_TYPE.BATCH_OPERATION_STATUS_QUERY_INTERFACE.value(), channelId, "", "统计兑换码各状态数量");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

}
