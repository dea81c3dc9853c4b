/*
 * Exposes HTTP endpoints under /couponcard_xingmei that read request parameters and headers,
 * answer missing ones with PARA_ERROR, and pass the rest to services whose Results object becomes
 * the response body. Single-code card operations (use-bind, rule, cancel-verify, refund, detail)
 * first check the code's format, then ask CardVerifyContext for a CardVerify handler and call the
 * matching method on it; a missing handler and a thrown exception each map to their own status.
 * Batch endpoints for coupon, exchange, recharge and membership codes parse a batch id and call
 * the matching service for generation, paged search, export and, for coupon and exchange codes,
 * counting. Coupon and exchange exports run in two steps: an export endpoint returns a relative
 * download path, and the download endpoint it names streams the file into the response. Validity
 * extension and batch invalidate or reactivate calls also write an audit entry through LogService
 * after the service call, whatever that call's outcome.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.log.service.LogService;
import com.jalsano.couponcard.log.utils.LogConstants;
import com.jalsano.couponcard.membership.service.MembershipService;
import com.jalsano.couponcard.recharge.service.RechargeService;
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
 * Besides the logger, the only fields are injected services, and no handler writes to them.
 * Requests therefore share no mutable state through this class, and each handler works only from
 * its own request.
 */
@Controller
@RequestMapping("/couponcard_xingmei")
public class CouponCardXingMeiController {

    /**
     * Shared by every handler. Inputs are logged before they are validated, so a missing parameter
     * shows up as text such as "couponCode=null", and an empty one as "couponCode=" with nothing
     * after it.
     */
    private static Logger logger = LoggerFactory.getLogger(CouponCardXingMeiController.class);
    
    /**
     * Used only by cardBind, which calls it directly. The other card endpoints get their
     * CardVerify handler from CardVerifyContext instead.
     */
    @Autowired
    private CouponVerifyService couponVerifyService;
    
    /**
     * Backs every coupon batch endpoint: generation, additional generation, counting, paged
     * search, file export for the two download handlers, validity extension, and batch invalidate
     * or reactivate.
     */
    @Autowired
    private CouponService couponService;
    
    /**
     * Backs the exchange code endpoints: generation, additional generation, counting, paged
     * search, file export for /downExchange and /downAddExchange, validity extension, and batch
     * invalidate or reactivate.
     */
    @Autowired
    private ExchangeService exchangeService;
    
    /**
     * Used only by the five membership endpoints. Their exports return the service result
     * directly, with no separate download step.
     */
    @Autowired
    private MembershipService membershipService;
    
    /**
     * Used only by the five recharge endpoints. As with membership, export results are returned
     * directly.
     */
    @Autowired
    private RechargeService rechargeService;

    /**
     * Writes audit entries for the six validity and batch-state endpoints. Each call sits in its
     * own try block, so an audit failure is only logged and never replaces the result already
     * computed.
     */
    @Autowired
    private LogService logService;
    
    /**
     * 卡片绑定回写接口
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/useBind")
    @ResponseBody
    public Results useBind(HttpServletRequest request, HttpServletResponse response) {
        // Only coupon_code is read. Checks run in this order: presence, then format, then handler
        // lookup. Each failure returns its own status (PARA_ERROR, CARD_ERROR,
        // CODE_OR_CARD_ERROR), so callers can tell them apart.
        String couponCode = request.getParameter("coupon_code");
        logger.info("couponCode=" + couponCode);
        // The emptiness test compares against "" only, so a value made of spaces passes here and
        // is left to the format check below.
        if (couponCode == null || "".equals(couponCode)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Runs before the handler lookup, so a badly formed code is answered with CARD_ERROR
            // without ever reaching CardVerifyContext or a handler.
            if(!CouponCardTools.checkCardCodeLegitimacy(couponCode)){
                return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
            }
            // The single-String constructor is also used by cardDetail. Overloads are picked by
            // argument type, so cardBind's Long activity id selects a different constructor.
            ParamBean paramBean = new ParamBean(couponCode);
            Results results = null;
            try {
                // The lookup receives the whole request as well as the code. A null return means
                // no handler applies, and it is reported as CODE_OR_CARD_ERROR rather than treated
                // as an exception.
                CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
                if(cardVerify != null){
                    results = cardVerify.cardUseBind(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                            API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            } catch (Exception e) {
                // Any exception from the lookup or the handler becomes SERVER_INTERNAL_ERROR. The
                // stack trace goes to standard error, while the logger records only e.toString(),
                // which is the exception's class name and message.
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // Unlike rule, verify and refund, this handler returns its result without writing it
            // to the log as JSON.
            return results;
        }
    }

    /**
     * 卡片规则校验接口
     * @param request
     * @param response 
     * @return
     */
    @RequestMapping(value = "/rule")
    @ResponseBody
    public Results rule(HttpServletRequest request,
            HttpServletResponse response) {
        String planId = request.getParameter("plan_id");
        // channel_id is read from an HTTP header, not from the query or form parameters. A client
        // that sends it as a form field gets PARA_ERROR. The verify endpoint reads it the same
        // way.
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        String orderNumber = request.getParameter("order_number");
        logger.info("planId=" + planId);
        logger.info("channelId=" + channelId);
        logger.info("couponCode=" + couponCode);
        logger.info("orderNumber=" +orderNumber);
        // All four values are required. For example, a request carrying plan_id, coupon_code and
        // order_number but no channel_id header stops here with PARA_ERROR.
        if (planId == null || "".equals(planId) ||
                channelId == null || "".equals(channelId) || 
                orderNumber == null || "".equals(orderNumber) || 
                couponCode == null || "".equals(couponCode)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            if(!CouponCardTools.checkCardCodeLegitimacy(couponCode)){
                return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
            }
            // order_number is parsed here, before the try block. Text such as "abc", or a number
            // above 2147483647, makes Integer.valueOf throw NumberFormatException before any
            // handler is looked up, and no Results object is built for it.
            ParamBean paramBean = new ParamBean(planId,channelId,couponCode,Integer.valueOf(orderNumber));
            Results results = null;
            try {
                CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
                if(cardVerify != null){
                    // Delegates the rule check to whichever handler the lookup chose. The
                    // four-argument ParamBean carries plan, channel, code and the parsed order
                    // number.
                    results = cardVerify.cardRule(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                            API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // Whatever the outcome (handler result, CODE_OR_CARD_ERROR or SERVER_INTERNAL_ERROR),
            // the result is written to the info log as JSON before it is returned.
            logger.info(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 取消预占(验证)接口
     * @param request
     * @param response 
     * @return
     */
    @RequestMapping(value = "/verify")
    @ResponseBody
    public Results verify(HttpServletRequest request, HttpServletResponse response) {
        String planId = request.getParameter("plan_id");
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        String orderNo = request.getParameter("order_no");
        // order_no stays a String and is passed through, while order_number is parsed to an
        // Integer below. Both must be present, together with plan_id, the channel_id header and
        // coupon_code.
        String orderNumber = request.getParameter("order_number");
        logger.info("planId=" + planId);
        logger.info("channelId=" + channelId);
        logger.info("couponCode=" + couponCode);
        logger.info("orderNo=" + orderNo);
        logger.info("orderNumber=" +orderNumber);
        if (planId == null || "".equals(planId) ||
                channelId == null || "".equals(channelId) || 
                orderNo == null || "".equals(orderNo) || 
                orderNumber == null || "".equals(orderNumber) || 
                couponCode == null || "".equals(couponCode)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            if(!CouponCardTools.checkCardCodeLegitimacy(couponCode)){
                return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
            }
            // The five-argument constructor takes orderNo as text and orderNumber as an Integer.
            // As in rule, the parse happens before the try block, so non-numeric text throws
            // NumberFormatException out of this method.
            ParamBean paramBean = new ParamBean(planId,channelId,couponCode,orderNo,Integer.valueOf(orderNumber));
            Results results = null;
            try {
                CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
                if(cardVerify != null){
                    // Calls the handler's cancel-verify operation. Apart from that call and the
                    // extra order_no, the flow matches rule.
                    results = cardVerify.cardCancelVerify(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                            API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            logger.info(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 卡片退款接口
     * @param request
     * @param response 
     * @return
     */
    @RequestMapping(value = "/refund")
    @ResponseBody
    public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {
        String couponCode = request.getParameter("coupon_code");
        String orderNo = request.getParameter("order_no");
        logger.info("couponCode=" + couponCode);
        logger.info("orderNo=" + orderNo);
        // Only the code and order_no are required. Plan, channel and order_number play no part in
        // a refund here.
        if (orderNo == null || "".equals(orderNo) || 
                couponCode == null || "".equals(couponCode)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            if(!CouponCardTools.checkCardCodeLegitimacy(couponCode)){
                return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
            }
            // The two-String constructor takes the code first and the order number second. Both
            // are Strings, so swapping them would still compile, and only the argument order keeps
            // them apart.
            ParamBean paramBean = new ParamBean(couponCode,orderNo);
            Results results = null;
            try {
                CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
                if(cardVerify != null){
                    // Dispatches the refund to the handler chosen for this code. A null handler is
                    // answered with CODE_OR_CARD_ERROR, as in the other card endpoints.
                    results = cardVerify.cardRefund(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                            API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            logger.info(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 卡片绑定回写接口
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/bind")
    @ResponseBody
    public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
        // Despite sharing a Javadoc title with useBind, this endpoint reads activity_id rather
        // than a coupon code. It skips the code format check and the CardVerifyContext lookup.
        String activityId = request.getParameter("activity_id");
        logger.debug("activityId=" + activityId);
        if (activityId == null || "".equals(activityId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // activity_id must parse as a Long. There is no try block in this method, so a
            // NumberFormatException from the parse, or any exception from the service, propagates
            // out of the handler instead of becoming SERVER_INTERNAL_ERROR.
            ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
            // Calls the injected CouponVerifyService directly, whatever handler CardVerifyContext
            // would have chosen for a code.
            Results results = couponVerifyService.cardBind(paramBean);
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }

    /**
     * 卡片详情接口
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/detail")
    @ResponseBody
    public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
        String couponCode = request.getParameter("coupon_code");
        // Same check sequence as useBind, but this handler logs at debug level, and it also logs
        // the JSON result before returning.
        logger.debug("couponCode=" + couponCode);
        if (couponCode == null || "".equals(couponCode)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            if(!CouponCardTools.checkCardCodeLegitimacy(couponCode)){
                return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
            }
            ParamBean paramBean = new ParamBean(couponCode);
            Results results = null;
            try {
                CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
                if(cardVerify != null){
                    // Fetches detail through the chosen handler. The Results from the handler are
                    // returned unchanged.
                    results = cardVerify.cardDetail(paramBean);
                }else{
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
    }

    /**
     * 批次下载优惠券
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downCoupon")
    public void downCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Second step of the coupon export. exportBatchCoupon returns a path naming this endpoint,
        // and this handler writes the file into the response. It has no @ResponseBody and returns
        // void, so the Results object built below is only logged, never sent.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // On a missing id only an error is logged. Nothing is written to the response, and no
        // Results object is returned.
        if (couponBatchId == null || "".equals(couponBatchId)) {
            logger.error("参数传递错误");
        } else {
            // The id is parsed without a try block. The service's Results data is expected to be a
            // Map with a String under "filePath", so the file's location comes entirely from the
            // service.
            Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) results.getData();
            String filePath = (String) map.get("filePath");
            logger.debug(new JacksonUtil().getJson(results));
            // Streaming the file is the last step, after logging. This call alone produces what
            // the client receives.
            CouponCardTools.downloadCouponFromFile(filePath, response);
        }
    }
    
    /**
     * 批次下载增量优惠券
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downAddCoupon")
    public void downAddCoupon(HttpServletRequest request, HttpServletResponse response) {
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (couponBatchId == null || "".equals(couponBatchId)) {
            logger.error("参数传递错误");
        } else {
            // Same flow as downCoupon, but the file comes from exportAddBatchCoupon. This is the
            // target of the path returned by /exportAddCoupon.
            Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) results.getData();
            String filePath = (String) map.get("filePath");
            logger.debug(new JacksonUtil().getJson(results));
            CouponCardTools.downloadCouponFromFile(filePath, response);
        }
    }
    
    /**
     * 生成优惠券码根据券批次表中券生成的数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceCoupon")
    @ResponseBody
    public Results produceCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (couponBatchId == null || "".equals(couponBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // The batch id is parsed inside the try block, so a non-numeric id produces
                // SERVER_INTERNAL_ERROR rather than an uncaught exception. For example,
                // couponBatchId=12 calls produceCouponByBatchCount(12L).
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
    }
    
    /**
     * 查询优惠券列表的记录
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/couponCount")
    @ResponseBody
    public Results couponCount(HttpServletRequest request, HttpServletResponse response) {
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (couponBatchId == null || "".equals(couponBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Returns whatever the service reports for the batch. As in the generators, a
                // parse failure or service exception becomes SERVER_INTERNAL_ERROR.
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
    }
    
    /**
     * 根据追加券批次生成追加优惠券数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddCoupon")
    @ResponseBody
    public Results produceAddCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (couponBatchId == null || "".equals(couponBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Generates the additional codes for the batch id given. The error handling
                // matches produceCouponByBatchCount.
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
    }
    
    /**
     * 查询某一批次下的优惠券数据(可以根据券号进行查询)
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryCoupon")
    @ResponseBody
    public Results searchCouponByPage(HttpServletRequest request, HttpServletResponse response){
        // These three individual reads only feed the debug log. The query itself uses the map
        // built from the search_ parameters below.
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
        // Only the two paging values are required. Every search_ filter is optional, so a request
        // with just pageNumber and pageSize asks for an unfiltered page.
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Collects every request parameter whose name begins with search_, including any not
            // read above, and hands the map to the service as is.
            Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
            Results results = null;
            try {
                // Both paging values are parsed inside the try block, so pageNumber=x yields
                // SERVER_INTERNAL_ERROR. No range check is made here: 0 or negative values reach
                // the service unchanged.
                results = couponService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 批次下载优惠券
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportCoupon")
    @ResponseBody
    public Results exportBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (couponBatchId == null || "".equals(couponBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Map<String,Object> map = new HashMap<String, Object>();
            // Returns a link to this controller's /downCoupon handler instead of producing the
            // file. For example, couponBatchId=42 gives filePath "downCoupon?couponBatchId=42".
            // The id is not parsed here, so any non-empty text comes back as NORMAL and fails only
            // when the link is followed.
            map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
            // Unlike exportAddBatchCoupon, this result is returned without being written to the
            // debug log.
            return new Results(API_RETURN_STATUS.NORMAL.value(), 
                    API_RETURN_STATUS.NORMAL.desc(), map);
        }
    }
    
    /**
     * 批次下载增量优惠券
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddCoupon")
    @ResponseBody
    public Results exportAddBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (couponBatchId == null || "".equals(couponBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Map<String,Object> map = new HashMap<String, Object>();
            // Points at /downAddCoupon in the same way. The additional-codes file is produced only
            // when that link is requested, and this result is logged before returning.
            map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
            Results results = new Results(API_RETURN_STATUS.NORMAL.value(), 
                    API_RETURN_STATUS.NORMAL.desc(), map);
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    // =======================兑换码===============================//
    
    /**
     * 生成兑换码根据兑换码批次表中兑换码生成的数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceExchange")
    @ResponseBody
    public Results producExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Same pattern as the coupon generator. Parsing and the service call sit inside
                // the try block, so either failure becomes SERVER_INTERNAL_ERROR.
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
    }
    
    /**
     * 根据追加券批次生成追加兑换码数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddExchange")
    @ResponseBody
    public Results producAddExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Generates additional exchange codes for the batch. A non-numeric id is also
                // reported as SERVER_INTERNAL_ERROR.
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
    }
    
    /**
     * 查询某一批次下的兑换码数据(可以根据兑换码进行查询)
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryExchange")
    @ResponseBody
    public Results searchExchangeByPage(HttpServletRequest request, HttpServletResponse response){
        // As in the coupon search, these reads are for logging only. Filtering uses the search_
        // map built below, which also carries any other search_ parameter the client sends.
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
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
            Results results = null;
            try {
                // Paging values are parsed inside the try block, so a non-numeric page number or
                // size becomes SERVER_INTERNAL_ERROR instead of propagating.
                results = exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 批次下载兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportExchange")
    @ResponseBody
    public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Map<String,Object> map = new HashMap<String, Object>();
            // First step of the exchange export. For example, exchangeBatchId=5 returns filePath
            // "downExchange?exchangeBatchId=5", naming the handler below. The id text is copied
            // into the path without being parsed.
            map.put("filePath", "downExchange?exchangeBatchId=" + exchangeBatchId);
            return new Results(API_RETURN_STATUS.NORMAL.value(), 
                    API_RETURN_STATUS.NORMAL.desc(), map);
        }
    }
    
    /**
     * 批次下载兑换码
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downExchange")
    public void downExchange(HttpServletRequest request, HttpServletResponse response) {
        // Target of the path from exportBatchExchange. Like downCoupon, it writes to the response
        // and returns nothing, and a missing id is only logged.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
        } else {
            // The id is parsed outside any try block. The returned data is read as a Map whose
            // "filePath" entry names the file to stream.
            Results results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) results.getData();
            String filePath = (String) map.get("filePath");
            logger.debug(new JacksonUtil().getJson(results));
            CouponCardTools.downloadCouponFromFile(filePath, response);
        }
    }
    
    /**
     * 批次下载增量兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddExchange")
    @ResponseBody
    public Results exportAddBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Map<String,Object> map = new HashMap<String, Object>();
            // Builds the link for the additional-codes download. It follows the same two-step
            // rule, so an invalid id is caught only when /downAddExchange runs.
            map.put("filePath", "downAddExchange?exchangeBatchId=" + exchangeBatchId);
            return new Results(API_RETURN_STATUS.NORMAL.value(), 
                    API_RETURN_STATUS.NORMAL.desc(), map);
        }
    }
    
    /**
     * 批次下载增量兑换码
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downAddExchange")
    public void downAddExchange(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
        } else {
            // Streams the additional-codes file named by exportAddBatchExchange's "filePath". The
            // Results object is logged but never sent.
            Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) results.getData();
            String filePath = (String) map.get("filePath");
            logger.debug(new JacksonUtil().getJson(results));
            CouponCardTools.downloadCouponFromFile(filePath, response);
        }
    }
    
    
    // =======================充值码===============================//
    
    /**
     * 生成充值码根据充值码批次表中充值码生成的数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceRecharge")
    @ResponseBody
    public Results producRechargeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Unlike the coupon and exchange generators, this call has no try block. A non-numeric
            // id or a service exception leaves the method rather than becoming
            // SERVER_INTERNAL_ERROR.
            Results results = rechargeService.produceRechargeByBatchCount(Long.valueOf(rechargeBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 根据追加券批次生成追加充值码数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddRecharge")
    @ResponseBody
    public Results producAddRechargeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Same handling as producRechargeByBatchCount: no try block, and the service's Results
            // are returned as they come.
            Results results = rechargeService.produceAddRechargeByBatchCount(Long.valueOf(rechargeBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 查询某一批次下的充值码数据(可以根据充值码进行查询)
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryRecharge")
    @ResponseBody
    public Results searchRechargeByPage(HttpServletRequest request, HttpServletResponse response){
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
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Builds the search_ filter map the same way as the coupon and exchange searches.
            // Here, though, the paging values are parsed without a try block.
            Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
            // A non-numeric pageNumber or pageSize throws NumberFormatException from this line,
            // because no try block surrounds it.
            Results results = rechargeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 批次下载充值码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportRecharge")
    @ResponseBody
    public Results exportBatchRecharge(HttpServletRequest request, HttpServletResponse response) {
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Recharge export is a single step. The service result is returned directly, with no
            // download endpoint for recharge codes in this controller.
            Results results = rechargeService.exportBatchRecharge(Long.valueOf(rechargeBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 批次下载增量充值码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddRecharge")
    @ResponseBody
    public Results exportAddBatchRecharge(HttpServletRequest request, HttpServletResponse response) {
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // The additional-codes export for recharge batches likewise returns the service result
            // without a separate download step.
            Results results = rechargeService.exportAddBatchRecharge(Long.valueOf(rechargeBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    

    // =======================会员码===============================//
    
    /**
     * 生成会员码根据会员码批次表中会员码生成的数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceMembership")
    @ResponseBody
    public Results produceMembershipByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Mirrors the recharge generator: the parse and the service call are not wrapped, so
            // their exceptions propagate.
            Results results = membershipService.produceMembershipByBatchCount(Long.valueOf(membershipBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 根据追加券批次生成追加会员码数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddMembership")
    @ResponseBody
    public Results produceAddMembershipByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Generates additional membership codes. The error handling is the same as in
            // produceMembershipByBatchCount.
            Results results = membershipService.produceAddMembershipByBatchCount(Long.valueOf(membershipBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 查询某一批次下的会员码数据(可以根据会员码进行查询)
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryMembership")
    @ResponseBody
    public Results searchMembershipByPage(HttpServletRequest request, HttpServletResponse response){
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
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Collects all search_ parameters, including search_membershipBatchId and
            // search_membershipCode read above, into the filter map.
            Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
            // The paging values are parsed here without a try block. The service receives them
            // together with the filter map.
            Results results = membershipService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 批次下载会员码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportMembership")
    @ResponseBody
    public Results exportBatchMembership(HttpServletRequest request, HttpServletResponse response) {
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Membership export is a single step like recharge. The service result is returned
            // directly as the response body.
            Results results = membershipService.exportBatchMembership(Long.valueOf(membershipBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 批次下载增量会员码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddMembership")
    @ResponseBody
    public Results exportAddBatchMembership(HttpServletRequest request, HttpServletResponse response) {
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Returns the additional-codes export result from the service. There is no download
            // endpoint for membership codes here.
            Results results = membershipService.exportAddBatchMembership(Long.valueOf(membershipBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 查询兑换码列表的记录
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exchangeCount")
    @ResponseBody
    public Results exchangeCount(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            // Counts the codes in an exchange batch. Unlike couponCount, this call has no try
            // block around the parse or the service.
            Results results = exchangeService.exchangeCount(Long.valueOf(exchangeBatchId));
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 优惠券延期接口
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/modifyCouponValidity")
    @ResponseBody
    public Results modifyCouponValidity(HttpServletRequest request, HttpServletResponse response){
        String couponBatchId = request.getParameter("coupon_batch_id");
        String delayedDays = request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        // client_ip comes from a header and is not among the required values. When the header is
        // missing, null is passed to the audit log.
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // Requires the batch id, the day count and the operator's user_name. The operator name is
        // needed for the audit entry even though the service call does not use it.
        if (couponBatchId == null || "".equals(couponBatchId) || delayedDays == null || "".equals(delayedDays) ||
                userName == null || "".equals(userName)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Both values are parsed inside the try block. For example, coupon_batch_id=7 and
                // delayed_days=30 call modifyCouponValidity(7L, 30). No range check is made here,
                // so 0 or a negative count is passed on unchanged.
                results = couponService.modifyCouponValidity(
                        Long.valueOf(couponBatchId), Integer.valueOf(delayedDays));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), 
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // 添加日志操作
            try {
                // The audit entry is written after the service call, whether the call succeeded,
                // returned an error or threw. For batch 7 its description is
                // "coupon_batch_id=7,优惠券有效期修改". An audit failure is only logged and does not
                // change the result.
                logService.log(LogConstants.MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
                        LogConstants.OPERATION_TYPE.COUPON_CODE_EXTENDED_OPERATION.value(),
                        userName, clientIp, "coupon_batch_id=" + couponBatchId + ",优惠券有效期修改");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
            // Logs the final result, which may be the service's own or the SERVER_INTERNAL_ERROR
            // built in the catch, just before returning it.
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 兑换码延期接口
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/modifyExchangeValidity")
    @ResponseBody
    public Results modifyExchangeValidity(HttpServletRequest request, HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String delayedDays = request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        // client_ip is again read as an optional header, and it is used only in the audit entry
        // below.
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        if (exchangeBatchId == null || "".equals(exchangeBatchId) || delayedDays == null || "".equals(delayedDays) ||
                userName == null || "".equals(userName)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Same parsing inside the try block as the coupon version. For example,
                // exchange_batch_id=3 and delayed_days=15 call modifyExchangeValidity(3L, 15).
                results = exchangeService.modifyExchangeValidity(
                        Long.valueOf(exchangeBatchId), Integer.valueOf(delayedDays));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), 
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // 添加日志操作
            try {
                // Records the extension under the exchange module and operation constants. The
                // description starts with the raw exchange_batch_id text, even when the service
                // call failed.
                logService.log(LogConstants.MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
                        LogConstants.OPERATION_TYPE.EXCHANGE_CODE_EXTENDED_OPERATION.value(),
                        userName, clientIp, "exchange_batch_id=" + exchangeBatchId + ",兑换码有效期修改");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 优惠券批次作废回退到激活
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchCouponActivate")
    @ResponseBody
    public Results batchCouponActivate(HttpServletRequest request, HttpServletResponse response){
        String couponBatchId = request.getParameter("coupon_batch_id");
        String userName = request.getParameter("user_name");
        // Requires the batch id and user_name. client_ip is optional and feeds only the audit
        // entry.
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        if (couponBatchId == null || "".equals(couponBatchId) ||  userName == null || "".equals(userName)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Reactivates the batch. Parse and service failures become SERVER_INTERNAL_ERROR,
                // and the audit entry below is still written.
                results = couponService.batchCouponActivate(Long.valueOf(couponBatchId));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), 
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // 添加日志操作
            try {
                // Uses the same operation type constant as batchCouponInvalid. Only the
                // description text ("作废回退到激活" here, "作废" there) tells the two actions apart in the
                // log.
                logService.log(LogConstants.MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
                        LogConstants.OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(),
                        userName, clientIp, "coupon_batch_id=" + couponBatchId + ",优惠券批次作废回退到激活");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 优惠券批次作废
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchCouponInvalid")
    @ResponseBody
    public Results batchCouponInvalid(HttpServletRequest request, HttpServletResponse response){
        String couponBatchId = request.getParameter("coupon_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // Same required values as batchCouponActivate: the batch id and the operator name.
        if (couponBatchId == null || "".equals(couponBatchId) ||  userName == null || "".equals(userName)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Invalidates the coupon batch, with the same error mapping as the other
                // batch-state handlers.
                results = couponService.batchCouponInvalid(Long.valueOf(couponBatchId));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), 
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // 添加日志操作
            try {
                // The audit entry shares its operation type with the reactivate endpoint. Its
                // description ends in "优惠券批次作废".
                logService.log(LogConstants.MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
                        LogConstants.OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(),
                        userName, clientIp, "coupon_batch_id=" + couponBatchId + ",优惠券批次作废");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }

    
    /**
     * 兑换码批次作废回退到激活
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchExchangeActivate")
    @ResponseBody
    public Results batchExchangeActivate(HttpServletRequest request, HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // Requires the exchange batch id and user_name. The client_ip header is optional.
        if (exchangeBatchId == null || "".equals(exchangeBatchId) 
                ||  userName == null || "".equals(userName)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Reactivates the exchange batch inside a try block, so a non-numeric id yields
                // SERVER_INTERNAL_ERROR, and the audit step still runs.
                results = exchangeService.batchExchangeActivate(Long.valueOf(exchangeBatchId));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), 
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // 添加日志操作
            try {
                // Logged with the exchange module and the same operation type that
                // batchExchangeInvalid uses. The description text is what marks this as a
                // reactivation.
                logService.log(LogConstants.MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
                        LogConstants.OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(),
                        userName, clientIp, "exchange_batch_id=" + exchangeBatchId + ",兑换码批次作废回退到激活");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
    
    /**
     * 兑换码批次作废
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchExchangeInvalid")
    @ResponseBody
    public Results batchExchangeInvalid(HttpServletRequest request, HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        if (exchangeBatchId == null || "".equals(exchangeBatchId) 
                ||  userName == null || "".equals(userName)) {
            return new Results(
                    API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        } else {
            Results results = null;
            try {
                // Invalidates the exchange batch. Parsing and service errors are mapped to
                // SERVER_INTERNAL_ERROR before the audit step.
                results = exchangeService.batchExchangeInvalid(Long.valueOf(exchangeBatchId));
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
                results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), 
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
            }
            // 添加日志操作
            try {
                // Written whatever the service outcome, under the same exchange operation type as
                // the reactivate endpoint. The entry is told apart by its description "兑换码批次作废".
                logService.log(LogConstants.MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
                        LogConstants.OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(),
                        userName, clientIp, "exchange_batch_id=" + exchangeBatchId + ",兑换码批次作废");
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
            logger.debug(new JacksonUtil().getJson(results));
            return results;
        }
    }
}
