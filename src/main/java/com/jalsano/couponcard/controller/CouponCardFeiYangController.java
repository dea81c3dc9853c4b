/*
 * Exposes HTTP endpoints under /couponcard_feiyang that read request parameters and headers, check
 * that the required ones are present, and pass the work to services. The card endpoints (useBind,
 * rule, verify, refund, detail) ask CardVerifyContext for a CardVerify chosen from the request and
 * the coupon code, then call one operation on it with a ParamBean; a null verifier yields
 * CODE_OR_CARD_ERROR. Batch endpoints for coupon and exchange codes call CouponService or
 * ExchangeService. The validity, invalidate and activate endpoints then write an audit entry
 * through LogService. Exports take two requests: an export endpoint returns a relative download
 * URL, and the matching down endpoint streams the generated file into the response.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.bubugao.pojo.BubugaoChannel;
import com.jalsano.couponcard.bubugao.service.channel.ChannelService;
import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.log.service.LogService;
import com.jalsano.couponcard.log.utils.LogConstants.MODULE_TYPE;
import com.jalsano.couponcard.log.utils.LogConstants.OPERATION_TYPE;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.CardVerifyContext;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;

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
import org.springside.modules.web.Servlets;

/**
 * 优惠卡功能控制器类
 * 
 */
@Controller
@RequestMapping(value = "/couponcard_feiyang")
public class CouponCardFeiYangController {
	/**
	 * Shared by every handler; it logs the incoming parameters, and most handlers also log the
	 * Results serialized to JSON, at info or debug level depending on the endpoint.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(CouponCardFeiYangController.class);
	/**
	 * Used only by cardBind; the other card endpoints get their verifier per request from
	 * CardVerifyContext instead.
	 */
	@Autowired
	private CouponVerifyService couponVerifyService;
	/**
	 * Backs the coupon batch endpoints: produce, count, search, export, validity and
	 * invalidate/activate.
	 */
	@Autowired
	private CouponService couponService;
	/**
	 * Backs the exchange-code batch endpoints that mirror the coupon ones.
	 */
	@Autowired
	private ExchangeService exchangeService;
	/**
	 * Writes the audit entries that follow each validity, invalidate and activate call.
	 */
	@Autowired
	private LogService logService;

	/**
	 * 通过channelid取得渠道信息
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/getchannelbyid")
	@ResponseBody
	public Map getchannelbyid(HttpServletRequest request,
			HttpServletResponse response) {
		// channelid is required in practice: a missing or non-numeric value makes Long.valueOf
		// throw NumberFormatException, and this method does not catch it.
		String channelid = request.getParameter("channelid");
		// The channel comes from a static method on ChannelService, not from an injected bean.
		// Whatever it returns, including null, is placed under data unchanged.
		BubugaoChannel bubugaoChannel = ChannelService.getchannelbyid(Long
				.valueOf(channelid));
		// Answers with a plain map rather than Results, always with errCode 0 and errMsg ok, even
		// when no channel was found.
		Map rmap = new HashMap();
		rmap.put("errCode", 0);
		rmap.put("errMsg", "ok");
		rmap.put("data", bubugaoChannel);

		return rmap;
	}

	/**
	 * 查询所有的
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/getchannels")
	@ResponseBody
	public Map getchannels(HttpServletRequest request,
			HttpServletResponse response) {
		// Uses the same errCode/errMsg/data envelope as getchannelbyid, with the full list from
		// ChannelService under data.
		Map rmap = new HashMap();
		rmap.put("errCode", 0);
		rmap.put("errMsg", "ok");
		rmap.put("data", ChannelService.getchannels());

		return rmap;
	}

	/**
	 * 卡绑定权益
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/useBind")
	@ResponseBody
	public Results useBind(HttpServletRequest request,
			HttpServletResponse response) {

		// Only coupon_code is needed. It must be non-empty, or the result is PARA_ERROR. It must
		// also pass the legitimacy check, or the result is CARD_ERROR. A code that fails either
		// check never reaches CardVerifyContext.
		String couponCode = request.getParameter("coupon_code");

		logger.info("couponCode=" + couponCode);
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// A malformed code gets CARD_ERROR, which is distinct from the PARA_ERROR returned for a
		// missing one, so a caller can tell the two apart.
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}

		// Built with the code alone; the bean's other fields are left to that constructor.
		ParamBean paramBean = new ParamBean(couponCode);
		Results results = null;
		try {
			// The verifier is chosen from both the request and the code. A null return means
			// nothing matched, and it is reported as CODE_OR_CARD_ERROR rather than as an
			// exception.
			CardVerify cardVerify = CardVerifyContext
					.couponCardFeiYangVerifyCommandContext(request, couponCode);

			if (cardVerify != null) {
				results = cardVerify.cardUseBind(paramBean);
			} else {
				results = new Results(
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			// Any exception from the lookup or from cardUseBind is turned into
			// SERVER_INTERNAL_ERROR, so the caller still gets a Results body. Only toString() of
			// the exception goes to the logger; the stack trace goes to standard error.
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		return results;

	}

	/**
	 * 券码调用接口
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/rule")
	@ResponseBody
	public Results rule(HttpServletRequest request, HttpServletResponse response) {

		// channel_id is read from a request header, while the other three values come from request
		// parameters.
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNumber = request.getParameter("order_number");

		logger.info("planId=" + planId);
		logger.info("channelId=" + channelId);
		logger.info("couponCode=" + couponCode);
		logger.info("orderNumber=" + orderNumber);
		// All four values must be non-empty; any missing one returns PARA_ERROR before the code
		// itself is checked.
		if (planId == null || "".equals(planId) || channelId == null
				|| "".equals(channelId) || orderNumber == null
				|| "".equals(orderNumber) || couponCode == null
				|| "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}

		// order_number must parse as an int. Integer.valueOf runs before the try block, so a value
		// such as "3a" throws NumberFormatException out of the method instead of producing a
		// Results.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode,
				Integer.valueOf(orderNumber));

		Results results = null;
		try {
			// Same verifier lookup as useBind. The rule operation gets plan, channel, code and
			// order count together.
			CardVerify cardVerify = CardVerifyContext
					.couponCardFeiYangVerifyCommandContext(request, couponCode);
			if (cardVerify != null) {
				results = cardVerify.cardRule(paramBean);
			} else {
				results = new Results(
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// The final Results is logged as JSON whether it came from the verifier, the null-verifier
		// branch or the catch block.
		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 优惠券核销接口
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/verify")
	@ResponseBody
	public Results verify(HttpServletRequest request, HttpServletResponse response) {

		// Needs both order_no, kept as a string, and order_number, parsed to an int; channel_id
		// again comes from a header.
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		String orderNumber = request.getParameter("order_number");

		logger.info("planId=" + planId);
		logger.info("channelId=" + channelId);
		logger.info("couponCode=" + couponCode);
		logger.info("orderNo=" + orderNo);
		logger.info("orderNumber=" + orderNumber);
		// All five values must be non-empty, or the result is PARA_ERROR.
		if (planId == null || "".equals(planId) || channelId == null
				|| "".equals(channelId) || orderNo == null
				|| "".equals(orderNo) || orderNumber == null
				|| "".equals(orderNumber) || couponCode == null
				|| "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}

		// As in rule, the int parse happens outside the try, so a non-numeric order_number escapes
		// as NumberFormatException.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode,
				orderNo, Integer.valueOf(orderNumber));

		Results results = null;
		try {
			CardVerify cardVerify = CardVerifyContext
					.couponCardFeiYangVerifyCommandContext(request, couponCode);
			if (cardVerify != null) {
				// The operation this endpoint performs on the verifier is cardCancelVerify.
				results = cardVerify.cardCancelVerify(paramBean);
			} else {
				results = new Results(
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Refunds a coupon code against an order: coupon_code and order_no are both required, and the
	 * code must pass the legitimacy check.
	 */
	@RequestMapping("/refund")
	@ResponseBody
	public Results cardRefund(HttpServletRequest request,
			HttpServletResponse response) {
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		logger.info("couponCode=" + couponCode);
		logger.info("orderNo=" + orderNo);
		if (orderNo == null || "".equals(orderNo) || couponCode == null
				|| "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}

		// This bean carries the code and the order_no string, with no plan, channel or order
		// count.
		ParamBean paramBean = new ParamBean(couponCode, orderNo);
		Results results = null;
		// Unlike useBind, rule and verify, the lookup and the cardRefund call are not in a
		// try/catch. An exception here leaves the method instead of becoming
		// SERVER_INTERNAL_ERROR.
		CardVerify cardVerify = CardVerifyContext
				.couponCardFeiYangVerifyCommandContext(request, couponCode);

		if (cardVerify != null) {
			results = cardVerify.cardRefund(paramBean);
		} else {
			results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
					API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Binds by activity_id alone, with no coupon code, so there is no legitimacy check and no
	 * CardVerifyContext lookup. The work goes straight to the injected CouponVerifyService.
	 */
	@RequestMapping("/bind")
	@ResponseBody
	public Results cardBind(HttpServletRequest request,
			HttpServletResponse response) {

		String activityId = request.getParameter("activity_id");
		logger.info("activityId=" + activityId);
		if (activityId == null || "".equals(activityId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// activity_id must parse as a long; a non-numeric value throws NumberFormatException out
		// of the method, because nothing here catches it.
		ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
		Results results = couponVerifyService.cardBind(paramBean);
		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Returns details for one coupon code after the same presence and legitimacy checks as
	 * useBind. The verifier call is not wrapped in a try/catch.
	 */
	@RequestMapping("/detail")
	@ResponseBody
	public Results cardDetail(HttpServletRequest request,
			HttpServletResponse response) {
		String couponCode = request.getParameter("coupon_code");
		logger.info("couponCode=" + couponCode);
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}

		ParamBean paramBean = new ParamBean(couponCode);
		Results results = null;
		// With no catch around this lookup, an exception propagates to the caller rather than
		// being mapped to SERVER_INTERNAL_ERROR.
		CardVerify cardVerify = CardVerifyContext
				.couponCardFeiYangVerifyCommandContext(request, couponCode);
		if (cardVerify != null) {
			results = cardVerify.cardDetail(paramBean);
		} else {
			results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
					API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 导出优惠券
	 * 
	 * @param request
	 * @param response
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/downCoupon")
	public void downCoupon(HttpServletRequest request,
			HttpServletResponse response) {
		// Second step of the coupon export: /exportCoupon hands the client
		// "downCoupon?couponBatchId=<id>", and following that link ends here.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.info("couponBatchId=" + couponBatchId);
		// With no batch id, the method only logs and returns. It writes nothing to the response,
		// because there is no Results body to fill in a void handler.
		if (couponBatchId == null || "".equals(couponBatchId)) {
			logger.error("参数传递错误");
			return;
		}
		// exportBatchCoupon generates the file. Its data must be a Map holding a String under
		// filePath. Non-Map data fails the cast with ClassCastException, and null data makes
		// map.get throw NullPointerException.
		Results results = couponService.exportBatchCoupon(Long
				.valueOf(couponBatchId));

		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");
		logger.info(new JacksonUtil().getJson(results));
		// Copies the file at filePath into the HTTP response, which is why this handler returns
		// void and has no @ResponseBody.
		CouponCardTools.downloadCouponFromFile(filePath, response);

	}

	/**
	 * 导出追加优惠券号码
	 * 
	 * @param request
	 * @param response
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/downAddCoupon")
	public void downAddCoupon(HttpServletRequest request,
			HttpServletResponse response) {
		// Download step for appended coupon codes. It is reached through the URL built by
		// /exportAddCoupon and calls exportAddBatchCoupon instead of exportBatchCoupon, with
		// otherwise the same flow as downCoupon.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.info("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			logger.error("参数传递错误");
			return;
		}
		Results results = couponService.exportAddBatchCoupon(Long
				.valueOf(couponBatchId));
		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");

		logger.info(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);

	}

	/**
	 * 通过batch id生产优惠券
	 * 
	 * @param request
	 * @param response
	 * @return 产生优惠券结果
	 */
	@RequestMapping("/produceCoupon")
	@ResponseBody
	public Results produceCouponByBatchCount(HttpServletRequest request,
			HttpServletResponse response) {
		// Generates the codes of a coupon batch. The id must be present; otherwise the result is
		// PARA_ERROR.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.info("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			// Long.valueOf is inside the try here, so a non-numeric couponBatchId comes back as
			// SERVER_INTERNAL_ERROR rather than an exception.
			results = couponService.produceCouponByBatchCount(Long
					.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 优惠券统计功能
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/couponCount")
	@ResponseBody
	public Results couponCount(HttpServletRequest request,
			HttpServletResponse response) {
		// Returns counts for one coupon batch. The parse and the service call are both inside the
		// try, so any failure becomes SERVER_INTERNAL_ERROR.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.info("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = couponService
					.couponCount(Long.valueOf(couponBatchId));

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 兑换码统计功能
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/exchangeCount")
	@ResponseBody
	public Results exchangeCount(HttpServletRequest request,
			HttpServletResponse response) {
		// Unlike couponCount, this logs at debug level and has no try. A non-numeric
		// exchangeBatchId, or any exception from exchangeCount, therefore leaves the method.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = exchangeService.exchangeCount(Long
				.valueOf(exchangeBatchId));

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 通过batch id增加生产优惠券
	 * 
	 * @param request
	 * @param response
	 * @return 产生优惠券结果
	 */
	@RequestMapping("/produceAddCoupon")
	@ResponseBody
	public Results produceAddCouponByBatchCount(HttpServletRequest request,
			HttpServletResponse response) {
		// Generates additional codes for an existing coupon batch, with the same checks and error
		// mapping as produceCoupon.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.info("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = couponService
					.produceAddCouponByBatchCount(Long
							.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 综合条件查询优惠券码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/queryCoupon")
	@ResponseBody
	public Results searchCouponByPage(HttpServletRequest request,
			HttpServletResponse response) {

		// The individual search_ values are read only for logging. The filter that is actually
		// used is built below from every search_-prefixed parameter.
		String couponBatchId = request.getParameter("search_couponBatchId");
		String couponCode = request.getParameter("search_couponCode");
		String status = request.getParameter("search_status");
		String pageNumber = request.getParameter("pageNumber");
		String pageSize = request.getParameter("pageSize");

		logger.info("couponBatchId=" + couponBatchId);
		logger.info("couponCode=" + couponCode);
		logger.info("status=" + status);
		logger.info("pageNumber=" + pageNumber);
		logger.info("pageSize=" + pageSize);

		// Only the paging values are required; every search field is optional, so an empty filter
		// pages through all coupons.
		if (pageNumber == null || "".equals(pageNumber) || pageSize == null
				|| "".equals(pageSize)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// Servlets.getParametersStartingWith collects each parameter whose name starts with
		// search_ and keys it by the rest of the name, so search_status arrives as status. Any
		// other search_ field a client sends is passed on as well.
		Map<String, Object> searchParams = Servlets
				.getParametersStartingWith(request, "search_");

		Results results = null;
		try {
			// Both paging values are parsed inside the try, so pageNumber "x" yields
			// SERVER_INTERNAL_ERROR, not an exception.
			results = couponService.searchByPage(searchParams,
					Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 导出优惠券码功能
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/exportCoupon")
	@ResponseBody
	public Results exportBatchCoupon(HttpServletRequest request,
			HttpServletResponse response) {
		// Does no exporting itself. It returns NORMAL with a relative link: couponBatchId 42 gives
		// filePath "downCoupon?couponBatchId=42". Resolved against this endpoint's path, that link
		// reaches the downCoupon handler.
		String couponBatchId = request.getParameter("couponBatchId");

		logger.info("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// The id is only checked for presence, not parsed, so a non-numeric id is first rejected
		// when downCoupon calls Long.valueOf on it.
		Map map = new HashMap();
		map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), map);

	}

	/**
	 * 优惠券增加下载
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/exportAddCoupon")
	@ResponseBody
	public Results exportAddBatchCoupon(HttpServletRequest request,
			HttpServletResponse response) {
		// Same two-step pattern as exportCoupon, but the link points to downAddCoupon. This
		// handler also logs the returned Results.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.info("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Map map = new HashMap();
		map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), map);

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 通过batch id生产兑换码
	 * 
	 * @param request
	 * @param response
	 * @return 产生兑换码结果
	 */
	@RequestMapping("/produceExchange")
	@ResponseBody
	public Results producExchangeByBatchCount(HttpServletRequest request,
			HttpServletResponse response) {
		// Generates the codes of an exchange batch. The parse and the service call are inside the
		// try, so failures map to SERVER_INTERNAL_ERROR.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.info("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			results = exchangeService.produceExchangeByBatchCount(Long
					.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 通过batch id增加生产兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/produceAddExchange")
	@ResponseBody
	public Results producAddExchangeByBatchCount(HttpServletRequest request,
			HttpServletResponse response) {
		// Generates additional codes for an existing exchange batch, with the same checks and
		// error mapping as produceExchange.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.info("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = exchangeService
					.produceAddExchangeByBatchCount(Long
							.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 综合条件查询兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/queryExchange")
	@ResponseBody
	public Results searchExchangeByPage(HttpServletRequest request,
			HttpServletResponse response) {

		// Mirrors queryCoupon for exchange codes. The named search_ values are read only for
		// logging, and the filter map is built from every search_ parameter.
		String exchangeBatchId = request
				.getParameter("search_exchangeBatchId");
		String exchangeCode = request.getParameter("search_exchangeCode");
		String status = request.getParameter("search_status");
		String pageNumber = request.getParameter("pageNumber");
		String pageSize = request.getParameter("pageSize");

		logger.info("exchangeBatchId=" + exchangeBatchId);
		logger.info("exchangeCode=" + exchangeCode);
		logger.info("status=" + status);
		logger.info("pageNumber=" + pageNumber);
		logger.info("pageSize=" + pageSize);

		// Only pageNumber and pageSize are required; missing search fields simply leave the filter
		// open.
		if (pageNumber == null || "".equals(pageNumber) || pageSize == null
				|| "".equals(pageSize)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Map<String, Object> searchParams = Servlets
				.getParametersStartingWith(request, "search_");

		Results results = null;
		try {
			// The paging values are parsed inside the try, so non-numeric input becomes
			// SERVER_INTERNAL_ERROR.
			results = exchangeService.searchByPage(searchParams,
					Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		logger.info(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 导出兑换码功能
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/exportExchange")
	@ResponseBody
	public Results exportBatchExchange(HttpServletRequest request,
			HttpServletResponse response) {
		// Returns only a link. For example, exchangeBatchId 7 yields
		// "downExchange?exchangeBatchId=7". The file itself is produced when the client follows
		// the link to downExchange.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.info("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Map map = new HashMap();
		map.put("filePath", "downExchange?exchangeBatchId=" + exchangeBatchId);
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), map);

	}

	/**
	 * 导出兑换码
	 * 
	 * @param request
	 * @param response
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/downExchange")
	public void downExchange(HttpServletRequest request,
			HttpServletResponse response) {
		// Download step paired with /exportExchange. A missing id logs and returns with an empty
		// response.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.info("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			logger.error("参数传递错误");
			return;
		}
		// The service result must carry a Map with a String filePath; the cast and map.get fail
		// with an exception otherwise, and that exception is not caught here.
		Results results = exchangeService.exportBatchExchange(Long
				.valueOf(exchangeBatchId));

		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");
		logger.info(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);

	}

	/**
	 * 导出追加兑换码号码
	 * 
	 * @param request
	 * @param response
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/exportAddExchange")
	@ResponseBody
	public Results exportAddBatchExchange(HttpServletRequest request,
			HttpServletResponse response) {
		// Returns the link to downAddExchange for appended exchange codes. The id is checked only
		// for presence here.
		String exchangeBatchId = request.getParameter("exchangeBatchId");

		logger.info("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Map map = new HashMap();
		map.put("filePath", "downAddExchange?exchangeBatchId=" + exchangeBatchId);
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), map);

	}

	/**
	 * 导出追加兑换码
	 * 
	 * @param request
	 * @param response
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@RequestMapping("/downAddExchange")
	public void downAddExchange(HttpServletRequest request,
			HttpServletResponse response) {
		// Download step paired with /exportAddExchange. It uses exportAddBatchExchange and
		// otherwise follows downExchange.
		String exchangeBatchId = request.getParameter("exchangeBatchId");

		logger.info("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			logger.error("参数传递错误");
			return;
		}
		Results results = exchangeService
				.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");

		logger.info(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);

	}

	/**
	 * 修改优惠券有效期
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/modifyCouponValidity")
	@ResponseBody
	public Results modifyCouponValidity(HttpServletRequest request,
			HttpServletResponse response) {

		// client_ip is read from a request header, not from the connection. It is not required and
		// is passed to the audit log as is, possibly null.
		String couponBatchId = request.getParameter("coupon_batch_id");
		String delayedDays = request.getParameter("delayed_days");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");

		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("delayedDays=" + delayedDays);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		// user_name is required even though the service does not receive it, because it is needed
		// for the audit entry written afterwards.
		if (couponBatchId == null || "".equals(couponBatchId)
				|| delayedDays == null || "".equals(delayedDays)
				|| userName == null || "".equals(userName)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			// delayed_days must parse as an int; it is parsed inside the try, so "abc" yields
			// SERVER_INTERNAL_ERROR.
			results = couponService.modifyCouponValidity(Long
					.valueOf(couponBatchId), Integer.valueOf(delayedDays));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// The audit entry is written after the service call whether or not that call succeeded. A
		// logging failure is caught separately so it cannot replace the service's result.
		try {
			logService.log(
					MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
					OPERATION_TYPE.COUPON_CODE_EXTENDED_OPERATION.value(),
					userName, clientIp, "coupon_batch_id=" + couponBatchId
							+ ",优惠券有效期修改");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 修改兑换码有效期
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/modifyExchangeValidity")
	@ResponseBody
	public Results modifyExchangeValidity(HttpServletRequest request,
			HttpServletResponse response) {

		// Exchange-code counterpart of modifyCouponValidity: exchange_batch_id, delayed_days and
		// user_name are required, and client_ip comes from a header.
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String delayedDays = request.getParameter("delayed_days");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");

		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("delayedDays=" + delayedDays);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		if (exchangeBatchId == null || "".equals(exchangeBatchId)
				|| delayedDays == null || "".equals(delayedDays)
				|| userName == null || "".equals(userName)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			// Parsing and the service call share one try, so a bad id or day count becomes
			// SERVER_INTERNAL_ERROR.
			results = exchangeService.modifyExchangeValidity(Long
					.valueOf(exchangeBatchId), Integer.valueOf(delayedDays));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// The audit entry is logged under the exchange module type, and it is written even when
		// the service call failed.
		try {
			logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
					OPERATION_TYPE.EXCHANGE_CODE_EXTENDED_OPERATION.value(),
					userName, clientIp, "exchange_batch_id="
							+ exchangeBatchId + ",兑换码有效期修改");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 优惠券批次作废以及回退激活
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/batchCouponActivate")
	@ResponseBody
	public Results batchCouponActivate(HttpServletRequest request,
			HttpServletResponse response) {

		// Moves a coupon batch back from the invalidated state to active. The batch id and the
		// operator name are required.
		String couponBatchId = request.getParameter("coupon_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");

		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);
		if (couponBatchId == null || "".equals(couponBatchId) || userName == null
				|| "".equals(userName)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			// The id is parsed inside the try, so a non-numeric id maps to SERVER_INTERNAL_ERROR.
			results = couponService.batchCouponActivate(Long
					.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// The audit entry uses COUPON_CODE_BATCHES_INVALID_OPERATION, the same type as
		// batchCouponInvalid, so only the message text tells an activation apart from an
		// invalidation.
		try {
			logService.log(
					MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
					OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION
							.value(),
					userName,
					clientIp,
					"coupon_batch_id=" + couponBatchId
							+ ",优惠券批次作废回退到激活");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 优惠券批次作废
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/batchCouponInvalid")
	@ResponseBody
	public Results batchCouponInvalid(HttpServletRequest request,
			HttpServletResponse response) {

		// Marks a whole coupon batch as invalid. The batch id and the operator name are required.
		String couponBatchId = request.getParameter("coupon_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");

		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);
		if (couponBatchId == null || "".equals(couponBatchId) || userName == null
				|| "".equals(userName)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			results = couponService.batchCouponInvalid(Long
					.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// The audit entry is written after the service call regardless of its outcome, and any
		// failure in logging is only logged.
		try {
			logService.log(
					MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
					OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION
							.value(), userName, clientIp,
					"coupon_batch_id=" + couponBatchId + ",优惠券批次作废");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 兑换码批次作废以及回退激活
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/batchExchangeActivate")
	@ResponseBody
	public Results batchExchangeActivate(HttpServletRequest request,
			HttpServletResponse response) {

		// Exchange-code counterpart of batchCouponActivate, returning an invalidated exchange
		// batch to active.
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");

		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);
		if (exchangeBatchId == null || "".equals(exchangeBatchId) || userName == null
				|| "".equals(userName)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			results = exchangeService.batchExchangeActivate(Long
					.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// Logged with EXCHANGE_CODE_BATCHES_INVALID_OPERATION, shared with batchExchangeInvalid;
		// the message text marks it as a reversal to active.
		try {
			logService
					.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
							OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION
									.value(), userName, clientIp,
									"exchange_batch_id="
											+ exchangeBatchId
											+ ",兑换码批次作废回退到激活");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * 兑换码批次作废
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/batchExchangeInvalid")
	@ResponseBody
	public Results batchExchangeInvalid(HttpServletRequest request,
			HttpServletResponse response) {

		// Marks a whole exchange batch as invalid. The batch id and the operator name are
		// required.
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");

		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);
		if (exchangeBatchId == null || "".equals(exchangeBatchId) || userName == null
				|| "".equals(userName)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(),
					API_RETURN_STATUS.PARA_ERROR.desc());
		}

		Results results = null;
		try {
			results = exchangeService.batchExchangeInvalid(Long
					.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}

		// As in every audited endpoint here, this runs after the service call whether or not it
		// succeeded. A logging exception never changes the Results returned below.
		try {
			logService.log(
					MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
					OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION
							.value(), userName, clientIp,
					"exchange_batch_id=" + exchangeBatchId + ",兑换码批次作废");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

}
