/*
 * Serves the Spring MVC endpoints under /couponcard_shangying for card use and for administering
 * coupon and exchange-code batches, answering with Results JSON unless noted. The card endpoints
 * (useBind, rule, verify, refund, detail) first pass the submitted code to
 * shangYingCouponHistoryService. Only a NORMAL result that carries a "couponCode" in its data
 * continues. That code must pass CouponCardTools.checkCardCodeLegitimacy, and the CardVerify
 * chosen by CardVerifyContext then does the work. Batch endpoints check parameters, parse ids and
 * delegate to CouponService or ExchangeService. Exports take two calls: an export endpoint returns
 * a relative link, and the matching download endpoint builds the file and streams it.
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
 * Handlers read raw request parameters and headers, not bound arguments. Any required value that
 * is null or empty is answered with PARA_ERROR before a service is called. Apart from the injected
 * services the controller keeps no state between requests.
 */
@Controller
@RequestMapping(value = "/couponcard_shangying")
public class CouponCardShangYingController {
    
    /**
     * One static logger shared by all requests. Most handlers log each input at debug level, and
     * many also log the JSON of their result.
     */
    private static Logger logger = LoggerFactory.getLogger(CouponCardShangYingController.class);
    
    /**
     * Coupon-batch service behind generation, counting, paged search, file export, validity
     * changes and batch activate or invalidate.
     */
    @Autowired
    private CouponService couponService;
    
    /**
     * Exchange-batch service, the exchange-code counterpart of couponService, used by the exchange
     * endpoints.
     */
    @Autowired
    private ExchangeService exchangeService;
    
    /**
     * Used only by queryChannel, to look up a channel by its numeric id.
     */
    @Autowired
    private CouponChannelService couponChannelService;
    
    @Resource
    private ShangYingCouponHistoryService shangYingCouponHistoryService;
    
    /**
     * Invalidates single coupon or exchange codes for couponInvalid and exchangeInvalid.
     */
    @Autowired
    private ExternalService externalService;
    
    /**
     * Returns a raw Map rather than Results: errCode 0 with "ok" and the channel as data, or
     * errCode 1 with an error message and "" as data. The data key is therefore present in both
     * cases.
     */
    @SuppressWarnings("rawtypes")
    @RequestMapping(value = "/queryChannel")
    @ResponseBody
    public Map getchannelbyid(HttpServletRequest request,HttpServletResponse response){
        String channelid = request.getParameter("channelid");
        // channelid is not checked first. If it is absent, Long.valueOf(null) throws
        // NumberFormatException, and a non-numeric value throws the same. There is no try block,
        // so the exception leaves this handler. Example: channelid=12 calls findById(12L).
        CouponChannel couponChannel = couponChannelService.findById(Long.valueOf(channelid));
        Map rmap = new HashMap();;
        // A null from findById is the only not-found signal this method checks.
        if(couponChannel != null){
            rmap.put("errCode", 0);
            rmap.put("errMsg", "ok");
            rmap.put("data", couponChannel);
        }else{
            rmap.put("errCode", 1);
            rmap.put("errMsg", "没用查询到该渠道信息！");
            rmap.put("data", "");
        }
              
        return rmap;
    }
    
    /**
     * Runs the use/bind operation for one code. The rawtypes-free unchecked cast below is why the
     * suppression sits on this method.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/useBind")
    @ResponseBody
    public Results useBind(
            HttpServletRequest request,HttpServletResponse response) {
        
        String couponCode = request.getParameter("coupon_code");        
                
        logger.debug("couponCode="+couponCode);
        
        // Only presence is checked here. The code's format is checked later, on the translated
        // code.
        if(couponCode == null || "".equals(couponCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null; 
        Results cresults= null;
        try {
            // Any status other than NORMAL is sent back unchanged, so the history service's own
            // error code and description reach the client.
            cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);
            if(!cresults.getStatus().equals(NORMAL)){
                return cresults;
            }else{
                // On NORMAL the data is cast, unchecked, to a map and read at "couponCode". Data
                // of another type throws ClassCastException, which is caught below as
                // SERVER_INTERNAL_ERROR. A missing key yields a null code passed to the legitimacy
                // check.
                Map<String,Object> rparams = (Map<String,Object>)cresults.getData();
                String rcouponCode = (String)rparams.get("couponCode");
                // The legitimacy check runs on the translated code rather than the coupon_code
                // parameter, and a failure returns CARD_ERROR.
                if(!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)){
                    return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
                }
                ParamBean paramBean = new ParamBean(rcouponCode);
                // The verifier is picked from the request and the translated code. A null result
                // means no verifier fits, which is reported as CODE_OR_CARD_ERROR.
                CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
                if(cardVerify!=null){
                    results = cardVerify.cardUseBind(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            }
        } catch (Exception e) {                
            // Every exception from translation, checking or the verifier becomes
            // SERVER_INTERNAL_ERROR. The stack trace goes to standard error and only toString()
            // goes to the log.
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        
        // This handler does not log the JSON of its result, although rule, verify, refund and
        // detail do.
        return results;
    }
    
    /**
     * Needs plan_id, coupon_code and order_number as parameters, and channel_id as a request
     * header, then calls cardRule on the chosen verifier.
     */
    @RequestMapping("/rule")
    @ResponseBody
    public Results rule(HttpServletRequest request,HttpServletResponse response) {
        
        String planId = request.getParameter("plan_id");
        
        // channel_id comes from a header, so sending it as a query parameter leaves it null and
        // yields PARA_ERROR.
        String channelId = request.getHeader("channel_id");
        
        String couponCode = request.getParameter("coupon_code");
        
        String orderNumber = request.getParameter("order_number");
        
        logger.debug("planId="+planId);
        
        logger.debug("channelId="+channelId);
        
        logger.debug("couponCode="+couponCode);
              
        
        // All four inputs must be non-null and non-empty, or the result is PARA_ERROR.
        if(planId == null || "".equals(planId) || channelId == null || "".equals(channelId) || orderNumber == null 
                || "".equals(orderNumber) || couponCode == null || "".equals(couponCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        Results cresults= null;
        try {
            cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);
            if(!cresults.getStatus().equals(NORMAL)){
                // This early return and the CARD_ERROR return below skip the JSON debug log at the
                // end of the method.
                return cresults;
            }else{
                Map<String,Object> rparams = (Map<String,Object>)cresults.getData();
                String rcouponCode = (String)rparams.get("couponCode");
                if(!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)){
                    return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
                }
                // Integer.valueOf runs inside the try block. order_number=3 gives 3, but
                // order_number=abc throws NumberFormatException, which is caught and answered with
                // SERVER_INTERNAL_ERROR rather than PARA_ERROR.
                ParamBean paramBean = new ParamBean(planId,channelId,rcouponCode,Integer.valueOf(orderNumber));
                CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
                if(cardVerify!=null){
                    results = cardVerify.cardRule(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            }            
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        
        // The JSON string is built before logger.debug is called, so serialization runs at any log
        // level. The same holds for every later handler that logs its result.
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }
    
    /**
     * Same flow as rule, but it also needs order_no and passes a five-argument ParamBean to
     * cardCancelVerify.
     */
    @RequestMapping(value = "/verify")
    @ResponseBody
    public Results verify(HttpServletRequest request,HttpServletResponse response) {
        
        String planId = request.getParameter("plan_id");
        
        String channelId = request.getHeader("channel_id");
        
        String couponCode = request.getParameter("coupon_code");
        
        String orderNo = request.getParameter("order_no");
        
        String orderNumber = request.getParameter("order_number");
        
        logger.debug("planId="+planId);
        
        logger.debug("channelId="+channelId);
        
        logger.debug("couponCode="+couponCode);
        
        logger.debug("orderNo="+orderNo);
        
        // Five inputs are required: plan_id, the channel_id header, order_number, order_no and
        // coupon_code.
        if(planId == null || "".equals(planId) || channelId == null || "".equals(channelId) || orderNumber == null 
                || "".equals(orderNumber) || orderNo==null || "".equals(orderNo) || couponCode == null || "".equals(couponCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        Results cresults= null;
        try {
            cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);
            if(!cresults.getStatus().equals(NORMAL)){
                return cresults;
            }else{
                Map<String,Object> rparams = (Map<String,Object>)cresults.getData();
                String rcouponCode = (String)rparams.get("couponCode");
                if(!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)){
                    return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
                }
                // order_no is passed on as a string, and only order_number is parsed. A
                // non-numeric order_number therefore ends as SERVER_INTERNAL_ERROR.
                ParamBean paramBean = new ParamBean(planId,channelId,rcouponCode,orderNo,Integer.valueOf(orderNumber));
                CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
                if(cardVerify!=null){
                    results = cardVerify.cardCancelVerify(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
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
     * Needs only coupon_code and order_no, and calls cardRefund with a ParamBean built from the
     * translated code and the order number string.
     */
    @RequestMapping(value = "/refund")
    @ResponseBody
    public Results cardRefund(HttpServletRequest request,HttpServletResponse response) {
        
        String couponCode = request.getParameter("coupon_code");
        
        String orderNo = request.getParameter("order_no");
        
        logger.debug("couponCode="+couponCode);
        
        logger.debug("orderNo="+orderNo);
              
        
        if(orderNo==null || "".equals(orderNo) || couponCode == null || "".equals(couponCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        Results cresults= null;
        try {
            cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);
            if(!cresults.getStatus().equals(NORMAL)){
                return cresults;
            }else{
                Map<String,Object> rparams = (Map<String,Object>)cresults.getData();
                String rcouponCode = (String)rparams.get("couponCode");
                if(!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)){
                    return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
                }
                // The two-string constructor carries the translated code and the raw order_no.
                ParamBean paramBean = new ParamBean(rcouponCode,orderNo);
                CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
                if(cardVerify!=null){
                    results = cardVerify.cardRefund(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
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
     * Binds by activity id and does not go through the history service or CardVerifyContext.
     */
    @RequestMapping(value = "/bind")
    @ResponseBody
    public Results cardBind(HttpServletRequest request,HttpServletResponse response) {
        
        String activityId = request.getParameter("activity_id");
        
        logger.debug("activityId="+activityId); 
        
        if(activityId == null || "".equals(activityId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        // Long.valueOf runs outside the try block. activity_id=15 gives 15L, but a non-numeric
        // value throws NumberFormatException out of the handler instead of returning an error
        // Results.
        ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
        Results results = null;
        try {
            // getRequiredWebApplicationContext throws IllegalStateException when no root web
            // context exists, and that is caught below as SERVER_INTERNAL_ERROR.
            WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext());
            // The verifier is looked up by the bean name "couponVerifyService" on every call and
            // cast to CouponVerifyService. A bean of another type throws ClassCastException, which
            // is also caught below.
            CardVerify cardVerify = (CouponVerifyService)wac.getBean("couponVerifyService");
            results = cardVerify.cardBind(paramBean);
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        
        logger.debug(new JacksonUtil().getJson(results));       
        
        return results;
    }
    
    /**
     * Same translation and check sequence as useBind, ending in cardDetail with a ParamBean that
     * holds only the translated code.
     */
    @RequestMapping(value = "/detail")
    @ResponseBody
    public Results cardDetail(HttpServletRequest request,HttpServletResponse response) {
        
        String couponCode = request.getParameter("coupon_code");
        
        logger.debug("couponCode="+couponCode);
                      
        
        if(couponCode == null || "".equals(couponCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;
        Results cresults= null;
        try {
            cresults = shangYingCouponHistoryService.couponHistoryHandle(couponCode);
            if(!cresults.getStatus().equals(NORMAL)){
                return cresults;
            }else{
                Map<String,Object> rparams = (Map<String,Object>)cresults.getData();
                String rcouponCode = (String)rparams.get("couponCode");
                if(!CouponCardTools.checkCardCodeLegitimacy(rcouponCode)){
                    return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
                }
                ParamBean paramBean = new ParamBean(rcouponCode);
                CardVerify cardVerify = CardVerifyContext.shangYingCardVerifyContext(request, rcouponCode);
                if(cardVerify!=null){
                    results = cardVerify.cardDetail(paramBean);
                }else{
                    results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
                }
            }            
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }
    
    @RequestMapping(value = "/downCoupon")
    public void downCoupon(HttpServletRequest request,HttpServletResponse response){
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId="+couponBatchId);
        
        // With no id the handler only logs and returns, so the client gets an empty response body
        // and no error payload.
        if(couponBatchId == null || "".equals(couponBatchId)){
            logger.error("参数传递错误");
            return;
        }
        
        // There is no try block here. A non-numeric id or an exception from exportBatchCoupon
        // leaves the handler.
        Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));
        
        // The service's data must be a map holding "filePath". A null data map or a missing key is
        // not checked before the download call.
        @SuppressWarnings("unchecked")
        Map<String,String> map = (Map<String,String>)results.getData();
        
        String filePath = map.get("filePath");
        
        logger.debug(new JacksonUtil().getJson(results));
        
        // downloadCouponFromFile writes the file named by the service into the response.
        CouponCardTools.downloadCouponFromFile(filePath, response);
        
    }
    
    /**
     * The download half of exportAddExchange, using exportAddBatchExchange with the same file-path
     * contract as downCoupon.
     */
    @RequestMapping(value = "/downAddExchange")
    public void downAddExchange(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId="+exchangeBatchId);
        
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
            logger.error("参数传递错误");
            return;
        }
        
        Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
        
        @SuppressWarnings("unchecked")
        Map<String,String> map = (Map<String,String>)results.getData();
        
        String filePath = map.get("filePath");
        
        logger.debug(new JacksonUtil().getJson(results));
        
        CouponCardTools.downloadCouponFromFile(filePath, response);
        
    }
    
    /**
     * The download half of exportAddCoupon, calling exportAddBatchCoupon and streaming the file it
     * names.
     */
    @RequestMapping(value = "/downAddCoupon")
    public void downAddCoupon(HttpServletRequest request,HttpServletResponse response){
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId="+couponBatchId);
        
        if(couponBatchId == null || "".equals(couponBatchId)){
            logger.error("参数传递错误");
            return;
        }
        
        Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));
        
        @SuppressWarnings("unchecked")
        Map<String,String> map = (Map<String,String>)results.getData();
        
        String filePath = map.get("filePath");
        
        logger.debug(new JacksonUtil().getJson(results));
        
        CouponCardTools.downloadCouponFromFile(filePath, response);
        
    }
    
    /**
     * Asks couponService to produce the codes for a batch. Parsing happens inside the try block,
     * so couponBatchId=abc becomes SERVER_INTERNAL_ERROR.
     */
    @RequestMapping(value = "/produceCoupon")
    @ResponseBody
    public Results produceCouponByBatchCount(HttpServletRequest request,HttpServletResponse response){
        
        String couponBatchId = request.getParameter("couponBatchId");        
            
        logger.debug("couponBatchId="+couponBatchId);
            
        if(couponBatchId == null || "".equals(couponBatchId)){
             return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());                 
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
     * Returns couponService's count for the batch, with the same parsing and error mapping as
     * produceCoupon.
     */
    @RequestMapping(value = "/couponCount")
    @ResponseBody
    public Results couponCount(HttpServletRequest request,HttpServletResponse response){
        
        String couponBatchId = request.getParameter("couponBatchId");        
            
        logger.debug("couponBatchId="+couponBatchId);
            
        if(couponBatchId == null || "".equals(couponBatchId)){
             return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());                 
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
     * Calls produceAddCouponByBatchCount for the batch. Only the service method differs from
     * produceCoupon.
     */
    @RequestMapping(value = "/produceAddCoupon")
    @ResponseBody
    public Results produceAddCouponByBatchCount(HttpServletRequest request,HttpServletResponse response){
        
        String couponBatchId = request.getParameter("couponBatchId");        
            
        logger.debug("couponBatchId="+couponBatchId);
            
        if(couponBatchId == null || "".equals(couponBatchId)){
             return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());                 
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
     * Paged coupon search. The three search_ values are read here only to be logged, and every
     * filter is optional.
     */
    @RequestMapping(value = "/queryCoupon")
    @ResponseBody
    public Results searchCouponByPage(HttpServletRequest request,HttpServletResponse response){
        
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

         // Only the paging values are required. Search filters may be absent or empty.
         if(pageNumber == null || "".equals(pageNumber) || pageSize==null || "".equals(pageSize)){
             return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());                 
         }

         // Collects every request parameter whose name begins with search_, so filters added by
         // clients reach the service without changes here.
         Map<String,Object> searchParams = Servlets.getParametersStartingWith(request, "search_");   
         
         Results results = null;        
         try {
             // Paging values are parsed inside the try block. pageNumber=x becomes
             // SERVER_INTERNAL_ERROR, and zero or negative numbers are passed on without a check
             // here.
             results = couponService.searchByPage(searchParams,Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
             
         } catch (Exception e) {                
             e.printStackTrace();
             logger.error(e.toString());
             results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
         }
         
         logger.debug(new JacksonUtil().getJson(results));
         
         return results;
    }
    
    /**
     * Builds only a download link and does no export itself. couponBatchId=42 gives filePath
     * "downCoupon?couponBatchId=42", relative to this controller's path. The id is not parsed, so
     * a bad value fails only when the link is followed.
     */
    @RequestMapping(value = "/exportCoupon")
    @ResponseBody
    public Results exportBatchCoupon(HttpServletRequest request,HttpServletResponse response){
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId="+couponBatchId);
        if(couponBatchId == null || "".equals(couponBatchId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("filePath","downCoupon?couponBatchId="+couponBatchId);
        
        // Unlike exportAddCoupon, this handler returns without a debug log of its result.
        return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
    }
    
    /**
     * Same as exportCoupon, but the link points at downAddCoupon. couponBatchId=42 gives
     * "downAddCoupon?couponBatchId=42".
     */
    @RequestMapping(value = "/exportAddCoupon")
    @ResponseBody
    public Results exportAddBatchCoupon(HttpServletRequest request,HttpServletResponse response){
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId="+couponBatchId);
        if(couponBatchId == null || "".equals(couponBatchId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("filePath","downAddCoupon?couponBatchId="+couponBatchId);
        
        Results results = new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
        
        logger.debug(new JacksonUtil().getJson(results));
        
        return results;
    }
    
    /**
     * Delegates exchange-code production for the batch. A non-numeric exchangeBatchId is caught
     * and answered with SERVER_INTERNAL_ERROR.
     */
    @RequestMapping(value = "/produceExchange")
    @ResponseBody
    public Results producExchangeByBatchCount(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId="+exchangeBatchId);
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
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
     * Calls produceAddExchangeByBatchCount. Its validation and error mapping match
     * produceExchange.
     */
    @RequestMapping(value = "/produceAddExchange")
    @ResponseBody
    public Results producAddExchangeByBatchCount(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId="+exchangeBatchId);
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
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
     * The exchange counterpart of queryCoupon. Only pageNumber and pageSize are required, and
     * every search_ parameter is forwarded as a filter.
     */
    @RequestMapping(value = "/queryExchange")
    @ResponseBody
    public Results searchExchangeByPage(HttpServletRequest request,HttpServletResponse response){
        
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

         // Missing paging values give PARA_ERROR, while unparsable ones fail later inside the try
         // block as SERVER_INTERNAL_ERROR.
         if(pageNumber == null || "".equals(pageNumber) || pageSize==null || "".equals(pageSize)){
             return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());                 
         }

         Map<String,Object> searchParams = Servlets.getParametersStartingWith(request, "search_");   
         
         Results results = null;        
         try {
             results = exchangeService.searchByPage(searchParams,Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
             
         } catch (Exception e) {                
             e.printStackTrace();
             logger.error(e.toString());
             results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
         }
         
         logger.debug(new JacksonUtil().getJson(results));
         
         return results;
    }
    
    /**
     * Returns the link "downExchange?exchangeBatchId=" followed by the id exactly as received, so
     * the client can fetch the file from downExchange.
     */
    @RequestMapping(value = "/exportExchange")
    @ResponseBody
    public Results exportBatchExchange(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId="+exchangeBatchId);
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("filePath","downExchange?exchangeBatchId="+exchangeBatchId);
        
        return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
    }
    
    /**
     * The download half of exportExchange. It calls exportBatchExchange and streams the file at
     * the returned "filePath". There is no try block, so parsing or service errors leave the
     * handler.
     */
    @RequestMapping(value = "/downExchange")
    public void downExchange(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId="+exchangeBatchId);
        
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
            logger.error("参数传递错误");
            return;
        }
        
        Results results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));
        
        @SuppressWarnings("unchecked")
        Map<String,String> map = (Map<String,String>)results.getData();
        
        String filePath = map.get("filePath");
        
        logger.debug(new JacksonUtil().getJson(results));
        
        CouponCardTools.downloadCouponFromFile(filePath, response);
        
    }
    
    /**
     * Returns the link to downAddExchange for the given exchange batch id, unparsed and unlogged.
     */
    @RequestMapping(value = "/exportAddExchange")
    @ResponseBody
    public Results exportAddBatchExchange(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId="+exchangeBatchId);
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("filePath","downAddExchange?exchangeBatchId="+exchangeBatchId);
        
        return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
    }
    
    /**
     * Invalidates one coupon code. The raw coupon_code goes to externalService without history
     * translation or a format check.
     */
    @RequestMapping(value = "/couponInvalid")
    @ResponseBody
    public Results couponInvalid(HttpServletRequest request, HttpServletResponse response) {
        
        String couponCode = request.getParameter("coupon_code");
        
        // channel_id is read from the header and logged, but it is neither required nor passed to
        // the service.
        String channelId = request.getHeader("channel_id");     
        
        logger.debug("couponCode="+couponCode);
        
        logger.debug("channelId="+channelId);
                      
        
        if(couponCode == null || "".equals(couponCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        try {
            results = externalService.couponInvalid(couponCode);
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }
    
    /**
     * Invalidates one exchange code. exchange_code is the only required input, and the channel_id
     * header is only logged.
     */
    @RequestMapping(value = "/exchangeInvalid")
    @ResponseBody
    public Results exchangeInvalid(HttpServletRequest request,HttpServletResponse response){
        
        String exchangeCode = request.getParameter("exchange_code");
        
        String channelId = request.getHeader("channel_id");     
        
        logger.debug("exchangeCode="+exchangeCode);
        
        logger.debug("channelId="+channelId);
        
        if(exchangeCode == null || "".equals(exchangeCode)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        try {
            results = externalService.exchangeInvalid(exchangeCode);
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }
    
    /**
     * user_name must be present, yet it and the client_ip header are only logged. The service
     * receives just the parsed batch id.
     */
    @RequestMapping(value = "/batchCouponInvalid")
    @ResponseBody
    public Results batchCouponInvalid(HttpServletRequest request,HttpServletResponse response){
        String couponBatchId = request.getParameter("coupon_batch_id");
        String  userName = request.getParameter("user_name");
        String  clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId="+couponBatchId);
        logger.debug("userName="+userName);
        logger.debug("clientIp="+clientIp);
        if(couponBatchId ==null || "".equals(couponBatchId) || userName==null || "".equals(userName)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        try {
            results = couponService.batchCouponInvalid(Long.valueOf(couponBatchId)); 
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
       
        logger.debug(new JacksonUtil().getJson(results));
         
        return results;
    }
    
    /**
     * Same inputs and checks as batchCouponInvalid, but calls batchCouponActivate.
     */
    @RequestMapping(value = "/batchCouponActivate")
    @ResponseBody
    public Results batchCouponActivate(HttpServletRequest request,HttpServletResponse response){
        String couponBatchId = request.getParameter("coupon_batch_id");
        String  userName = request.getParameter("user_name");
        String  clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId="+couponBatchId);
        logger.debug("userName="+userName);
        logger.debug("clientIp="+clientIp);
        if(couponBatchId ==null || "".equals(couponBatchId) || userName==null || "".equals(userName)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        try {
            results = couponService.batchCouponActivate(Long.valueOf(couponBatchId)); 
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
       
        logger.debug(new JacksonUtil().getJson(results));
         
        return results;
    }
    
    /**
     * Extends an exchange batch's validity. delayed_days=7 passes 7 to the service. A negative
     * number is not rejected here, and a non-numeric one becomes SERVER_INTERNAL_ERROR.
     */
    @RequestMapping(value = "/modifyExchangeValidity")
    @ResponseBody
    public Results modifyExchangeValidity(HttpServletRequest request,HttpServletResponse response){
        
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        
        String delayedDays = request.getParameter("delayed_days");
        
        String userName = request.getParameter("user_name");
        
        String clientIp = request.getHeader("client_ip");
        
        logger.debug("exchangeBatchId="+exchangeBatchId);
        
        logger.debug("delayedDays="+delayedDays);
        
        logger.debug("userName="+userName);
        
        logger.debug("clientIp="+clientIp);
              
        
        // All three of exchange_batch_id, delayed_days and user_name are required. client_ip stays
        // optional.
        if(exchangeBatchId == null || "".equals(exchangeBatchId)|| delayedDays==null || "".equals(delayedDays)|| userName == null || "".equals(userName)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
       
        Results results = null;        
        try {
            results = exchangeService.modifyExchangeValidity(Long.valueOf(exchangeBatchId), Integer.valueOf(delayedDays));
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        
        logger.debug(new JacksonUtil().getJson(results));

        return results;
    }
    
    /**
     * Activates an exchange batch. user_name is required but only logged, and the service gets
     * only the batch id.
     */
    @RequestMapping(value = "/batchExchangeActivate")
    @ResponseBody
    public Results batchExchangeActivate(HttpServletRequest request,HttpServletResponse response){
        
        String exchangeBatchId = request.getParameter("exchange_batch_id");        
        
        String  userName = request.getParameter("user_name");
        
        String  clientIp = request.getHeader("client_ip");
        
        logger.debug("exchangeBatchId="+exchangeBatchId);
        
        logger.debug("userName="+userName);
        
        logger.debug("clientIp="+clientIp);
              
        if(exchangeBatchId ==null || "".equals(exchangeBatchId) || userName==null || "".equals(userName)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        try {
            results = exchangeService.batchExchangeActivate(Long.valueOf(exchangeBatchId)); 
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
       
        logger.debug(new JacksonUtil().getJson(results));
         
        return results;
    }
    
    /**
     * Invalidates an exchange batch, with the same parameter rules as batchExchangeActivate.
     */
    @RequestMapping(value = "/batchExchangeInvalid")
    @ResponseBody
    public Results batchExchangeInvalid(HttpServletRequest request,HttpServletResponse response){
        
        String exchangeBatchId = request.getParameter("exchange_batch_id");        
        
        String  userName = request.getParameter("user_name");
        
        String  clientIp = request.getHeader("client_ip");
        
        logger.debug("exchangeBatchId="+exchangeBatchId);
        
        logger.debug("userName="+userName);
        
        logger.debug("clientIp="+clientIp);
              
        if(exchangeBatchId ==null || "".equals(exchangeBatchId) || userName==null || "".equals(userName)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
        
        Results results = null;        
        try {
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
     * The coupon counterpart of modifyExchangeValidity. The batch id is parsed as a Long and
     * delayed_days as an Integer, both inside the try block.
     */
    @RequestMapping(value = "/modifyCouponValidity")
    @ResponseBody
    public Results modifyCouponValidity(HttpServletRequest request,HttpServletResponse response){
        
        String couponBatchId = request.getParameter("coupon_batch_id");
        
        String delayedDays = request.getParameter("delayed_days");
        
        String userName = request.getParameter("user_name");
        
        String clientIp = request.getHeader("client_ip");
        
        logger.debug("couponBatchId="+couponBatchId);
        
        logger.debug("delayedDays="+delayedDays);
        
        logger.debug("userName="+userName);
        
        logger.debug("clientIp="+clientIp);
              
        
        if(couponBatchId == null || "".equals(couponBatchId)|| delayedDays==null || "".equals(delayedDays)|| userName == null || "".equals(userName)){
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());
        }
       
        Results results = null;        
        try {
            results = couponService.modifyCouponValidity(Long.valueOf(couponBatchId), Integer.valueOf(delayedDays));
        } catch (Exception e) {                
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc()); 
        }
        
        logger.debug(new JacksonUtil().getJson(results));

        return results;
    }
    
    /**
     * Counts the codes in an exchange batch.
     */
    @RequestMapping(value = "/exchangeCount")
    @ResponseBody
    public Results exchangeCount(HttpServletRequest request,HttpServletResponse response){
        String exchangeBatchId = request.getParameter("exchangeBatchId");        
            
        logger.debug("exchangeBatchId="+exchangeBatchId);
            
        if(exchangeBatchId == null || "".equals(exchangeBatchId)){
             return new Results(API_RETURN_STATUS.PARA_ERROR.value(),API_RETURN_STATUS.PARA_ERROR.desc());                 
         }
        
        // Unlike couponCount this call has no try block. A non-numeric exchangeBatchId or a
        // service exception leaves the handler instead of becoming SERVER_INTERNAL_ERROR.
        Results results = exchangeService.exchangeCount(Long.valueOf(exchangeBatchId));
       
        logger.debug(new JacksonUtil().getJson(results));
         
        return results;
    }

}
