/*
 * Exposes the coupon-card HTTP endpoints under one base path and delegates every piece of business
 * work to injected services. The per-code operations (use-bind, rule, cancel-verify, refund,
 * detail) share one pipeline: the caller's coupon_code is handed to
 * shangYingCouponHistoryService.couponHistoryHandle, the couponCode it returns is checked with
 * CouponCardTools.checkCardCodeLegitimacy, and then a CardVerify chosen by CardVerifyContext for
 * that translated code performs the action. Batch endpoints pass a parsed batch id to
 * CouponService or ExchangeService, and export endpoints return a relative download link that the
 * matching down* endpoint serves as a file. Most handlers report failure as a Results carrying an
 * API_RETURN_STATUS value and description, and turn exceptions raised inside their try block into
 * SERVER_INTERNAL_ERROR. The controller keeps no request state of its own; the only fields are the
 * logger and the injected services.
 */
package com.jalsano.couponcard.controller;

import static com.jalsano.couponcard.utils.CouponCardConstants.NORMAL;

import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.externalinterface.domain.CouponChannel;
import com.jalsano.couponcard.externalinterface.service.CouponChannelService;
import com.jalsano.couponcard.externalinterface.service.ExternalService;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.CardVerifyContext;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;
import com.jalsano.couponcard.verify.shangyingcouponimpl.ShangYingCouponHistoryService;

import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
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
 * Every handler below is reached under /couponcard_shangyingyg, for example
 * /couponcard_shangyingyg/useBind.
 */
@Controller
@RequestMapping("/couponcard_shangyingyg")
public class CouponCardShangYingYGController {
	
	/**
	 * One logger shared by all handlers; each handler writes its raw inputs and, in most handlers,
	 * the JSON of the returned Results at debug level.
	 */
	private static Logger logger = LoggerFactory.getLogger(CouponCardShangYingYGController.class);

	@Autowired
	private CouponService couponService;
	
	@Autowired
	private ExchangeService exchangeService;
	
	@Autowired
	private CouponChannelService couponChannelService;
	
	@Resource
	private ShangYingCouponHistoryService shangYingCouponHistoryService;

	@Autowired
	private ExternalService externalService;
	
	/**
	 * Returns a plain map with errCode, errMsg and data instead of a Results, so callers of this
	 * endpoint read a different response shape from the rest of the controller.
	 */
	@RequestMapping("/queryChannel")
	@ResponseBody
	public Map getchannelbyid(HttpServletRequest request, HttpServletResponse response) {
		String channelid = request.getParameter("channelid");
		// The channelid parameter is parsed as a Long before the lookup, and the lookup is not
		// inside a try block.
		CouponChannel couponChannel = couponChannelService.findById(Long.valueOf(channelid));
		// errCode 0 with the channel object as data means found; errCode 1 with an empty string as
		// data means the service returned null.
		Map rmap = new HashMap();
		if (couponChannel != null) {
			rmap.put("errCode", 0);
			rmap.put("errMsg", "ok");
			rmap.put("data", couponChannel);
		} else {
			rmap.put("errCode", 1);
			rmap.put("errMsg", "没用查询到该渠道信息！");
			rmap.put("data", "");
		}
		return rmap;
	}
	
	/**
	 * 绑定接口
	 * 业务描述：给绑定券码平台返回券码信息。
	 * 简单参数：
	 * 参数名		参数类型 	是否必填 变量名 
	 * 券码		String		必填		coupon_code
	 */
 	@SuppressWarnings("unchecked")
	@RequestMapping("/useBind")
	@ResponseBody
	public Results useBind(HttpServletRequest request, HttpServletResponse response) {
		
		// Only coupon_code is read; the channel header used by the other per-code endpoints is not
		// needed for binding.
		String couponCode = request.getParameter("coupon_code");
		logger.debug("couponCode=" + couponCode);
		
		// A null or empty code is rejected before any service is touched, so couponHistoryHandle
		// never sees an empty value.
		if (null==couponCode||"".equals(couponCode)) {
			return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			
			
			// Translates the externally supplied code into the code stored in the coupon table;
			// all later steps use the translated code, not the one the caller sent.
			Results cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);//根据外域券码获取券码表券码
			// Any status from the translation other than NORMAL is handed back to the caller
			// unchanged, so its status and message reach the client as they are.
			if (!cresults.getStatus().equals(NORMAL)) {
				return cresults;
			}
			// On success the translation's data is a map whose couponCode entry holds the internal
			// code; the unchecked cast is why the method suppresses unchecked warnings.
			Map<String, Object> rparams = (Map<String, Object>) cresults.getData();
			String rcouponCode = (String) rparams.get("couponCode");
			// The format check runs on the translated code, so a valid external code that maps to
			// a malformed internal code still yields CARD_ERROR.
			if (!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)) {
				return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			}
			// The single-argument ParamBean carries only the internal coupon code, which is all
			// cardUseBind receives.
			ParamBean paramBean = new ParamBean(rcouponCode);

			// 创建绑定上下文
			CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
			// CardVerifyContext picks the verifier from the request and the internal code; a null
			// result means no verifier applies to this code and is reported as CODE_OR_CARD_ERROR.
			if (cardVerify != null) {
				results = cardVerify.cardUseBind(paramBean);
			} else {
				results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
			}
		} catch (Exception e) {
			// Anything thrown from translation onward lands here and is reported as
			// SERVER_INTERNAL_ERROR, so the caller never sees the exception text.
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		return results;
	}
	
	/**
	 * 适用范围查询接口
	 * 业务描述：查询该券是否在指定门店使用。
	 * Headers传值：
	 * 　channel_id	渠道ID
	 * 简单参数：
	 * 参数名		参数类型 	是否必填 	变量名 
	 * 计划ID		String			必填		plan_id
	 * 券码			String			必填		coupon_code
	 * 订单号		String			必填		order_number
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/rule")
	@ResponseBody
	public Results rule(HttpServletRequest request, HttpServletResponse response) {
	    
	    // plan_id, coupon_code and order_number come from request parameters, while channel_id
	    // comes from an HTTP header.
	    String planId = request.getParameter("plan_id");
	    String channelId = request.getHeader("channel_id");
	    String couponCode = request.getParameter("coupon_code");
	    String orderNumber = request.getParameter("order_number");
	    logger.debug("planId=" + planId);
	    logger.debug("channelId=" + channelId);
	    logger.debug("couponCode=" + couponCode);
	    
	    // All four values must be non-null and non-empty; a missing header fails the same way as a
	    // missing parameter, with PARA_ERROR.
	    if (null == planId || "".equals(planId) || null == channelId || "".equals(channelId) || null == orderNumber || "".equals(orderNumber)
	    		|| null == couponCode || "".equals(couponCode)) {
	    	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
	    }
	    Results results = null;
	    try {
	    	
	    	// Same translation and early return as in useBind; rule, verify, refund and detail all
	    	// repeat this sequence before building their ParamBean.
	    	Results cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);//根据外域券码获取券码表券码
			if (!cresults.getStatus().equals(NORMAL)) {
				return cresults;
			}
			Map<String, Object> rparams = (Map<String, Object>) cresults.getData();
			String rcouponCode = (String) rparams.get("couponCode");
			if (!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)) {
				return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			}
		    // order_number is converted with Integer.valueOf inside the try block, so a value such
		    // as "12a" or one past Integer.MAX_VALUE, for example "3000000000", throws
		    // NumberFormatException and the handler returns SERVER_INTERNAL_ERROR instead of
		    // PARA_ERROR.
		    ParamBean paramBean = new ParamBean(planId, channelId, rcouponCode, Integer.valueOf(orderNumber));

	        // 创建适用范围上下文
	        CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
	        if (cardVerify != null) {
	            // cardRule receives plan, channel, internal code and the numeric order number
	            // through the four-argument ParamBean.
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
	    // The outcome is serialized to JSON only for the debug log; the returned object itself is
	    // what Spring writes as the response body.
	    logger.debug(new JacksonUtil().getJson(results));
		return results;
	}
	
	/**
	 * 取消核销接口
	 * 业务描述：取消券的核销。
	 * Headers传值：
	 * 　channel_id	渠道ID
	 * 参数名		参数类型 	是否必填 	变量名
	 * 计划ID		String		必填		plan_id
	 * 券码			String		必填		coupon_code
	 * 订单号		String		必填		order_no
	 * 订单号		String		必填		order_number
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/verify")
	@ResponseBody
	public Results verify(HttpServletRequest request, HttpServletResponse response) {
	    
	    // Both order_no (kept as text) and order_number (converted to an int below) are required,
	    // and the channel again comes from the channel_id header.
	    String planId = request.getParameter("plan_id");
	    String channelId = request.getHeader("channel_id");
	    String couponCode = request.getParameter("coupon_code");
	    String orderNo = request.getParameter("order_no");
	    String orderNumber= request.getParameter("order_number");
	    logger.debug("planId=" + planId);
	    logger.debug("channelId=" + channelId);
	    logger.debug("couponCode=" + couponCode);
	    logger.debug("orderNo=" + orderNo);
	    
	    // Five values are checked; an empty string in any one of them returns PARA_ERROR before
	    // the translation call.
	    if (null == planId || "".equals(planId) || null == channelId || "".equals(channelId) || null == orderNumber || "".equals(orderNumber)
	    		|| null == orderNo || "".equals(orderNo) || null == couponCode || "".equals(couponCode)) {
	    	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
	    }
	    
	    Results results = null;
	    try {
	    	Results cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);//根据外域券码获取券码表券码
			if (!cresults.getStatus().equals(NORMAL)) {
				return cresults;
			}
			Map<String, Object> rparams = (Map<String, Object>) cresults.getData();
			String rcouponCode = (String) rparams.get("couponCode");
			if (!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)) {
				return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			}
		    // The five-argument ParamBean keeps order_no as a String and order_number as an
		    // Integer; as in rule, a non-numeric order_number is caught and reported as
		    // SERVER_INTERNAL_ERROR.
		    ParamBean paramBean = new ParamBean(planId, channelId, rcouponCode, orderNo, Integer.valueOf(orderNumber));

	        // 创建核销上下文
	        CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
	        if (cardVerify != null) {
	            // Despite the /verify path, the action invoked on the verifier is
	            // cardCancelVerify.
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
	 * 退款接口
	 * 业务描述：券的退款。
	 * 参数名		参数类型 	是否必填 	变量名
	 * 券码		    String		必填		coupon_code
	 * 订单号		String		必填		order_no
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/refund")
	@ResponseBody
	public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {
	    
	    // Refund needs only the coupon code and the order number text; no channel header or plan
	    // id is read.
	    String couponCode = request.getParameter("coupon_code");
	    String orderNo = request.getParameter("order_no");
	    logger.debug("couponCode=" + couponCode);
	    logger.debug("orderNo=" + orderNo);
	    
	    // Both values must be present and non-empty, otherwise PARA_ERROR is returned without
	    // calling any service.
	    if (null == orderNo || "".equals(orderNo) || null == couponCode || "".equals(couponCode)) {
	    	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
	    }
	    
	    Results results = null;
	    try {
	    	Results cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);//根据外域券码获取券码表券码
			if (!cresults.getStatus().equals(NORMAL)) {
				return cresults;
			}
			Map<String, Object> rparams = (Map<String, Object>) cresults.getData();
			String rcouponCode = (String) rparams.get("couponCode");
			if (!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)) {
				return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			}
		    // The two-argument ParamBean pairs the internal coupon code with order_no as given.
		    ParamBean paramBean = new ParamBean(rcouponCode, orderNo);

	        // 创建核销上下文
	        CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
	        if (cardVerify != null) {
	            // The verifier selected for the internal code performs the refund; its Results is
	            // returned as is.
	            results = cardVerify.cardRefund(paramBean);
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
	 * 绑定接口
	 * 业务描述：按活动ID绑定券码。
	 * 参数名	    参数类型 是否必填  变量名
	 * 活动ID		String	 必填	    activity_id
	 */
	@RequestMapping("/bind")
	@ResponseBody
	public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
	    
	    // Binding here is keyed by activity id rather than by coupon code, so the translation step
	    // used by the per-code endpoints is skipped.
	    String activityId= request.getParameter("activity_id");
	    logger.debug("activityId=" + activityId);
	    
	    // A null or empty activity_id returns PARA_ERROR.
	    if (null == activityId || "".equals(activityId)) {
	    	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
	    }
	    
	    // activity_id is parsed with Long.valueOf before the try block, so its parsing is outside
	    // the catch that produces SERVER_INTERNAL_ERROR.
	    ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
	    Results results = null;
	    try {
	        // 获取券核销服务
	        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext());
	        // The verifier is always the bean named couponVerifyService, looked up from the web
	        // application context instead of through CardVerifyContext; a missing context, a
	        // missing bean or a bean of another type throws and is caught below as
	        // SERVER_INTERNAL_ERROR.
	        CardVerify cardVerify = (CouponVerifyService) wac.getBean("couponVerifyService");
	        results = cardVerify.cardBind(paramBean);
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
	 * 权益券详情接口
	 * 业务描述：查询券的详情。
	 * 参数名		参数类型 	是否必填 	变量名
	 * 券码		    String		必填		coupon_code
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/detail")
	@ResponseBody
	public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
	    
	    // Detail lookup takes only coupon_code and follows the same translate, check,
	    // select-verifier order as useBind.
	    String couponCode = request.getParameter("coupon_code");
	    logger.debug("couponCode=" + couponCode);
	    
	    // An empty or absent code returns PARA_ERROR.
	    if (null == couponCode || "".equals(couponCode)) {
	    	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
	    }
	    
	    Results results = null;
	    try {
	    	Results cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);//根据外域券码获取券码表券码
			if (!cresults.getStatus().equals(NORMAL)) {
				return cresults;
			}
			Map<String, Object> rparams = (Map<String, Object>) cresults.getData();
			String rcouponCode = (String) rparams.get("couponCode");
			if (!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)) {
				return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
			}
		    // As in useBind, only the internal code is placed in the ParamBean passed to
		    // cardDetail.
		    ParamBean paramBean = new ParamBean(rcouponCode);

	        // 创建核销上下文
	        CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
	        if (cardVerify != null) {
	            results = cardVerify.cardDetail(paramBean);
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
     * 下载券批次下的券码文件  单纯下载方式
     */
    @RequestMapping("/downCoupon")
    public void downCoupon(HttpServletRequest request, HttpServletResponse response) {
        // The download endpoints write the file straight to the response, so they return void and
        // report a missing id only in the log, leaving the HTTP response empty.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);

        if (null == couponBatchId || "".equals(couponBatchId)) {
            logger.error("参数传递错误");
            return;
        }

        // The service builds the export for the whole batch and returns its location in the data
        // map; the id is parsed and the service is called without a try block.
        Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) results.getData();
        // filePath is the server-side location of the generated file, not the relative link
        // produced by exportCoupon.
        String filePath = map.get("filePath");

        logger.debug(new JacksonUtil().getJson(results));
        // The file at filePath is streamed into the HTTP response by CouponCardTools.
        CouponCardTools.downloadCouponFromFile(filePath, response);
    }
    
    /**
     * 下载兑换码批次下的增量兑换码文件  单纯下载方式
     */
    @RequestMapping("/downAddExchange")
    public void downAddExchange(HttpServletRequest request, HttpServletResponse response) {
        // Serves the incremental exchange-code file; it is the target of the link built by
        // exportAddBatchExchange.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);

        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
            return;
        }

        // exportAddBatchExchange produces only the incrementally added codes of the batch, and its
        // data map supplies filePath as in downCoupon.
        Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) results.getData();
        String filePath = map.get("filePath");

        logger.debug(new JacksonUtil().getJson(results));
        CouponCardTools.downloadCouponFromFile(filePath, response);    
    }
    
    /**
     * 下载券批次下的增量券码文件  单纯下载方式
     */
    @RequestMapping("/downAddCoupon")
    public void downAddCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Serves the incremental coupon file; exportAddBatchCoupon builds the link that points
        // here.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);

        if (null == couponBatchId || "".equals(couponBatchId)) {
            logger.error("参数传递错误");
            return;
        }

        // The incremental export service returns a filePath the same way the full export does, and
        // the file is then written to the response.
        Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) results.getData();
        String filePath = map.get("filePath");

        logger.debug(new JacksonUtil().getJson(results));
        CouponCardTools.downloadCouponFromFile(filePath, response);
    }
   
    /**
	 * 批量生成券码
	 */
    @RequestMapping("/produceCoupon")
    @ResponseBody
    public Results produceCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Generation is started by batch id; the number of codes produced comes from the batch,
        // since only the id is passed.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        
        // A missing couponBatchId returns PARA_ERROR.
        if (null == couponBatchId || "".equals(couponBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // Long.valueOf runs inside the try block, so an id such as "abc" is returned as
            // SERVER_INTERNAL_ERROR rather than PARA_ERROR.
            results = couponService.produceCouponByBatchCount(Long.valueOf(couponBatchId));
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
     * 批次下券码数目
     */
    @RequestMapping("/couponCount")
    @ResponseBody
    public Results couponCount(HttpServletRequest request, HttpServletResponse response) {
    	// Counting uses the camel-case parameter couponBatchId, while the batch invalidate and
    	// activate endpoints use coupon_batch_id.
    	String couponBatchId = request.getParameter("couponBatchId");
    	logger.debug("couponBatchId=" + couponBatchId);
    	
    	if (null == couponBatchId || "".equals(couponBatchId)) {
    		return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
    	}
    	
    	Results results = null;
    	try {
    		// The count is computed by CouponService and returned in its own Results.
    		results = couponService.couponCount(Long.valueOf(couponBatchId));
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
	 * 增量导入时生成对应券码
	 */
    @RequestMapping("/produceAddCoupon")
    @ResponseBody
    public Results produceAddCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
    	// Generates codes for an incremental import into an existing batch, keyed by the same
    	// couponBatchId parameter.
    	String couponBatchId = request.getParameter("couponBatchId");
    	logger.debug("couponBatchId=" + couponBatchId);
    	
    	if (null == couponBatchId || "".equals(couponBatchId)) {
    		return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
    	}
    	
    	Results results = null;
    	try {
    		// As in produceCouponByBatchCount, a non-numeric id is caught and reported as
    		// SERVER_INTERNAL_ERROR.
    		results = couponService.produceAddCouponByBatchCount(Long.valueOf(couponBatchId));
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
     * 权益券分页查询
     */
    @RequestMapping("/queryCoupon")
    @ResponseBody
    public Results searchCouponByPage(HttpServletRequest request, HttpServletResponse response) {
        // The three search_ values are read here only for logging; the filter actually used is
        // built from the search_ prefix below.
        String couponBatchId = request.getParameter("search_couponBatchId");
        String couponCode = request.getParameter("search_couponCode");
        String status = request.getParameter("search_status");
        String pageNumber = request.getParameter("pageNumber");
        String pageSize = request.getParameter("pageSize");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("couponCode=" + couponCode);
        logger.debug("status=" + status);
        logger.debug("pageNumber="+pageNumber);
        logger.debug("pageSize="+pageSize);
        
        // Only paging values are mandatory; all search_ filters are optional, so an unfiltered
        // page is allowed.
        if (null == pageNumber || "".equals(pageNumber) || null == pageSize || "".equals(pageSize)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        // Collects every parameter whose name starts with search_, keyed with the prefix removed;
        // for example search_status=1 becomes the entry status=1 in the filter map.
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        
        Results results= null;
        try {
            // pageNumber and pageSize are parsed inside the try block, so a value such as "x"
            // returns SERVER_INTERNAL_ERROR instead of PARA_ERROR.
            results = couponService.searchByPage(searchParams, Integer.valueOf(pageNumber),
                Integer.valueOf(pageSize));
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
     * 导出券批次下的券码文件  添加下载地址方式
     */
    @RequestMapping("/exportCoupon")
    @ResponseBody
    public Results exportBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Export does no file work itself; it only returns the link to the matching download
        // endpoint.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        
        if (null == couponBatchId || "".equals(couponBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Map map = new HashMap();
        // The link is relative, so a client that resolves it against
        // /couponcard_shangyingyg/exportCoupon reaches /couponcard_shangyingyg/downCoupon; for
        // couponBatchId=42 the value is downCoupon?couponBatchId=42.
        map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
        // The status comes from API_RETURN_STATUS.NORMAL, and the data map holds the single
        // filePath entry.
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
    }
    
    /**
     * 导出券批次下的增量券码文件  添加下载地址方式
     */
    @RequestMapping("/exportAddCoupon")
    @ResponseBody
    public Results exportAddBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Same link-building pattern as exportCoupon, but pointing at the incremental coupon
        // download.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        
        if (null == couponBatchId || "".equals(couponBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Map map = new HashMap();
        // For couponBatchId=42 the returned filePath is downAddCoupon?couponBatchId=42, which
        // downAddCoupon then serves.
        map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
        
        Results results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }
    
    /**
	 * 批量生成兑换码
	 */
    @RequestMapping("/produceExchange")
    @ResponseBody
    public Results producExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Exchange codes follow the same generate-by-batch flow as coupons, but through
        // ExchangeService and the exchangeBatchId parameter.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // A non-numeric exchangeBatchId is caught here and reported as SERVER_INTERNAL_ERROR.
            results = exchangeService.produceExchangeByBatchCount(Long.valueOf(exchangeBatchId));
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
	 * 增量导入时生成对应兑换码
	 */
    @RequestMapping("/produceAddExchange")
    @ResponseBody
    public Results producAddExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Generates exchange codes for an incremental import into an existing exchange batch.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // The service result is returned directly; only thrown exceptions are replaced with
            // SERVER_INTERNAL_ERROR.
            results = exchangeService.produceAddExchangeByBatchCount(Long.valueOf(exchangeBatchId));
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
     * 兑换码分页查询
     */
    @RequestMapping("/queryExchange")
    @ResponseBody
    public Results searchExchangeByPage(HttpServletRequest request, HttpServletResponse response) {
        // These three search_ values are only logged; ExchangeService receives the prefix-stripped
        // map built below.
        String exchangeBatchId = request.getParameter("search_exchangeBatchId");
        String exchangeCode = request.getParameter("search_exchangeCode");
        String status = request.getParameter("search_status");
        String pageNumber = request.getParameter("pageNumber");
        String pageSize = request.getParameter("pageSize");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("exchangeCode=" + exchangeCode);
        logger.debug("status=" + status);
        logger.debug("pageNumber="+pageNumber);
        logger.debug("pageSize="+pageSize);
        
        // As in the coupon search, paging is required while the filters are optional.
        if (null == pageNumber || "".equals(pageNumber) || null == pageSize || "".equals(pageSize)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        // For example search_exchangeCode=AB12 becomes the filter entry exchangeCode=AB12.
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        
        Results results = null;
        try {
            results = exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber),
                Integer.valueOf(pageSize));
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
     * 导出兑换码批次下的兑换码文件  添加下载地址方式
     */
    @RequestMapping("/exportExchange")
    @ResponseBody
    public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Returns a link to downExchange rather than generating the file in this request.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Map map = new HashMap();
        // For exchangeBatchId=7 the link is downExchange?exchangeBatchId=7, relative to this
        // controller's base path.
        map.put("filePath", "downExchange?exchangeBatchId=" + exchangeBatchId);
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
    }
    
    /**
     * 下载兑换码批次下的兑换码文件  单纯下载方式
     */
    @RequestMapping("/downExchange")
    public void downExchange(HttpServletRequest request, HttpServletResponse response) {
        // Target of the link from exportBatchExchange; a missing id is only logged and the
        // response is left empty.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
            return;
        }
        
        // The full-batch exchange export returns the server-side filePath in its data map, which
        // is then streamed to the client.
        Results results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) results.getData();
        String filePath = map.get("filePath");
        
        logger.debug(new JacksonUtil().getJson(results));
        CouponCardTools.downloadCouponFromFile(filePath, response);    
    }
    
    /**
     * 导出兑换码批次下的增量兑换码文件  添加下载地址方式
     */
    @RequestMapping("/exportAddExchange")
    @ResponseBody
    public Results exportAddBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Returns the link to the incremental exchange download served by downAddExchange.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Map map = new HashMap();
        // For exchangeBatchId=7 the link is downAddExchange?exchangeBatchId=7.
        map.put("filePath", "downAddExchange?exchangeBatchId=" + exchangeBatchId);
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
    }
    
    /**
     * 券作废(根据券码修改)
     */
    @RequestMapping("/couponInvalid")
    @ResponseBody
    public Results couponInvalid(HttpServletRequest request, HttpServletResponse response) {
        // The code is read from coupon_code and the channel_id header is read for logging; only
        // the code is passed to ExternalService.
        String couponCode = request.getParameter("coupon_code");
        String channelId = request.getHeader("channel_id");
        logger.debug("couponCode=" + couponCode);
        logger.debug("channelId=" + channelId);
        
        // Only the coupon code is mandatory for invalidation.
        if (null == couponCode || "".equals(couponCode)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // The raw code from the request is passed to ExternalService without the translation
            // used by the per-code endpoints.
            results = externalService.couponInvalid(couponCode);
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
     * 兑换码作废(根据兑换码修改)
     */
    @RequestMapping("/exchangeInvalid")
    @ResponseBody
    public Results exchangeInvalid(HttpServletRequest request, HttpServletResponse response) {
        // Exchange codes use the exchange_code parameter; channel_id is read from the header for
        // logging only.
        String exchangeCode = request.getParameter("exchange_code");
        String channelId = request.getHeader("channel_id");
        logger.debug("exchangeCode=" + exchangeCode);
        logger.debug("channelId=" + channelId);
        
        if (null == exchangeCode || "".equals(exchangeCode)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // The given exchange code goes straight to ExternalService, and its Results is
            // returned unless the call throws.
            results = externalService.exchangeInvalid(exchangeCode);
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
	 * 批量无效券(根据券批次修改)
	 */
    @RequestMapping("/batchCouponInvalid")
    @ResponseBody
    public Results batchCouponInvalid(HttpServletRequest request, HttpServletResponse response) {
        // The batch endpoints use snake_case parameter names, and client_ip is read from a header.
        String couponBatchId = request.getParameter("coupon_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        
        // coupon_batch_id and user_name are both required, while client_ip may be absent.
        if (null == couponBatchId || "".equals(couponBatchId) || null == userName || "".equals(userName)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // Only the parsed batch id is passed to CouponService; parsing sits inside the try, so
            // a bad id becomes SERVER_INTERNAL_ERROR.
            results = couponService.batchCouponInvalid(Long.valueOf(couponBatchId));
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
     * 批量激活券(根据券批次修改)
     */
    @RequestMapping("/batchCouponActivate")
    @ResponseBody
    public Results batchCouponActivate(HttpServletRequest request, HttpServletResponse response) {
        // Mirrors batchCouponInvalid, with the same parameter names and the same required values.
        String couponBatchId = request.getParameter("coupon_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        
        if (null == couponBatchId || "".equals(couponBatchId) || null == userName || "".equals(userName)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // The activate action is performed by CouponService for the whole batch in one call.
            results = couponService.batchCouponActivate(Long.valueOf(couponBatchId));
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
     * 修改兑换码有效期(根据兑换码批次修改)
     */
    @RequestMapping("/modifyExchangeValidity")
    @ResponseBody
    public Results modifyExchangeValidity(HttpServletRequest request, HttpServletResponse response) {
        // delayed_days is the number of days passed with the batch id to the service that changes
        // the validity.
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String delayedDays= request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        
        // Batch id, delayed_days and user_name must all be present; client_ip is optional.
        if (null == exchangeBatchId || "".equals(exchangeBatchId) || null == delayedDays || "".equals(delayedDays) || null == userName || "".equals(userName)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // Both numbers are parsed inside the try block, so delayed_days="3d" returns
            // SERVER_INTERNAL_ERROR; any sign or range rule on the day count is up to
            // ExchangeService.
            results = exchangeService.modifyExchangeValidity(Long.valueOf(exchangeBatchId), Integer.valueOf(delayedDays));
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
	 * 批量激活兑换码(根据兑换码批次修改)
	 */
    @RequestMapping("/batchExchangeActivate")
    @ResponseBody
    public Results batchExchangeActivate(HttpServletRequest request, HttpServletResponse response) {
        // Uses the same exchange_batch_id, user_name and client_ip inputs as the other exchange
        // batch endpoints.
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId) || null == userName || "".equals(userName)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // The activation is delegated with just the parsed batch id.
            results = exchangeService.batchExchangeActivate(Long.valueOf(exchangeBatchId));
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
	 * 批量无效兑换码(根据兑换码批次修改)
	 */
    @RequestMapping("/batchExchangeInvalid")
    @ResponseBody
    public Results batchExchangeInvalid(HttpServletRequest request, HttpServletResponse response) {
        // Counterpart of batchExchangeActivate, requiring the same two values.
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId) || null== userName || "".equals(userName)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // ExchangeService performs the batch invalidation; exceptions become
            // SERVER_INTERNAL_ERROR.
            results = exchangeService.batchExchangeInvalid(Long.valueOf(exchangeBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;   
    }
    
    /**
	 * 修改券有效期(根据券批次修改)
	 */
    @RequestMapping("/modifyCouponValidity")
    @ResponseBody
    public Results modifyCouponValidity(HttpServletRequest request, HttpServletResponse response) {
        // Coupon counterpart of modifyExchangeValidity, with delayed_days as the day count and
        // coupon_batch_id as the key.
        String couponBatchId = request.getParameter("coupon_batch_id");
        String delayedDays = request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        
        if (null == couponBatchId || "".equals(couponBatchId) || null == delayedDays || "".equals(delayedDays) || null == userName || "".equals(userName)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        try {
            // delayed_days is parsed with Integer.valueOf inside the try block, so a non-numeric
            // value is caught and reported as SERVER_INTERNAL_ERROR.
            results = couponService.modifyCouponValidity(Long.valueOf(couponBatchId), Integer.valueOf(delayedDays));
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
     * 批次下兑换码数目
     */
    @RequestMapping("/exchangeCount")
    @ResponseBody
    public Results exchangeCount(HttpServletRequest request, HttpServletResponse response) {
        // Counting uses the camel-case exchangeBatchId parameter, like the generate and export
        // endpoints.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
        	return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        // The id is parsed and ExchangeService is called without a try block, and the service's
        // Results is logged and returned unchanged.
        Results results = exchangeService.exchangeCount(Long.valueOf(exchangeBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        
        return results;
    }
    
}
