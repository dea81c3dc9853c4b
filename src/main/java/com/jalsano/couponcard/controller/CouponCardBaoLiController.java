/*
 * Exposes coupon, exchange-code and card operations as HTTP endpoints: each handler reads request
 * parameters (and, for channel and client address, headers), rejects missing values with
 * PARA_ERROR and, for most code-based calls, rejects malformed codes with CARD_ERROR before any
 * lookup. Batch management is delegated to CouponService or ExchangeService, while per-code
 * actions go to a CardVerify or CardGoodsVerify implementation chosen per request by the matching
 * context class. Batch state changes also write an operation log record through LogService,
 * carrying user_name and the client_ip header. Spreadsheet export takes two calls: an export
 * endpoint returns a relative download link, and the matching down endpoint builds the file and
 * streams it.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.bubugao.pojo.BubugaoChannel;
import com.jalsano.couponcard.bubugao.service.channel.ChannelService;
import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.log.service.LogService;
import com.jalsano.couponcard.log.utils.LogConstants.MODULE_TYPE;
import com.jalsano.couponcard.log.utils.LogConstants.OPERATION_TYPE;
import com.jalsano.couponcard.membership.service.MembershipService;
import com.jalsano.couponcard.recharge.service.RechargeService;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardGoodsVerify;
import com.jalsano.couponcard.verify.CardGoodsVerifyContext;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.CardVerifyContext;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;

import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springside.modules.web.Servlets;

/**
 * Every path below sits under /couponcard_baoli, so the relative download links built by the
 * export handlers point back into this same prefix when a client resolves them against the export
 * URL.
 */
@Controller
@RequestMapping(value = "/couponcard_baoli")
public class CouponCardBaoLiController {
	/**
	 * Shared by all handlers: most log each input at debug level on entry and, before returning,
	 * the Results serialized with a freshly created JacksonUtil.
	 */
	private static Logger logger = LoggerFactory.getLogger(CouponCardBaoLiController.class);

	/**
	 * Handles coupon batches for the coupon endpoints: validity extension, invalidation,
	 * reactivation, code production, counting, export and paged search.
	 */
	@Autowired
	private CouponService couponService;
	
	/**
	 * Counterpart of couponService for exchange-code batches, with the same set of operations
	 * driven by exchange_batch_id or exchangeBatchId.
	 */
	@Autowired
	private ExchangeService exchangeService;
	
	/**
	 * 会员卡service
	 */
	@Autowired
	private MembershipService membershipService;

	/**
	 * 充值service
	 */
	@Autowired
	private RechargeService rechargeService;

	/**
	 * 日志service
	 */
	@Autowired
	private LogService logService;
	
	
	/**
	 * getchannelbyid
	 */
	@RequestMapping("/getchannelbyid")
	@ResponseBody
	public Map getchannelbyid(HttpServletRequest request, HttpServletResponse response) {
		// Long.valueOf throws NumberFormatException for a missing or non-numeric channelid, and
		// with no catch here that exception leaves the handler instead of producing an errCode.
		String channelid = request.getParameter("channelid");
		// Looked up through a static call on ChannelService, not through an injected bean.
		BubugaoChannel bubugaoChannel = ChannelService.getchannelbyid(Long.valueOf(channelid));
		
		// A raw map rather than Results; @ResponseBody serializes its errCode, errMsg and data
		// keys directly. The envelope reports 0 and "ok" whatever the lookup returned, so callers
		// must inspect data itself.
		Map rmap = new HashMap();
		rmap.put("errCode", 0);
		rmap.put("errMsg", "ok");
		rmap.put("data", bubugaoChannel);
		
		return rmap;
	}
	
	
	/**
	 * getchannels
	 */
	@RequestMapping("/getchannels")
	@ResponseBody
	public Map getchannels(HttpServletRequest request, HttpServletResponse response) {
		Map rmap = new HashMap();
		rmap.put("errCode", 0);
		rmap.put("errMsg", "ok");
		
		// Whatever ChannelService.getchannels returns is passed through as data with no filtering
		// or paging, under the same fixed success envelope.
		rmap.put("data", ChannelService.getchannels());
		
		return rmap;
	}
	
	/**
	 * 卡/兑换码绑定
	 * 
	 * @param request
	 * @param response
	 *            1、验证卡/兑换码是否合法 2、卡/兑换码绑定 3、返回卡/兑换码验证结果
	 */
	@RequestMapping(value = "/useBind")
	@ResponseBody
	public Results useBind(HttpServletRequest request, HttpServletResponse response) {
		String couponCode = request.getParameter("coupon_code");
		logger.debug("couponCode=" + couponCode);

		Results results = null;

		// The presence check runs before the format check, so a missing code reports PARA_ERROR
		// and never reaches CouponCardTools.
		if (couponCode == null || "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// The format check rejects a code without any storage lookup. CARD_ERROR here means the
		// code is malformed, while CODE_OR_CARD_ERROR below means no verifier could be chosen for
		// it.
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}

		// The one-argument ParamBean carries only the code, which is all cardUseBind receives
		// apart from what the chosen verifier derives itself.
		ParamBean paramBean = new ParamBean(couponCode);
			try {
				// CardVerifyContext picks the implementation from the request and the code. A null
				// result becomes CODE_OR_CARD_ERROR, and any exception, including one thrown while
				// choosing, becomes SERVER_INTERNAL_ERROR after its stack trace is printed and its
				// text logged.
				CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
				if (cardVerify != null) {
					results = cardVerify.cardUseBind(paramBean);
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

		return results;
	}
	
	/**
	 * 修改兑换码有效期
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/modifyExchangeValidity")
	@ResponseBody
	public Results modifyExchangeValidity(HttpServletRequest request, HttpServletResponse response) {
		// user_name and the client_ip header feed only the operation log below. user_name is
		// required, but client_ip is not checked and may reach the log as null.
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String delayedDays = request.getParameter("delayed_days");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("delayedDays=" + delayedDays);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		Results results = null;

		// All three parameters must be non-empty. An early return here also skips the operation
		// log, so rejected calls leave no log record.
		if (exchangeBatchId == null || "".equals(exchangeBatchId) || delayedDays == null || "".equals(delayedDays)
				|| userName == null || "".equals(userName)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

			try {
				// Both parses sit inside the try. For example, exchange_batch_id=42 and
				// delayed_days=7 call modifyExchangeValidity(42L, 7), while delayed_days=abc turns
				// into SERVER_INTERNAL_ERROR and the log is still written.
				results = exchangeService.modifyExchangeValidity(Long.valueOf(exchangeBatchId),
						Integer.valueOf(delayedDays));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
				results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
						API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
			}

		// 写日志
		try {
			// The log is written after the business call whether it succeeded or failed. It has
			// its own try so that a logging failure never replaces the results already obtained.
			logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
					OPERATION_TYPE.EXCHANGE_CODE_EXTENDED_OPERATION.value(), userName, clientIp,
					"exchange_batch_id=" + exchangeBatchId + "," + "兑换码有效期修改");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.toString());
		}
		// Serializing here happens only for the debug line; the framework serializes results again
		// for the response body.
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	
	/**
	 * 修改兑换码批次作废&停用回退到激活
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/batchExchangeActivate")
	@ResponseBody
	public Results batchExchangeActivate(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		Results results = null;

		// Only the batch id and user_name are required; client_ip stays optional as in the other
		// batch handlers.
		if (exchangeBatchId == null || "".equals(exchangeBatchId) || userName == null || "".equals(userName)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

			try {
				// A non-numeric batch id fails inside the try and is reported as
				// SERVER_INTERNAL_ERROR, and the log below is still attempted.
				results = exchangeService.batchExchangeActivate(Long.valueOf(exchangeBatchId));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
				results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
						API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
			}

		// 写日志
		try {
			// Reactivation is logged with the same operation type as batch invalidation, so only
			// the message text tells the two apart in the log.
			logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
					OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
					"exchange_batch_id=" + exchangeBatchId + "," + "兑换码批次作废回退到激活");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.toString());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 修改兑换码批次作废
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/batchExchangeInvalid")
	@ResponseBody
	public Results batchExchangeInvalid(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		Results results = null;

		// Same required pair as batchExchangeActivate; the two handlers differ only in the service
		// method called and the log text.
		if (exchangeBatchId == null || "".equals(exchangeBatchId) || userName == null || "".equals(userName)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

			try {
				// Parse failures and service exceptions both end up as SERVER_INTERNAL_ERROR
				// through the catch.
				results = exchangeService.batchExchangeInvalid(Long.valueOf(exchangeBatchId));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
				results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
						API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
			}

		// 写日志
		try {
			// Logged after the service call, with the batch id embedded in the message, e.g.
			// "exchange_batch_id=42,兑换码批次作废".
			logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
					OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
					"exchange_batch_id=" + exchangeBatchId + "," + "兑换码批次作废");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.toString());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 修改优惠券有效期
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/modifyCouponValidity")
	@ResponseBody
	public Results modifyCouponValidity(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("coupon_batch_id");
		String delayedDays = request.getParameter("delayed_days");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");
		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("delayedDays=" + delayedDays);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		Results results = null;

		// The coupon version of the validity change checks the same three parameters as the
		// exchange version, but reads coupon_batch_id.
		if (couponBatchId == null || "".equals(couponBatchId) || delayedDays == null || "".equals(delayedDays)
				|| userName == null || "".equals(userName)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

			try {
				// Example: coupon_batch_id=15 and delayed_days=30 call modifyCouponValidity(15L,
				// 30). Either value failing to parse yields SERVER_INTERNAL_ERROR.
				results = couponService.modifyCouponValidity(Long.valueOf(couponBatchId), Integer.valueOf(delayedDays));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
				results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
						API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
			}

		// 写日志
		try {
			// The log is filed under the coupon module type, unlike the exchange handlers, which
			// use the exchange module type.
			logService.log(MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
					OPERATION_TYPE.COUPON_CODE_EXTENDED_OPERATION.value(), userName, clientIp,
					"coupon_batch_id=" + couponBatchId + "," + "优惠券有效期修改");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.toString());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 优惠券批次作废
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/batchCouponInvalid")
	@ResponseBody
	public Results batchCouponInvalid(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("coupon_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");
		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		Results results = null;

		if (couponBatchId == null || "".equals(couponBatchId) || userName == null || "".equals(userName)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

			try {
				// The service result is returned as-is when no exception occurs, so any status it
				// carries reaches the caller unchanged.
				results = couponService.batchCouponInvalid(Long.valueOf(couponBatchId));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
				results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
						API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
			}

		// 写日志
		try {
			// Written even when the service call failed, since the catch above does not return.
			logService.log(MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
					OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
					"coupon_batch_id=" + couponBatchId + "," + "优惠券批次作废");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.toString());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 优惠券批次作废回退到激活
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/batchCouponActivate")
	@ResponseBody
	public Results batchCouponActivate(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("coupon_batch_id");
		String userName = request.getParameter("user_name");
		String clientIp = request.getHeader("client_ip");
		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("userName=" + userName);
		logger.debug("clientIp=" + clientIp);

		Results results = null;

		if (couponBatchId == null || "".equals(couponBatchId) || userName == null || "".equals(userName)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

			try {
				// Reverses batchCouponInvalid for one coupon batch id; failures map to
				// SERVER_INTERNAL_ERROR as in its siblings.
				results = couponService.batchCouponActivate(Long.valueOf(couponBatchId));
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
				results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
						API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
			}

		// 写日志
		try {
			// Shares the invalidation operation type, with the message text marking it as a return
			// to active.
			logService.log(MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
					OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
					"coupon_batch_id=" + couponBatchId + "," + "优惠券批次作废回退到激活");
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error(e1.toString());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 卡/兑换码商品规则
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/goodsRule")
	@ResponseBody
	public Results goodsRule(HttpServletRequest request, HttpServletResponse response) {
		String cinemaId = request.getParameter("cinema_id");
		// channel_id comes from a request header while the other inputs are query or form
		// parameters, so a caller that sends channel_id as a parameter gets PARA_ERROR.
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String goodsIds = request.getParameter("goods_ids");
		String orderNumber = request.getParameter("order_number");
		logger.debug("cinemaId=" + cinemaId);
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("goodsIds=" + goodsIds);
		logger.debug("orderNumber=" + orderNumber);

		Results results = null;

		// All five inputs are required, and the format check on the code runs only after they are
		// all present.
		if (cinemaId == null || "".equals(cinemaId) || channelId == null || "".equals(channelId) || orderNumber == null
				|| "".equals(orderNumber) || goodsIds == null || "".equals(goodsIds) || couponCode == null
				|| "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
			
			// No try surrounds this block, so exceptions from choosing or calling the goods
			// verifier, including NumberFormatException from order_number, propagate to the
			// framework instead of becoming SERVER_INTERNAL_ERROR.
			CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
			if (cardGoodsVerify != null) {
				// goods_ids is passed on as the raw string; order_number is parsed here, e.g. "2"
				// becomes 2.
				results = cardGoodsVerify.goodsRule(cinemaId, channelId, couponCode, goodsIds, Integer.valueOf(orderNumber));
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 卡/兑换码商品验证
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/goodsVerify")
	@ResponseBody
	public Results goodsVerify(HttpServletRequest request, HttpServletResponse response) {
		String cinemaId = request.getParameter("cinema_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String goodsIds = request.getParameter("goods_ids");
		String orderNo = request.getParameter("order_no");
		String couponAmount = request.getParameter("coupon_amount");
		String orderNumber = request.getParameter("order_number");
		logger.debug("cinemaId=" + cinemaId);
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("goodsIds=" + goodsIds);
		logger.debug("orderNo=" + orderNo);
		logger.debug("couponAmount=" + couponAmount);
		logger.debug("orderNumber=" + orderNumber);

		Results results = null;

		// Seven inputs are required here: the goodsRule set plus order_no and coupon_amount.
		if (cinemaId == null || "".equals(cinemaId) || channelId == null || "".equals(channelId) || orderNumber == null
				|| "".equals(orderNumber) || goodsIds == null || "".equals(goodsIds) || orderNo == null
				|| "".equals(orderNo) || couponAmount == null || "".equals(couponAmount) || couponCode == null
				|| "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
			
			CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
			if (cardGoodsVerify != null) {
				// coupon_amount is parsed as a float, e.g. "12.5" becomes 12.5f. A non-numeric
				// amount throws out of the handler because this block has no catch.
				results = cardGoodsVerify.goodsVerify(cinemaId, channelId, couponCode, goodsIds,
						Float.valueOf(couponAmount), orderNo, Integer.valueOf(orderNumber));
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 卡/兑换码商品退款
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/goodsRefund")
	@ResponseBody
	public Results goodsRefund(HttpServletRequest request, HttpServletResponse response) {
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		String orderNumber = request.getParameter("order_number");
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNo=" + orderNo);
		logger.debug("orderNumber=" + orderNumber);

		Results results = null;

		// Requires only the channel header, order_no and the code. order_number is read and logged
		// at debug level but is neither required nor passed to goodsRefund.
		if (channelId == null || "".equals(channelId) || orderNo == null || "".equals(orderNo) || couponCode == null
				|| "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
			
			CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
			if (cardGoodsVerify != null) {
				// The refund is identified by channel, code and order number, with no goods list
				// or amount.
				results = cardGoodsVerify.goodsRefund(channelId, couponCode, orderNo);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 卡/兑换码商品详情接口
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/goodsDetail")
	@ResponseBody
	public Results goodsDetail(HttpServletRequest request, HttpServletResponse response) {
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);

		Results results = null;

		// Needs only the channel header and the code, the smallest input set among the goods
		// endpoints.
		if (channelId == null || "".equals(channelId) || couponCode == null || "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
			
			CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
			if (cardGoodsVerify != null) {
				// Same dispatch pattern as the other goods handlers: a null verifier gives
				// CODE_OR_CARD_ERROR, and exceptions are not caught.
				results = cardGoodsVerify.goodsDetail(channelId, couponCode);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
						API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 订单只读验证
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/rule")
	@ResponseBody
	public Results rule(HttpServletRequest request, HttpServletResponse response) {
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNumber = request.getParameter("order_number");
		logger.debug("planId=" + planId);
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNumber=" + orderNumber);

		Results results = null;

		// plan_id, order_number, the channel header and the code are all required before any
		// verifier is chosen.
		if (planId == null || "".equals(planId) || orderNumber == null || "".equals(orderNumber) || channelId == null
				|| "".equals(channelId) || couponCode == null || "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
		
		// The ParamBean is built before the try, so a non-numeric order_number throws here and is
		// not turned into SERVER_INTERNAL_ERROR by the catch below.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode, Integer.valueOf(orderNumber));
			try {
				// Only verifier selection and the cardRule call are covered by the catch.
				CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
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
	 * 订单锁定与撤销
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/verify")
	@ResponseBody
	public Results verify(HttpServletRequest request, HttpServletResponse response) {
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		String orderNumber = request.getParameter("order_number");
		logger.debug("planId=" + planId);
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNo=" + orderNo);
		logger.debug("orderNumber=" + orderNumber);

		Results results = null;

		if (planId == null || "".equals(planId) || orderNumber == null || "".equals(orderNumber) || channelId == null
				|| "".equals(channelId) || orderNo == null || "".equals(orderNo) || couponCode == null
				|| "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
		
		// The five-argument ParamBean adds order_no to the plan, channel, code and count used by
		// rule; order_number is again parsed outside the try.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode, orderNo, Integer.valueOf(orderNumber));
			try {
				CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
				if (cardVerify != null) {
					// A null verifier or a caught exception replaces the result exactly as in
					// rule.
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
	 * 退款
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/refund")
	@ResponseBody
	public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNo=" + orderNo);

		Results results = null;

		// No channel header is required here, unlike goodsRefund; the code and order_no are enough
		// to identify the refund.
		if (orderNo == null || "".equals(orderNo) || couponCode == null || "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			results = new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			return results;
		}
		
		// The two-argument ParamBean carries the code and the order number.
		ParamBean paramBean = new ParamBean(couponCode, orderNo);
			
			// This handler has no try, so verifier exceptions reach the framework directly.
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
	 * 优惠券绑定
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/bind")
	@ResponseBody
	public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
		String activityId = request.getParameter("activity_id");
		logger.debug("activityId=" + activityId);

		Results results = null;

		// Only activity_id is required; no coupon code is involved in this bind.
		if (activityId == null || "".equals(activityId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}
		
		// A non-numeric activity_id throws here, before any bean lookup.
		ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
			
			// This handler skips CardVerifyContext and uses the bean named couponVerifyService
			// from the root web application context. getRequiredWebApplicationContext throws
			// IllegalStateException when no such context is registered, and renaming that bean
			// breaks this lookup.
			ServletContext sc = request.getServletContext();
			WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
			CardVerify cardVerify =  (CouponVerifyService) wac.getBean("couponVerifyService");
			results = cardVerify.cardBind(paramBean);
			
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}


	/**
	 * 卡/兑换码查询
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/detail")
	@ResponseBody
	public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
		String couponCode = request.getParameter("coupon_code");
		logger.debug("couponCode=" + couponCode);

		Results results = null;

		// Presence is the only check here: unlike useBind, no CouponCardTools format check runs,
		// so a malformed code goes straight to CardVerifyContext.
		if (couponCode == null || "".equals(couponCode)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}
		
		ParamBean paramBean = new ParamBean(couponCode);
			
			
			// A null verifier yields CODE_OR_CARD_ERROR; exceptions are not caught in this
			// handler.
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

	/**
	 * 下载优惠券 响应excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/downCoupon")
	public void downCoupon(HttpServletRequest request, HttpServletResponse response) {
		// This is the download target of the link built by exportBatchCoupon, so the parameter
		// name must stay couponBatchId to match that link.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		Results results = null;

		// Without @ResponseBody or a Results value there is nothing to report, so a missing id
		// only produces an error log entry and no file is written to the response.
		if (couponBatchId == null || "".equals(couponBatchId)) {
			logger.error("参数传递错误");
			return;
		}

		// The export file is built on request. The cast and the get below assume the service
		// returns a Map holding a filePath entry as its data.
		results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));

		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		// CouponCardTools writes the file found at filePath into the servlet response as the
		// download.
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}

	/**
	 * 下载追加的优惠券 响应excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/downAddCoupon")
	public void downAddCoupon(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		Results results = null;

		if (couponBatchId == null || "".equals(couponBatchId)) {
			logger.error("参数传递错误");
			return;
		}

		// Same flow as downCoupon, but it exports only the coupons added to the batch, through
		// exportAddBatchCoupon.
		results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));

		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}

	/**
	 * 生成优惠券
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/produceCoupon")
	@ResponseBody
	public Results produceCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		Results results = null;

		if (couponBatchId == null || "".equals(couponBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		
			// Production runs without a surrounding try, so a parse failure or service exception
			// propagates rather than yielding SERVER_INTERNAL_ERROR.
			results = couponService.produceCouponByBatchCount(Long.valueOf(couponBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 查询批次生成优惠券数量
	 * 
	 * @param request
	 * @param response
	 * 
	 */

	@RequestMapping(value = "/couponCount")
	@ResponseBody
	public Results couponCount(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		Results results = null;

		if (couponBatchId == null || "".equals(couponBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// Returns the service's count result unchanged; only the presence of couponBatchId is
		// checked here.
		results = couponService.couponCount(Long.valueOf(couponBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 追加优惠券
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/produceAddCoupon")
	@ResponseBody
	public Results produceAddCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		Results results = null;

		if (couponBatchId == null || "".equals(couponBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// Adds coupons to an existing batch; the service decides how many, since only the batch id
		// is passed.
		results = couponService.produceAddCouponByBatchCount(Long.valueOf(couponBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 优惠券查询
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/queryCoupon")
	@ResponseBody
	public Results searchCouponByPage(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;

		// These individual reads serve only the debug lines; the actual filter comes from the
		// prefixed-parameter map built below.
		String couponBatchId = request.getParameter("search_couponBatchId"); // 批次id
		String couponCode = request.getParameter("search_couponCode");
		String status = request.getParameter("search_status"); // 优惠券状态
		String pageNumber = request.getParameter("pageNumber"); // 当前页
		String pageSize = request.getParameter("pageSize"); // 每页条数

		logger.debug("couponBatchId=" + couponBatchId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("status=" + status);
		logger.debug("pageNumber=" + pageNumber);
		logger.debug("pageSize=" + pageSize);

		// Only the paging values are required; every search_ filter may be absent, giving an
		// unfiltered page.
		if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// SpringSide's Servlets collects every parameter starting with search_ and strips that
		// prefix, e.g. search_status=1&search_couponCode=AB becomes {status=1, couponCode=AB}. Any
		// other search_ parameter passes through to the service as well.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		// Example: pageNumber=2 and pageSize=20 request the second page of 20 rows, with the page
		// base left to the service.
		results = couponService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 导出excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/exportCoupon")
	@ResponseBody
	public Results exportBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;

		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		if (couponBatchId == null || "".equals(couponBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// No file is built here: the handler only returns a link, and downCoupon does the work
		// when the client follows it. For example, couponBatchId=15 gives
		// "downCoupon?couponBatchId=15".
		Map map = new HashMap();
		map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
		// The three-argument Results carries NORMAL status with the link map as data.
		results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
		return results;
	}

	/**
	 * 导出excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/exportAddCoupon")
	@ResponseBody
	public Results exportAddBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;

		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);

		if (couponBatchId == null || "".equals(couponBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		Map map = new HashMap();
		// Points at downAddCoupon, which exports only the coupons added to the batch.
		map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
		results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 生成兑换码
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/produceExchange")
	@ResponseBody
	public Results producExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		Results results = null;

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// Generates the exchange codes of a batch; as with coupons, no catch surrounds this call.
		results = exchangeService.produceExchangeByBatchCount(Long.valueOf(exchangeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 追加兑换码
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/produceAddExchange")
	@ResponseBody
	public Results producAddExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		Results results = null;

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// Appends codes to an existing exchange batch using only its id.
		results = exchangeService.produceAddExchangeByBatchCount(Long.valueOf(exchangeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 兑换码查询
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/queryExchange")
	@ResponseBody
	public Results searchExchangeByPage(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;

		String exchangeBatchId = request.getParameter("search_exchangeBatchId"); // 批次id
		String exchangeCode = request.getParameter("search_exchangeCode");
		String status = request.getParameter("search_status"); // 兑换码状态
		String pageNumber = request.getParameter("pageNumber"); // 当前页
		String pageSize = request.getParameter("pageSize"); // 每页条数

		logger.debug("exchangeBatchId=" + exchangeBatchId);
		logger.debug("exchangeCode=" + exchangeCode);
		logger.debug("status=" + status);
		logger.debug("pageNumber=" + pageNumber);
		logger.debug("pageSize=" + pageSize);

		if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// Same prefix stripping as the coupon search, so search_exchangeCode reaches the service
		// as exchangeCode, and search_status is shared by both searches.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		// Paging values are parsed here; a non-numeric value throws out of the handler.
		results = exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 导出excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/exportExchange")
	@ResponseBody
	public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;

		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		Map map = new HashMap();
		// The link targets downExchange with the parameter name that handler reads, e.g.
		// exchangeBatchId=8 gives "downExchange?exchangeBatchId=8".
		map.put("filePath", "downExchange?exchangeBatchId=" + exchangeBatchId);
		results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
		return results;
	}

	/**
	 * 下载兑换码 响应excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/downExchange")
	public void downExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		Results results = null;

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			logger.error("参数传递错误");
			return;
		}

		// The exchange export must return a Map with a filePath entry as data for the cast and the
		// streaming call below to work.
		results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));

		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}

	/**
	 * 导出追加的兑换码excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/exportAddExchange")
	@ResponseBody
	public Results exportAddBatchExchange(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;

		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		Map map = new HashMap();
		// Pairs with downAddExchange, which exports only the codes appended to the batch.
		map.put("filePath", "downAddExchange?exchangeBatchId=" + exchangeBatchId);
		results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
		return results;
	}

	/**
	 * 下载追加的兑换码 响应excel
	 * 
	 * @param request
	 * @param response
	 * 
	 */
	@RequestMapping(value = "/downAddExchange")
	public void downAddExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		Results results = null;

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			logger.error("参数传递错误");
			return;
		}

		// Builds the file of appended codes on request and streams it, following the same steps as
		// downExchange.
		results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));

		Map map = (Map) results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}

	/**
	 * 查询批次生成兑换码数量
	 * 
	 * @param request
	 * @param response
	 * 
	 */

	@RequestMapping(value = "/exchangeCount")
	@ResponseBody
	public Results exchangeCount(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);

		Results results = null;

		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			results = new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
			return results;
		}

		// Reports how many exchange codes the batch has generated, returning the service result
		// unchanged.
		results = exchangeService.exchangeCount(Long.valueOf(exchangeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

}
