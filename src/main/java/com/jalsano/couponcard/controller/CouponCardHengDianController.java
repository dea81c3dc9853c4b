/*
 * Serves HTTP endpoints under /couponcard_hengdian for two kinds of work: single card codes (bind,
 * checkout rule, cancel-verify, refund, detail) and whole batches of coupons, exchange codes,
 * recharge codes and membership cards (generate, count, search, export, download). A card-code
 * call first reads its inputs and answers PARA_ERROR if any is missing, then CARD_ERROR if
 * CouponCardTools rejects the code's format. It then asks CardVerifyContext for a CardVerify
 * chosen by the request and the code, delegates to it, and answers CODE_OR_CARD_ERROR when none is
 * returned. A batch call parses a batch id to Long and hands it to the coupon, exchange, recharge
 * or membership service. Between requests, the handlers share only the injected services and a
 * static logger.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.membership.service.MembershipService;
import com.jalsano.couponcard.recharge.service.RechargeService;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.CardVerifyContext;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;

import core.utils.DownLoadPath;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.io.File;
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

@Controller
@RequestMapping(value = "/couponcard_hengdian")
public class CouponCardHengDianController {

	/**
	 * One static logger serves all handlers. Request values and result JSON go to debug level, and
	 * caught exceptions go to error level by their toString.
	 */
	private static Logger logger = LoggerFactory.getLogger(CouponCardHengDianController.class);
	
	/**
	 * Only cardBind uses this service. It calls it directly instead of looking up a CardVerify
	 * through CardVerifyContext.
	 */
	@Autowired
	private CouponVerifyService couponVerifyService;
	/**
	 * Backs the coupon batch endpoints: generation, counting, paged search, and the two exports
	 * that downCoupon and downAddCoupon stream back as files.
	 */
	@Autowired
	private CouponService couponService;
	/**
	 * Backs the exchange-code batch endpoints. The file paths returned by its exports are
	 * rewritten here into download URLs.
	 */
	@Autowired
	private ExchangeService exchangeService;
	/**
	 * Backs the membership batch endpoints. None of its calls in this controller sit inside a
	 * try/catch, so its exceptions leave the handler instead of becoming SERVER_INTERNAL_ERROR.
	 */
	@Autowired
	private MembershipService membershipService;
	/**
	 * Backs the recharge batch endpoints. As with membership, none of these calls are wrapped in a
	 * local try/catch.
	 */
	@Autowired
	private RechargeService rechargeService;

	/**
	 * 完成券/兑换券/充值券/会员卡绑定
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/useBind")
	@ResponseBody
	public Results useBind(HttpServletRequest request, HttpServletResponse response) {
		// The code is the only input. An absent parameter gives null and a blank one gives an
		// empty string; both get PARA_ERROR.
		String couponCode = request.getParameter("coupon_code");
		logger.debug("couponCode=" + couponCode);
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		// The format check runs before any lookup, so a malformed code is answered with CARD_ERROR
		// without ever reaching CardVerifyContext.
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}
		// The one-String constructor carries only the code. Each handler picks the ParamBean
		// constructor that matches the fields its operation needs.
		ParamBean paramBean = new ParamBean(couponCode);
		Results results = null;
		try {
			// The request and the code decide which CardVerify handles this code. A null result
			// means no handler matched and is reported as CODE_OR_CARD_ERROR, not as a server
			// error.
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
			if (cardVerify != null) {
				results = cardVerify.cardUseBind(paramBean);
			} else {
				results =  new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			// Any exception from the lookup or from cardUseBind is printed, logged and replaced by
			// SERVER_INTERNAL_ERROR, so this handler returns a Results on every path.
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		return results;
	}
	
	/**
	 * 在券的使用结账时，查询券是否可用
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/rule")
	@ResponseBody
	public Results rule(HttpServletRequest request, HttpServletResponse response) {

		// Checks whether a coupon may be used at checkout. plan_id, coupon_code and order_number
		// are request parameters, but channel_id is read from an HTTP header, so a client that
		// sends it as a parameter gets PARA_ERROR.
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNumber = request.getParameter("order_number");
		logger.debug("planId=" + planId);
		logger.debug("channelId=" + channelId);
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNumber=" + orderNumber);
		// All four values must be non-null and non-empty. The first one that fails short-circuits
		// to PARA_ERROR before the format check runs.
		if (planId == null || "".equals(planId)
				|| channelId == null || "".equals(channelId)
				|| orderNumber == null || "".equals(orderNumber)
				|| couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}
		// Integer.valueOf runs before the try block. A non-numeric order_number such as "12a", or
		// one above 2147483647, therefore throws NumberFormatException out of the handler and
		// never reaches the catch below.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode, Integer.valueOf(orderNumber));
		Results results = null;
		try {
			// Uses the same lookup as useBind. The chosen verifier's cardRule produces the Results
			// for this plan, channel, code and order number.
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
			if (cardVerify != null) {
				results = cardVerify.cardRule(paramBean);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		// This logging runs after the catch, so both a normal Results and a SERVER_INTERNAL_ERROR
		// Results are recorded.
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 如果券不可用，取消券，并更新状态
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/verify")
	@ResponseBody
	public Results verify(HttpServletRequest request, HttpServletResponse response) {

		// Needs two order identifiers: order_no, passed on as a String, and order_number, parsed
		// to an Integer. It also needs the plan, the code and the header channel_id.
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
		// Five values are required, and the first missing or empty one ends the call with
		// PARA_ERROR. This check comes before the format check, just as in rule.
		if (planId == null || "".equals(planId)
				|| channelId == null || "".equals(channelId)
				|| orderNo == null || "".equals(orderNo)
				|| orderNumber == null || "".equals(orderNumber)
				|| couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}
		// The five-argument constructor is the only one in this controller that carries both order
		// identifiers. Parsing order_number happens outside the try, so a value like "x1" throws
		// NumberFormatException to the caller.
		ParamBean paramBean = new ParamBean(planId, channelId, couponCode, orderNo, Integer.valueOf(orderNumber));
		Results results = null;
		
		try {
			// Delegates to cardCancelVerify on the verifier chosen for this request and code.
			// Exceptions from either step become SERVER_INTERNAL_ERROR.
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
			if (cardVerify != null) {
				results = cardVerify.cardCancelVerify(paramBean);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 退款流程中，把可用券还可以，把已用券加回
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/refund")
	@ResponseBody
	public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {

		// Refund needs only the code and the order number, both kept as Strings. No plan, channel
		// or numeric order count is read.
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		logger.debug("couponCode=" + couponCode);
		logger.debug("orderNo=" + orderNo);
		if (orderNo == null || "".equals(orderNo)
				|| couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}
		// The two-String constructor takes the code first, then the order number.
		ParamBean paramBean = new ParamBean(couponCode, orderNo);
		Results results = null;
		// There is no try/catch here. An exception from the lookup or from cardRefund propagates
		// to Spring's exception handling instead of being turned into SERVER_INTERNAL_ERROR.
		CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
		if (cardVerify != null) {
			results = cardVerify.cardRefund(paramBean);
		}else {
			results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * Binds by activity id rather than by card code. There is no format check and no
	 * CardVerifyContext lookup; the id goes straight to couponVerifyService.
	 */
	@RequestMapping(value="/bind")
	@ResponseBody
	public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
		String activityId = request.getParameter("activity_id");
		logger.debug("activityId=" + activityId);
		if (activityId == null || "".equals(activityId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		// Long.valueOf throws NumberFormatException for a non-numeric id such as "abc", and
		// nothing in this handler catches it.
		ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
		Results results = couponVerifyService.cardBind(paramBean);
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * Returns details for one card code, validated the same way as in useBind: PARA_ERROR first,
	 * then CARD_ERROR.
	 */
	@RequestMapping(value="/detail")
	@ResponseBody
	public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
		String couponCode = request.getParameter("coupon_code");
		logger.debug("couponCode=" + couponCode);
		if (couponCode == null || "".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
		}
		ParamBean paramBean = new ParamBean(couponCode);
		Results results = null;
		// The lookup and cardDetail run without a try/catch, so their exceptions are not converted
		// to SERVER_INTERNAL_ERROR.
		CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
		if (cardVerify != null) {
			results = cardVerify.cardDetail(paramBean);
		}else {
			results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	
	/**
	 * 下载文件
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/downCoupon")
	public void downCoupon(HttpServletRequest request, HttpServletResponse response) {
		// Streams the exported file for a coupon batch. The handler returns void and has no
		// @ResponseBody, so the body comes only from downloadCouponFromFile writing to the
		// response.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		// A missing or empty id is only logged. Nothing is written to the response in that case.
		if (couponBatchId != null && !"".equals(couponBatchId)) {
		   // The export runs on every download request. The Results data is then cast to a Map and
		   // its filePath entry is read, so this handler relies on exportBatchCoupon returning
		   // that shape.
		   Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));
		   Map map = (Map) results.getData();
		   String filePath = (String)map.get("filePath");
		   logger.debug(new JacksonUtil().getJson(results));
		   // The helper is given the response and writes the file found at filePath into it.
		   CouponCardTools.downloadCouponFromFile(filePath, response);
		} else {
			logger.error("参数传递错误");
		}
	}
	
	/**
	 * 下载新增文件
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/downAddCoupon")
	public void downAddCoupon(HttpServletRequest request, HttpServletResponse response) {
		// Follows the same flow as downCoupon, but the file comes from exportAddBatchCoupon
		// instead of exportBatchCoupon.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		if (couponBatchId != null && !"".equals(couponBatchId)) {
		   Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));
		   Map map = (Map) results.getData();
		   String filePath = (String)map.get("filePath");
		   logger.debug(new JacksonUtil().getJson(results));
		   CouponCardTools.downloadCouponFromFile(filePath, response);
		} else {
			logger.error("参数传递错误");
		}
	}
	
	/**
	 * 券生成
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceCoupon")
	@ResponseBody
	public Results produceCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Here Long.valueOf sits inside the try. A non-numeric id such as "abc" therefore comes
		// back as SERVER_INTERNAL_ERROR, unlike in rule and verify.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = couponService.produceCouponByBatchCount(Long.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 批次券总数
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/couponCount")
	@ResponseBody
	public Results couponCount(HttpServletRequest request, HttpServletResponse response) {
		// Returns the count that couponService reports for the batch. Both parse errors and
		// service errors become SERVER_INTERNAL_ERROR.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = couponService.couponCount(Long.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 新产生券
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceAddCoupon")
	@ResponseBody
	public Results produceAddCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Has the same shape as produceCouponByBatchCount but delegates to
		// produceAddCouponByBatchCount.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = couponService.produceAddCouponByBatchCount(Long.valueOf(couponBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 查询券
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/queryCoupon")
	@ResponseBody
	public Results searchCouponByPage(HttpServletRequest request, HttpServletResponse response) {
		 // These three search_ values are read one by one only for the debug log. The service
		 // receives them through searchParams below.
		 String couponBatchId = request.getParameter("search_couponBatchId");
		 String couponCode = request.getParameter("search_couponCode");
		 String status = request.getParameter("search_status");
		 String pageNumber = request.getParameter("pageNumber");
		 String pageSize = request.getParameter("pageSize");
		 logger.debug("couponBatchId=" + couponBatchId);
		 logger.debug("couponCode=" + couponCode);
		 logger.debug("status=" + status);
		 logger.debug("pageNumber=" + pageNumber);
		 logger.debug("pageSize=" + pageSize);
		 // Only the paging values are required. Every search_ filter is optional, so a request
		 // with only pageNumber=1&pageSize=20 searches with no filters.
		 if (pageNumber == null || "".equals(pageNumber)
				 || pageSize == null || "".equals(pageSize)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 // Collects every request parameter whose name begins with "search_". Any extra search_
		 // field a client sends therefore also reaches searchByPage.
		 Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		 Results results = null;
		 try {
			 // Both paging values are parsed inside the try, so a pageSize of "abc" gives
			 // SERVER_INTERNAL_ERROR rather than PARA_ERROR.
			 results = couponService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		 } catch (Exception e) {
			 e.printStackTrace();
			 logger.error(e.toString());
			 results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		 }
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 返回批次券下载地址给前端
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportCoupon")
	@ResponseBody
	public Results exportBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
		// Runs no export itself. It returns a link to downCoupon, and the export runs only when
		// that link is fetched.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Map map = new HashMap();
		// For couponBatchId 42 the value is "downCoupon?couponBatchId=42". Being relative, it
		// resolves against this controller's path to /couponcard_hengdian/downCoupon. The id is
		// copied in unparsed, so a bad id only fails when the link is followed.
		map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
		return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
	}
	
	/**
	 * 返回批次新增券下载地址给前端
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportAddCoupon")
	@ResponseBody
	public Results exportAddBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
		// Does the same as exportBatchCoupon, but the link points at downAddCoupon.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId=" + couponBatchId);
		if (couponBatchId == null || "".equals(couponBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Map map = new HashMap();
		map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 生成兑换券
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceExchange")
	@ResponseBody
	public Results producExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Generates exchange codes for a batch. Parse errors and service errors both become
		// SERVER_INTERNAL_ERROR.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = exchangeService.produceExchangeByBatchCount(Long.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 新增兑换券
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceAddExchange")
	@ResponseBody
	public Results producAddExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Does the same as producExchangeByBatchCount, delegating to
		// produceAddExchangeByBatchCount.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = exchangeService.produceAddExchangeByBatchCount(Long.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 查询兑换券
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/queryExchange")
	@ResponseBody
	public Results searchExchangeByPage(HttpServletRequest request, HttpServletResponse response) {
		 // The search_ values read here only feed the debug log. The filters reach the service
		 // through the prefix map.
		 String exchangeBatchId = request.getParameter("search_exchangeBatchId");
		 String exchangeCode = request.getParameter("search_exchangeCode");
		 String status = request.getParameter("search_status");
		 String pageNumber = request.getParameter("pageNumber");
		 String pageSize = request.getParameter("pageSize");
		 logger.debug("exchangeBatchId=" + exchangeBatchId);
		 logger.debug("exchangeCode=" + exchangeCode);
		 logger.debug("status=" + status);
		 logger.debug("pageNumber=" + pageNumber);
		 logger.debug("pageSize=" + pageSize);
		 if (pageNumber == null || "".equals(pageNumber)
				 || pageSize == null || "".equals(pageSize)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 // Collects every search_ parameter, including any the three reads above do not cover.
		 Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		 Results results = null;
		try {
			// Paging values are parsed inside the try, so non-numeric input becomes
			// SERVER_INTERNAL_ERROR.
			results = exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 批次兑换券导出
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportExchange")
	@ResponseBody
	public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
		 // Unlike the coupon export, this runs the export immediately and returns a download URL
		 // built from the file the service produced.
		 String exchangeBatchId = request.getParameter("exchangeBatchId");
		 
		 logger.debug("exchangeBatchId=" + exchangeBatchId);
		 if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 Results results = null;
		 try {
		     // On an exception, results becomes the SERVER_INTERNAL_ERROR Results, which then goes
		     // through the map step below.
		     results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));
		 } catch (Exception e) {
			 e.printStackTrace();
			 logger.error(e.toString());
			 results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		 }
		 // If the Results carries a Map, its filePath is rewritten. A Results with no data passes
		 // through unchanged because of the null check.
		 Map map = (Map) results.getData();
		 if (map != null) {
			 // Only the last path segment is kept. For example, "/data/export/ex_7.xls" becomes
			 // DownLoadPath.getFileDownURL() + "ex_7.xls". A Map without a filePath entry makes
			 // new File(null) throw NullPointerException.
			 map.put("filePath", DownLoadPath.getFileDownURL() + new File((String) map.get("filePath")).getName());
		 }
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 兑换券批次新增导出
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportAddExchange")
	@ResponseBody
	public Results exportAddBatchExchange(HttpServletRequest request, HttpServletResponse response) {
		 String exchangeBatchId = request.getParameter("exchangeBatchId");
		 
		 logger.debug("exchangeBatchId=" + exchangeBatchId);
		 if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 // The service call here is not wrapped, so its exceptions propagate. The URL rewrite
		 // below matches exportBatchExchange.
		 Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
		 Map map = (Map) results.getData();
		 if (map != null) {
			 map.put("filePath", DownLoadPath.getFileDownURL() + new File((String) map.get("filePath")).getName());
		 }
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 充值券批次一次性生成
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceRecharge")
	@ResponseBody
	public Results producRechargeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Generates a recharge batch. Long.valueOf and the service call both run unguarded, so a
		// bad id throws out of the handler.
		String rechargeBatchId = request.getParameter("rechargeBatchId");
		logger.debug("rechargeBatchId=" + rechargeBatchId);
		if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = rechargeService.produceRechargeByBatchCount(Long.valueOf(rechargeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 充值券批次新增生成
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceAddRecharge")
	@ResponseBody
	public Results producAddRechargeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Does the same as producRechargeByBatchCount, via produceAddRechargeByBatchCount.
		String rechargeBatchId = request.getParameter("rechargeBatchId");
		logger.debug("rechargeBatchId=" + rechargeBatchId);
		if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = rechargeService.produceAddRechargeByBatchCount(Long.valueOf(rechargeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 充值券查询
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/queryRecharge")
	@ResponseBody
	public Results searchRechargeByPage(HttpServletRequest request, HttpServletResponse response) {
		 // These values only feed the debug log. The service gets its filters through the prefix
		 // map.
		 String rechargeBatchId = request.getParameter("search_rechargeBatchId");
		 String rechargeCode = request.getParameter("search_rechargeCode");
		 String status = request.getParameter("search_status");
		 String pageNumber = request.getParameter("pageNumber");
		 String pageSize = request.getParameter("pageSize");
		 logger.debug("rechargeBatchId=" + rechargeBatchId);
		 logger.debug("rechargeCode=" + rechargeCode);
		 logger.debug("status=" + status);
		 logger.debug("pageNumber=" + pageNumber);
		 logger.debug("pageSize=" + pageSize);
		 if (pageNumber == null || "".equals(pageNumber)
				 || pageSize == null || "".equals(pageSize)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 // Collects every search_ parameter for the recharge search.
		 Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		 // Paging is parsed outside any try here, so a pageNumber of "abc" throws
		 // NumberFormatException instead of returning a Results.
		 Results results = rechargeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 批量充值券导出
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportRecharge")
	@ResponseBody
	public Results exportBatchRecharge(HttpServletRequest request, HttpServletResponse response) {
		 // Returns the service's Results unchanged. There is no filePath rewriting here, unlike
		 // the exchange exports.
		 String rechargeBatchId = request.getParameter("rechargeBatchId");
		 logger.debug("rechargeBatchId=" + rechargeBatchId);
		 if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 Results results = rechargeService.exportBatchRecharge(Long.valueOf(rechargeBatchId));
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	
	/**
	 * 批量充值券新增导出
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportAddRecharge")
	@ResponseBody
	public Results exportAddBatchRecharge(HttpServletRequest request, HttpServletResponse response) {
		 // Does the same as exportBatchRecharge, via exportAddBatchRecharge.
		 String rechargeBatchId = request.getParameter("rechargeBatchId");
		 logger.debug("rechargeBatchId=" + rechargeBatchId);
		 if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 Results results = rechargeService.exportAddBatchRecharge(Long.valueOf(rechargeBatchId));
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 会员卡批次一次性生成
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/produceMembership")
	@ResponseBody
	public Results produceMembershipByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		// Generates a membership batch. The id parse and the service call are unguarded.
		String membershipBatchId = request.getParameter("membershipBatchId");
		logger.debug("membershipBatchId=" + membershipBatchId);
		if (membershipBatchId == null || "".equals(membershipBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = membershipService.produceMembershipByBatchCount(Long.valueOf(membershipBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * Has the same flow as produceMembershipByBatchCount, delegating to
	 * produceAddMembershipByBatchCount.
	 */
	@RequestMapping(value="/produceAddMembership")
	@ResponseBody
	public Results produceAddMembershipByBatchCount(HttpServletRequest request, HttpServletResponse response) {
		String membershipBatchId = request.getParameter("membershipBatchId");
		logger.debug("membershipBatchId=" + membershipBatchId);
		if (membershipBatchId == null || "".equals(membershipBatchId)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = membershipService.produceAddMembershipByBatchCount(Long.valueOf(membershipBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 会员卡查询
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/queryMembership")
	@ResponseBody
	public Results searchMembershipByPage(HttpServletRequest request, HttpServletResponse response) {
		 // These values only feed the debug log. The filters reach the service through
		 // searchParams.
		 String membershipBatchId = request.getParameter("search_membershipBatchId");
		 String membershipCode = request.getParameter("search_membershipCode");
		 String status = request.getParameter("search_status");
		 String pageNumber = request.getParameter("pageNumber");
		 String pageSize = request.getParameter("pageSize");
		 logger.debug("membershipBatchId=" + membershipBatchId);
		 logger.debug("membershipCode=" + membershipCode);
		 logger.debug("status=" + status);
		 logger.debug("pageNumber=" + pageNumber);
		 logger.debug("pageSize=" + pageSize);
		 if (pageNumber == null || "".equals(pageNumber)
				 || pageSize == null || "".equals(pageSize)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 // Collects every search_ parameter for the membership search.
		 Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		 // Integer.valueOf on the paging values is not caught here, so non-numeric paging throws
		 // out of the handler.
		 Results results = membershipService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 批量会员卡导出
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportMembership")
	@ResponseBody
	public Results exportBatchMembership(HttpServletRequest request, HttpServletResponse response) {
		 // Returns the service's Results as-is, with no download URL rewriting.
		 String membershipBatchId = request.getParameter("membershipBatchId");
		 logger.debug("membershipBatchId=" + membershipBatchId);
		 if (membershipBatchId == null || "".equals(membershipBatchId)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 Results results = membershipService.exportBatchMembership(Long.valueOf(membershipBatchId));
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}
	
	/**
	 * 新增会员卡导出
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="/exportAddMembership")
	@ResponseBody
	public Results exportAddBatchMembership(HttpServletRequest request, HttpServletResponse response) {
		 // Has the same flow as exportBatchMembership, via exportAddBatchMembership.
		 String membershipBatchId = request.getParameter("membershipBatchId");
		 logger.debug("membershipBatchId=" + membershipBatchId);
		 if (membershipBatchId == null || "".equals(membershipBatchId)) {
			 return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		 }
		 Results results = membershipService.exportAddBatchMembership(Long.valueOf(membershipBatchId));
		 logger.debug(new JacksonUtil().getJson(results));
		 return results;
	}

}
