/*
 * Serves /cardverify endpoints that check a coupon code against a plan, redeem it, refund it, bind
 * by activity, and fetch its details. Each handler reads request parameters (channel_id from a
 * header), rejects empty required values with PARA_ERROR, packs them into a ParamBean and hands it
 * to a CardVerify. Except in bind, the CardVerify comes from CardVerifyContext using the request
 * and the code, and a null result yields CODE_OR_CARD_ERROR; bind always fetches the
 * couponVerifyService bean from the web application context. Only rule and verify check the code's
 * format and catch exceptions from the verifier.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.CardVerifyContext;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;

import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Controller
@RequestMapping("/cardverify")
public class CouponCardVerifyController {

	private static Logger logger = LoggerFactory.getLogger(CouponCardVerifyController.class);

	/**
	 * Evaluates the code against plan rules through cardRule; all four inputs, including the
	 * channel header, are required.
	 */
	@RequestMapping("/rule")
	@ResponseBody
	public Results rule(HttpServletRequest request, HttpServletResponse response) {

		// 计划id
		String planId = request.getParameter("plan_id");

		// 渠道id
		String channelId = request.getHeader("channel_id");

		// 要核销的优惠券码
		String couponCode = request.getParameter("coupon_code");

		// 订单金额
		String orderNumber = request.getParameter("order_number");

		logger.debug("planId=" + planId);
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNumber=" + orderNumber);

		// 空值判断
		if (planId == null || "".equals(planId) || orderNumber == null || "".equals(orderNumber)
				|| channelId == null || "".equals(channelId) || couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// 卡券码合法性校验
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			// The format check runs after the empty check, so a blank code yields PARA_ERROR and a
			// non-blank code that fails checkCardCodeLegitimacy yields CARD_ERROR.
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}

		// 核销参数的封装
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode, Integer.valueOf(orderNumber));

		Results results = null;
		try {

			// Only the verifier lookup and call are inside the try; Integer.valueOf(orderNumber)
			// above runs outside it, so a non-numeric order_number such as "12.5" throws
			// NumberFormatException out of the handler rather than returning
			// SERVER_INTERNAL_ERROR.
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
			// A null verifier from CardVerifyContext is reported as CODE_OR_CARD_ERROR, not as a
			// server error.
			if (cardVerify != null) {
				results = cardVerify.cardRule(paramBean);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));

		return results;

	}

	/**
	 * Redeems the code through cardCancelVerify; unlike rule it also requires order_no, which goes
	 * into the five-argument ParamBean.
	 */
	@RequestMapping("/verify")
	@ResponseBody
	public Results verify(HttpServletRequest request, HttpServletResponse response) {

		// 计划id
		String planId = request.getParameter("plan_id");

		// 渠道id
		String channelId = request.getHeader("channel_id");

		// 要核销的优惠券码
		String couponCode = request.getParameter("coupon_code");

		// 核销操作流水号
		String orderNo = request.getParameter("order_no");

		// 订单金额
		String orderNumber = request.getParameter("order_number");

		logger.debug("planId=" + planId);

		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNo=" + orderNo);
		logger.debug("orderNumber=" + orderNumber);

		// 空值判断
		if (planId == null || "".equals(planId) || channelId == null || "".equals(channelId)
				|| orderNumber == null || "".equals(orderNumber) || orderNo == null || "".equals(orderNo)
				|| couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// 卡券码合法性校验
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}

		// order_number is parsed here, outside the try, so a non-numeric value throws instead of
		// returning SERVER_INTERNAL_ERROR.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode, orderNo, Integer.valueOf(orderNumber));

		Results results = null;

		try {

			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
			if (cardVerify != null) {
				results = cardVerify.cardCancelVerify(paramBean);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());

		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Needs only coupon_code and order_no; the code's format is not checked and no channel header
	 * is read.
	 */
	@RequestMapping("/refund")
	@ResponseBody
	public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {

		// 要退款的优惠券码
		String couponCode = request.getParameter("coupon_code");

		// 要退款的订单号
		String orderNo = request.getParameter("order_no");

		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNo=" + orderNo);
		// 空值判断
		if (orderNo == null || "".equals(orderNo) || couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		ParamBean paramBean = new ParamBean(couponCode, orderNo);

		Results results = null;

		// No try surrounds this, so an exception from the lookup or from cardRefund leaves the
		// handler instead of becoming SERVER_INTERNAL_ERROR.
		CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);

		if (cardVerify != null) {
			results = cardVerify.cardRefund(paramBean);
		} else {
			results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
					API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * Skips the code-based dispatch used by the other handlers and always binds through the
	 * couponVerifyService bean.
	 */
	@RequestMapping("/bind")
	@ResponseBody
	public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
		// 活动id
		String activityId = request.getParameter("activity_id");


		logger.debug("activityId=" + activityId);
		// 空值判断
		if (activityId == null || "".equals(activityId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		// Long.valueOf throws NumberFormatException for a non-numeric activity_id such as "a1",
		// and nothing here catches it.
		ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
		// getRequiredWebApplicationContext throws IllegalStateException when no root web
		// application context is registered, and the cast below throws ClassCastException if the
		// named bean is another type.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext());
		CardVerify cardVerify = (CouponVerifyService) wac.getBean("couponVerifyService");
		Results results = cardVerify.cardBind(paramBean);
		logger.debug(new JacksonUtil().getJson(results));
		return results;

	}

	/**
	 * Fetches code details with the same verifier dispatch and null handling as refund, and
	 * likewise without a try or a format check.
	 */
	@RequestMapping("/detail")
	@ResponseBody
	public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
		// 优惠券码
		String couponCode = request.getParameter("coupon_code");


		logger.debug("couponCode=" + couponCode);
		// 空值判断
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}

		ParamBean paramBean = new ParamBean(couponCode);
		Results results = null;

		CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);

		if (cardVerify != null) {
			results = cardVerify.cardDetail(paramBean);
		} else {
			results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
					API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

}
