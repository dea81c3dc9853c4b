/*
 * Serves the HTTP endpoints under /couponcard_bubugao, which fall into two groups. The card
 * actions (use-and-bind, rule, verify, refund and detail) check their request values and reject an
 * empty or malformed coupon code with PARA_ERROR or CARD_ERROR. They then wrap the values in a
 * ParamBean and hand it to the CardVerify implementation that CardVerifyContext picks for that
 * code, while bind always uses the bean named couponVerifyService. The batch endpoints for
 * coupons, exchange cards, recharge cards and membership cards pass a parsed batch id or paging
 * values straight to the matching injected service. For coupons and exchange cards, exporting
 * takes two requests: the export endpoint only returns a relative link, and the linked download
 * endpoint asks the service for the file and streams it into the response.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.bubugao.pojo.BubugaoChannel;
import com.jalsano.couponcard.bubugao.service.channel.ChannelService;
import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.membership.service.MembershipService;
import com.jalsano.couponcard.recharge.service.RechargeService;
import com.jalsano.couponcard.utils.CouponCardConstants;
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
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springside.modules.web.Servlets;

@Controller
@RequestMapping(value = "/couponcard_bubugao")
public class CouponCardBuBuGaoController {

	/**
	 * Most handlers log every incoming value and the JSON form of their result at debug level.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(CouponCardBuBuGaoController.class);

	@Autowired
	private CouponVerifyService couponVerifyService;

	/**
	 * Backs the coupon batch endpoints: produce, append, count, paging and the two download
	 * handlers that build the export file.
	 */
	@Autowired
	private CouponService couponService;

	/**
	 * Backs the exchange-card endpoints: produce, append, paging and the two download handlers
	 * that build the export file.
	 */
	@Autowired
	private ExchangeService exchangeService;

	/**
	 * Backs the membership-card endpoints, including both exports, whose Results are returned
	 * directly instead of as a download link.
	 */
	@Autowired
	private MembershipService membershipService;

	/**
	 * Backs the recharge-card endpoints; as with membership, its export Results are returned
	 * directly to the caller.
	 */
	@Autowired
	private RechargeService rechargeService;
	/**
	 * 用户使用并绑定
	 */
	@ResponseBody
	@RequestMapping(value = "/useBind")
	public Results useBind(HttpServletRequest request,HttpServletResponse response) {
		// Only coupon_code is read, and that one code both fills the ParamBean and chooses the
		// CardVerify implementation.
		String couponCode = request.getParameter("coupon_code");
		// A null or empty code yields PARA_ERROR before the legitimacy check runs, so
		// checkCardCodeLegitimacy only ever sees a non-empty string; a code it rejects yields
		// CARD_ERROR and no implementation is looked up.
		logger.debug("couponCode="+couponCode);

		//参数错误
		if(couponCode == null || "".equals(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		//验证用户输入券号或核销码合法有效性
		if(!CouponCardTools.checkCardCodeLegitimacy(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());

		//参数实体化
		ParamBean paramBean = new ParamBean(couponCode);
		//返回值
		Results results = null;
		// The lookup and the delegated call are guarded together; any exception from either is
		// printed, logged by its toString and turned into SERVER_INTERNAL_ERROR, so the client
		// still receives a Results object.
		try{
			//获取CardVerify接口实现类，根据couponCode获取不同的接口实现
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request,couponCode);
			// A null from CardVerifyContext means no implementation matched this code, and it is
			// reported as CODE_OR_CARD_ERROR instead of an exception.
			if(cardVerify != null){
				// cardUseBind receives a ParamBean built from the coupon code alone.
				results = cardVerify.cardUseBind(paramBean);
			}else{
				results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		}catch (Exception e){
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		// Unlike the other card handlers, this one returns its result without a debug dump.
		return results;
	}

	@ResponseBody
	@RequestMapping(value = "/getchannelbyid")
	public Map getchannelbyid(HttpServletRequest request,HttpServletResponse response)
	{
		// channelid goes to Long.valueOf with no emptiness check, so a missing or non-numeric
		// value throws NumberFormatException out of the handler instead of producing an errCode.
		String channelid = request.getParameter("channelid");
		// The lookup goes through a static ChannelService method, not an injected bean.
		BubugaoChannel bubugaoChannel = ChannelService.getchannelbyid(Long.valueOf(channelid));
		// The answer is a raw map rather than Results; errCode 0 and errMsg ok are set
		// unconditionally, and data holds whatever getchannelbyid returned, null included.
		Map rmap = new HashMap();
		rmap.put("errCode",0);
		rmap.put("errMsg","ok");
		rmap.put("data",bubugaoChannel);
		return rmap;
	}
	@ResponseBody
	@RequestMapping(value = "/getchannels")
	public Map getchannels(HttpServletRequest request,HttpServletResponse response)
	{
		// Uses the same errCode/errMsg/data envelope as getchannelbyid, with the whole channel
		// collection from ChannelService.getchannels as data.
		Map rmap = new HashMap();
		rmap.put("errCode",0);
		rmap.put("errMsg","ok");
		rmap.put("data",ChannelService.getchannels());
		return rmap;
	}

	/**
	 * 请求
	 */
	@ResponseBody
	@RequestMapping(value = "/rule")
	public Results rule(HttpServletRequest request,HttpServletResponse response) {
		// channel_id is read from a request header, while the other three values are query or form
		// parameters, so a caller that sends channel_id as a parameter gets PARA_ERROR.
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNumber = request.getParameter("order_number");
		logger.debug("planId="+planId);
		logger.debug("channelId="+channelId);
		// All four values must be non-empty; order_number is then parsed by Integer.valueOf while
		// the ParamBean is built, outside the try block, so a non-numeric order_number escapes as
		// NumberFormatException rather than SERVER_INTERNAL_ERROR.
		logger.debug("couponCode="+couponCode);

		//参数错误
		if(planId == null || "".equals(planId) || channelId == null || "".equals(channelId) || orderNumber == null || "".equals(orderNumber) || couponCode == null || "".equals(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		//验证用户输入券号或核销码合法有效性
		if(!CouponCardTools.checkCardCodeLegitimacy(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());

		//参数实体化
		ParamBean paramBean = new ParamBean(planId,channelId,couponCode,Integer.valueOf(orderNumber));
		//返回值
		Results results = null;
		// Selection mirrors useBind: CardVerifyContext chooses by coupon code, and the call goes
		// to cardRule with the four-value ParamBean.
		try{
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request,couponCode);
			if(cardVerify != null){
				results = cardVerify.cardRule(paramBean);
			}else{
				results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		}catch (Exception e){
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		// The result is serialized to JSON only for this debug line, and a new JacksonUtil is
		// created on each call.
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 核销
	 * 取消核销
	 */
	@ResponseBody
	@RequestMapping(value = "/verify")
	public Results verify(HttpServletRequest request,HttpServletResponse response) {
		// Five values are read: order_no is passed on as a string, while order_number must parse
		// as an Integer; for example, order_no A100 with order_number 2 builds a ParamBean holding
		// "A100" and 2.
		String planId = request.getParameter("plan_id");
		String channelId = request.getHeader("channel_id");
		String couponCode = request.getParameter("coupon_code");
		String orderNo = request.getParameter("order_no");
		String orderNumber = request.getParameter("order_number");
		logger.debug("planId="+planId);
		logger.debug("channelId="+channelId);
		logger.debug("couponCode="+couponCode);
		// Any of the five values being null or empty gives PARA_ERROR, and as in rule, a
		// non-numeric order_number throws from Integer.valueOf before the try block is entered.
		logger.debug("orderNo="+orderNo);
		//参数错误
		if(planId == null || "".equals(planId) || channelId == null || "".equals(channelId) || orderNumber == null || "".equals(orderNumber) || orderNo == null || "".equals(orderNo) || couponCode == null || "".equals(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		//验证用户输入券号或核销码合法有效性
		if(!CouponCardTools.checkCardCodeLegitimacy(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());

		//参数实体化
		ParamBean paramBean = new ParamBean(planId,channelId,couponCode,orderNo,Integer.valueOf(orderNumber));
		//返回值
		Results results = null;
		try{
			CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request,couponCode);
			if(cardVerify != null){
				// The handler calls cardCancelVerify on whichever implementation matched the code;
				// an exception there becomes SERVER_INTERNAL_ERROR, as in the other guarded
				// handlers.
				results = cardVerify.cardCancelVerify(paramBean);
			}else{
				results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		}catch (Exception e){
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 退款
	 */
	@ResponseBody
	@RequestMapping(value = "/refund")
	public Results cardRefund(HttpServletRequest request,HttpServletResponse response) {
		//1.验证传递参数的正确性
		String couponCode = request.getParameter("coupon_code");
		// Refund needs both the coupon code and order_no; order_no stays a string in the two-value
		// ParamBean.
		String orderNo = request.getParameter("order_no");
		logger.debug("couponCode="+couponCode);
		logger.debug("orderNo="+orderNo);
		//参数错误
		if(orderNo == null || "".equals(orderNo) || couponCode == null || "".equals(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		//验证用户输入券号或核销码合法有效性
		if(!CouponCardTools.checkCardCodeLegitimacy(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());

		//参数实体化
		ParamBean paramBean = new ParamBean(couponCode,orderNo);

		// There is no try block here, so an exception from CardVerifyContext or cardRefund
		// propagates to Spring's exception handling instead of becoming SERVER_INTERNAL_ERROR.
		Results results = null;
		CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request,couponCode);
		// A null implementation still maps to CODE_OR_CARD_ERROR.
		if(cardVerify != null){
			results = cardVerify.cardRefund(paramBean);
		}else{
			results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 用户领取绑定
	 */
	@ResponseBody
	@RequestMapping(value = "/bind")
	public Results cardBind(HttpServletRequest request,HttpServletResponse response) {
		//1.验证传递参数的正确性
		String activityId = request.getParameter("activity_id");
		// activity_id is the only input and there is no coupon code, so no legitimacy check runs;
		// Long.valueOf throws NumberFormatException for a non-numeric activity_id.
		logger.debug("activityId="+activityId);
		//参数错误
		if(activityId == null || "".equals(activityId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		//参数实体化
		ParamBean paramBean = new ParamBean(Long.valueOf(activityId));

		// getRequiredWebApplicationContext throws IllegalStateException when no root web
		// application context is registered for this servlet context.
		WebApplicationContext wac=WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext());
		// With no coupon code to choose by, the implementation is fixed: the bean named
		// couponVerifyService is fetched by name and cast, so that bean must be a
		// CouponVerifyService or a ClassCastException follows.
		CardVerify cardVerify = (CouponVerifyService)wac.getBean("couponVerifyService");
		// cardBind runs without a try block, so its exceptions leave the handler.
		Results results = cardVerify.cardBind(paramBean);

		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 查询
	 */
	@ResponseBody
	@RequestMapping(value = "/detail")
	public Results cardDetail(HttpServletRequest request,HttpServletResponse response) {
		//1.验证传递参数的正确性
		String couponCode = request.getParameter("coupon_code");
		// Detail applies the same checks as useBind: an empty code gives PARA_ERROR and an illegal
		// one gives CARD_ERROR.
		logger.debug("couponCode="+couponCode);
		//参数错误
		if(couponCode == null || "".equals(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		//验证用户输入券号或核销码合法有效性
		if(!CouponCardTools.checkCardCodeLegitimacy(couponCode))
			return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());

		//参数实体化
		ParamBean paramBean = new ParamBean(couponCode);

		// As in refund, the lookup and cardDetail run outside any try block, so their exceptions
		// propagate.
		Results results = null;
		CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request,couponCode);
		if(cardVerify != null){
			results = cardVerify.cardDetail(paramBean);
		}else{
			results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 下载优惠券
	 */
	@RequestMapping(value = "/downCoupon")
	public void downCoupon(HttpServletRequest request,HttpServletResponse response){
		// This handler has no @ResponseBody: it writes the file straight into the response and
		// returns nothing.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		// A missing id is only logged, so the client receives an empty response instead of a
		// Results error.
		if(couponBatchId == null || "".equals(couponBatchId)){
			logger.error("参数传递错误");
			return;
		}
		// exportBatchCoupon builds the export; the data of its Results must be a Map holding a
		// filePath string, otherwise the cast or the map lookup throws.
		Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));
		Map map = (Map)results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		// Streams the file at filePath into the response; this endpoint is the target of the link
		// that exportCoupon returns.
		CouponCardTools.downloadCouponFromFile(filePath,response);
	}
	/**
	 * 下载追加优惠券
	 */
	@RequestMapping(value = "/downAddCoupon")
	public void downAddCoupon(HttpServletRequest request,HttpServletResponse response){
		// Follows the same flow as downCoupon but for appended coupons: exportAddBatchCoupon
		// produces the file, and exportAddCoupon hands out the link to this endpoint.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		if(couponBatchId == null || "".equals(couponBatchId)){
			logger.error("参数传递错误");
			return;
		}
		Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));
		Map map = (Map)results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath,response);
	}
	/**
	 * 创建优惠券列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceCoupon")
	public Results produceCouponByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// The batch id must be present; Long.valueOf then parses it, so a non-numeric value throws
		// NumberFormatException.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		//参数错误
		if(couponBatchId == null || "".equals(couponBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		// Generation happens inside CouponService, and its Results is returned unchanged.
		Results results = couponService.produceCouponByBatchCount(Long.valueOf(couponBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 根据批次的生成的 优惠券的 数量
	 */
	@ResponseBody
	@RequestMapping(value = "/couponCount")
	public Results couponCount(HttpServletRequest request,HttpServletResponse response){
		// Uses the same validation as produceCoupon, then passes the parsed batch id to
		// couponCount and returns its Results unchanged.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		//参数错误
		if(couponBatchId == null || "".equals(couponBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = couponService.couponCount(Long.valueOf(couponBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 创建追加的优惠券列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceAddCoupon")
	public Results produceAddCouponByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Differs from produceCoupon only in the service method it calls,
		// produceAddCouponByBatchCount.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		//参数错误
		if(couponBatchId == null || "".equals(couponBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = couponService.produceAddCouponByBatchCount(Long.valueOf(couponBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 分页查询优惠券
	 */
	@ResponseBody
	@RequestMapping(value = "/queryCoupon")
	public Results searchCouponByPage(HttpServletRequest request,HttpServletResponse response){
		// These three search_ values are read only for logging; the filters actually passed on are
		// gathered below by their prefix.
		String couponBatchId = request.getParameter("search_couponBatchId");
		String couponCode = request.getParameter("search_couponCode");
		String status = request.getParameter("search_status");
		String pageNumber = request.getParameter("pageNumber");
		String pageSize = request.getParameter("pageSize");
		logger.debug("couponBatchId="+couponBatchId);
		logger.debug("couponCode="+couponCode);
		logger.debug("status="+status);
		logger.debug("pageNumber="+pageNumber);
		logger.debug("pageSize="+pageSize);
		//参数错误
		if(pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		// Every request parameter whose name starts with search_ is collected here, so search
		// parameters other than the three logged above also reach the service.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        // Only the paging values are required, and both must parse as Integer: pageNumber=abc
        // throws NumberFormatException, while a value such as 0 passes and is left to the service.
        Results results = couponService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 同步导出优惠券
	 */
	@ResponseBody
	@RequestMapping(value = "/exportCoupon")
	public Results exportBatchCoupon(HttpServletRequest request,HttpServletResponse response){
		// Makes no service call; it only checks that couponBatchId is present and returns a link
		// for the client to fetch.
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		//参数错误
		if(couponBatchId == null || "".equals(couponBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Map map = new HashMap();
		// The link is relative, so for couponBatchId=12 requested from
		// /couponcard_bubugao/exportCoupon it resolves to
		// /couponcard_bubugao/downCoupon?couponBatchId=12, where the file is built; the id is not
		// parsed here, so a bad value surfaces only at download time.
		map.put("filePath","downCoupon?couponBatchId="+couponBatchId);
		// Returns NORMAL status with the link under filePath, the same key name the download
		// handlers read from the service's Results.
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
		return results;
	}
	/**
	 * 同步导出追加优惠券
	 */
	@ResponseBody
	@RequestMapping(value = "/exportAddCoupon")
	public Results exportAddBatchCoupon(HttpServletRequest request,HttpServletResponse response){
		String couponBatchId = request.getParameter("couponBatchId");
		logger.debug("couponBatchId="+couponBatchId);
		//参数错误
		if(couponBatchId == null || "".equals(couponBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Map map = new HashMap();
		// Works like exportCoupon but links to downAddCoupon, so the appended-coupon file is built
		// only when that link is fetched.
		map.put("filePath","downAddCoupon?couponBatchId="+couponBatchId);
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 创建兑换券列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceExchange")
	public Results producExchangeByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Exchange-card generation mirrors produceCoupon: a presence check, a Long parse, then
		// produceExchangeByBatchCount.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		//参数错误
		if(exchangeBatchId == null || "".equals(exchangeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = exchangeService.produceExchangeByBatchCount(Long.valueOf(exchangeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 创建追加兑换券列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceAddExchange")
	public Results producAddExchangeByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Appends to an exchange batch through produceAddExchangeByBatchCount, with the same
		// validation as produceExchange.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		//参数错误
		if(exchangeBatchId == null || "".equals(exchangeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = exchangeService.produceAddExchangeByBatchCount(Long.valueOf(exchangeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 分页查询兑换券
	 */
	@ResponseBody
	@RequestMapping(value = "/queryExchange")
	public Results searchExchangeByPage(HttpServletRequest request,HttpServletResponse response){
		// As in queryCoupon, these values are only logged; search_exchangeBatchId,
		// search_exchangeCode and search_status reach the service through the prefix map.
		String exchangeBatchId = request.getParameter("search_exchangeBatchId");
		String exchangeCode = request.getParameter("search_exchangeCode");
		String status = request.getParameter("search_status");
		String pageNumber = request.getParameter("pageNumber");
		String pageSize = request.getParameter("pageSize");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		logger.debug("exchangeCode="+exchangeCode);
		logger.debug("status="+status);
		logger.debug("pageNumber="+pageNumber);
		logger.debug("pageSize="+pageSize);
		//参数错误
		if(pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		// pageNumber and pageSize must both be present and parse as Integer before ExchangeService
		// is called.
		Results results = exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 同步导出兑换券
	 */
	@ResponseBody
	@RequestMapping(value = "/exportExchange")
	public Results exportBatchExchange(HttpServletRequest request,HttpServletResponse response){
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		//参数错误
		if(exchangeBatchId == null || "".equals(exchangeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Map map = new HashMap();
		// Returns downExchange?exchangeBatchId=<id> as a relative link without touching
		// ExchangeService; the export itself happens in downExchange.
		map.put("filePath","downExchange?exchangeBatchId="+exchangeBatchId);
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
		return results;
	}
	/**
	 * 下载兑换券
	 */
	@RequestMapping(value = "/downExchange")
	public void downExchange(HttpServletRequest request,HttpServletResponse response){
		// Counterpart of the exportExchange link; a missing id is logged and the response is left
		// empty.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		//参数错误
		if(exchangeBatchId == null || "".equals(exchangeBatchId)){
			logger.error("参数传递错误");
			return;
		}
		// exportBatchExchange must return a Map with filePath as its data, and the file is then
		// streamed with the same helper the coupon downloads use.
		Results results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));
		Map map = (Map)results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath,response);
	}
	/**
	 * 同步导出追加兑换券
	 */
	@ResponseBody
	@RequestMapping(value = "/exportAddExchange")
	public Results exportAddBatchExchange(HttpServletRequest request,HttpServletResponse response){
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		//参数错误
		if(exchangeBatchId == null || "".equals(exchangeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Map map = new HashMap();
		// Links to downAddExchange; as with the other link exports, the id is only checked for
		// presence here.
		map.put("filePath","downAddExchange?exchangeBatchId="+exchangeBatchId);
		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
		return results;
	}
	/**
	 * 下载追加兑换券
	 */
	@RequestMapping(value = "/downAddExchange")
	public void downAddExchange(HttpServletRequest request,HttpServletResponse response){
		// Serves the link from exportAddExchange; a missing id is logged and nothing is written.
		String exchangeBatchId = request.getParameter("exchangeBatchId");
		logger.debug("exchangeBatchId="+exchangeBatchId);
		//参数错误
		if(exchangeBatchId == null || "".equals(exchangeBatchId)){
			logger.error("参数传递错误");
			return;
		}
		// Builds the appended-exchange export through exportAddBatchExchange and streams it, under
		// the same filePath contract as downExchange.
		Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
		Map map = (Map)results.getData();
		String filePath = (String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath,response);
	}
	/**
	 * 创建充值卡列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceRecharge")
	public Results producRechargeByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Recharge-card generation: the same presence check and Long parse, then
		// produceRechargeByBatchCount.
		String rechargeBatchId = request.getParameter("rechargeBatchId");
		logger.debug("rechargeBatchId="+rechargeBatchId);
		//参数错误
		if(rechargeBatchId == null || "".equals(rechargeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = rechargeService.produceRechargeByBatchCount(Long.valueOf(rechargeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 创建追加充值卡列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceAddRecharge")
	public Results producAddRechargeByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Appends to a recharge batch through produceAddRechargeByBatchCount; a non-numeric id
		// throws NumberFormatException.
		String rechargeBatchId = request.getParameter("rechargeBatchId");
		logger.debug("rechargeBatchId="+rechargeBatchId);
		//参数错误
		if(rechargeBatchId == null || "".equals(rechargeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = rechargeService.produceAddRechargeByBatchCount(Long.valueOf(rechargeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 分页查询充值卡
	 */
	@ResponseBody
	@RequestMapping(value = "/queryRecharge")
	public Results searchRechargeByPage(HttpServletRequest request,HttpServletResponse response){
		// Logged only; the recharge filters are passed on through the search_ prefix map below.
		String rechargeBatchId = request.getParameter("search_rechargeBatchId");
		String rechargeCode = request.getParameter("search_rechargeCode");
		String status = request.getParameter("search_status");
		String pageNumber = request.getParameter("pageNumber");
		String pageSize = request.getParameter("pageSize");
		logger.debug("rechargeBatchId="+rechargeBatchId);
		logger.debug("rechargeCode="+rechargeCode);
		logger.debug("status="+status);
		logger.debug("pageNumber="+pageNumber);
		logger.debug("pageSize="+pageSize);
		//参数错误
		if(pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		// Collects every search_ parameter for RechargeService.searchByPage, with pageNumber and
		// pageSize parsed as Integer.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		Results results = rechargeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 同步导出充值卡
	 */
	@ResponseBody
	@RequestMapping(value = "/exportRecharge")
	public Results exportBatchRecharge(HttpServletRequest request,HttpServletResponse response){
		// Unlike the coupon and exchange exports, this calls exportBatchRecharge at once and
		// returns its Results, so no separate download request is involved.
		String rechargeBatchId = request.getParameter("rechargeBatchId");
		logger.debug("rechargeBatchId="+rechargeBatchId);
		//参数错误
		if(rechargeBatchId == null || "".equals(rechargeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = rechargeService.exportBatchRecharge(Long.valueOf(rechargeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 同步导出追加充值卡
	 */
	@ResponseBody
	@RequestMapping(value = "/exportAddRecharge")
	public Results exportAddBatchRecharge(HttpServletRequest request,HttpServletResponse response){
		// Appended recharge cards are exported the same way, directly through
		// exportAddBatchRecharge.
		String rechargeBatchId = request.getParameter("rechargeBatchId");
		logger.debug("rechargeBatchId="+rechargeBatchId);
		//参数错误
		if(rechargeBatchId == null || "".equals(rechargeBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = rechargeService.exportAddBatchRecharge(Long.valueOf(rechargeBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 创建会员卡列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceMembership")
	public Results produceMembershipByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Membership-card generation: a presence check, a Long parse, then
		// produceMembershipByBatchCount.
		String membershipBatchId = request.getParameter("membershipBatchId");
		logger.debug("membershipBatchId="+membershipBatchId);
		//参数错误
		if(membershipBatchId == null || "".equals(membershipBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = membershipService.produceMembershipByBatchCount(Long.valueOf(membershipBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 创建追加会员卡列表
	 */
	@ResponseBody
	@RequestMapping(value = "/produceAddMembership")
	public Results produceAddMembershipByBatchCount(HttpServletRequest request,HttpServletResponse response){
		// Appends to a membership batch through produceAddMembershipByBatchCount, with the same
		// validation.
		String membershipBatchId = request.getParameter("membershipBatchId");
		logger.debug("membershipBatchId="+membershipBatchId);
		//参数错误
		if(membershipBatchId == null || "".equals(membershipBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = membershipService.produceAddMembershipByBatchCount(Long.valueOf(membershipBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 分页查询会员卡
	 */
	@ResponseBody
	@RequestMapping(value = "/queryMembership")
	public Results searchMembershipByPage(HttpServletRequest request,HttpServletResponse response){
		// Logged only; the membership filters reach the service through the search_ prefix map.
		String membershipBatchId = request.getParameter("search_membershipBatchId");
		String membershipCode = request.getParameter("search_membershipCode");
		String status = request.getParameter("search_status");
		String pageNumber = request.getParameter("pageNumber");
		String pageSize = request.getParameter("pageSize");
		logger.debug("membershipBatchId="+membershipBatchId);
		logger.debug("membershipCode="+membershipCode);
		logger.debug("status="+status);
		logger.debug("pageNumber="+pageNumber);
		logger.debug("pageSize="+pageSize);
		//参数错误
		if(pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		// Collects every search_ parameter for MembershipService.searchByPage; pageNumber and
		// pageSize must parse as Integer.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		Results results = membershipService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 同步导出会员卡
	 */
	@ResponseBody
	@RequestMapping(value = "/exportMembership")
	public Results exportBatchMembership(HttpServletRequest request,HttpServletResponse response){
		// Exports directly through exportBatchMembership and returns its Results, as the recharge
		// export does.
		String membershipBatchId = request.getParameter("membershipBatchId");
		logger.debug("membershipBatchId="+membershipBatchId);
		//参数错误
		if(membershipBatchId == null || "".equals(membershipBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = membershipService.exportBatchMembership(Long.valueOf(membershipBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	/**
	 * 同步导出追加会员卡
	 */
	@ResponseBody
	@RequestMapping(value = "/exportAddMembership")
	public Results exportAddBatchMembership(HttpServletRequest request,HttpServletResponse response){
		// Appended membership cards are exported directly through exportAddBatchMembership, with
		// no download link step.
		String membershipBatchId = request.getParameter("membershipBatchId");
		logger.debug("membershipBatchId="+membershipBatchId);
		//参数错误
		if(membershipBatchId == null || "".equals(membershipBatchId))
			return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());

		Results results = membershipService.exportAddBatchMembership(Long.valueOf(membershipBatchId));
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
}
