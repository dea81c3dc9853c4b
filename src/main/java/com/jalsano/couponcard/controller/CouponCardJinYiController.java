/*
 * Exposes coupon-card and exchange-card operations over HTTP under /couponcard_jinyi. Handlers
 * read request parameters, plus the channel_id and client_ip headers, and usually answer
 * PARA_ERROR when a required value is null or empty before delegating. Code-level operations go to
 * a CardVerify or CardGoodsVerify chosen per request by a context helper from the request and
 * code; when the helper returns null, the handler answers CODE_OR_CARD_ERROR. Batch operations
 * call CouponService or ExchangeService directly, and the six that change a batch's validity or
 * status then write an audit entry through LogService. Exports take two steps: an export handler
 * returns a relative download link, and the matching down handler runs the export and streams the
 * file.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.bubugao.pojo.BubugaoChannel;
import com.jalsano.couponcard.bubugao.service.channel.ChannelService;
import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.log.service.LogService;
import com.jalsano.couponcard.log.utils.LogConstants;
import com.jalsano.couponcard.membership.service.MembershipService;
import com.jalsano.couponcard.recharge.service.RechargeService;
import com.jalsano.couponcard.utils.CouponCardConstants;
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
@RequestMapping("/couponcard_jinyi")
public class CouponCardJinYiController {

    /**
     * Shared by all handlers. Echoed inputs and serialized results go to debug level, and caught
     * exceptions go to error level as their toString text only.
     */
    private static Logger logger = LoggerFactory.getLogger(CouponCardJinYiController.class);

    /**
     * Handles coupon batches: validity extension, invalidation and reactivation, code generation,
     * counts, paged queries and export files.
     */
    @Autowired
    private CouponService couponService;
    /**
     * Handles exchange batches, with the same set of operations as couponService: validity,
     * invalidation, reactivation, generation, counts, paging and export.
     */
    @Autowired
    private ExchangeService exchangeService;
    @Autowired
    private MembershipService membershipService;
    @Autowired
    private RechargeService rechargeService;
    /**
     * Receives audit entries (module, operation, user name, client IP, text) after each
     * batch-changing call. Its exceptions are caught in the handlers and never change the result
     * they return.
     */
    @Autowired
    private LogService logService;

    /**
     * Wraps the channel found for the channelid parameter in a plain map envelope (errCode,
     * errMsg, data) instead of a Results object. errCode stays 0 even when the lookup returns
     * null. No parameter check is made, so a missing or non-numeric channelid makes Long.valueOf
     * throw NumberFormatException out of the handler.
     */
    @RequestMapping(value = "/getchannelbyid")
    @ResponseBody
    public Map getchannelbyid(HttpServletRequest request, HttpServletResponse response) {

        String channelid = request.getParameter("channelid");
        BubugaoChannel bubugaoChannel = ChannelService.getchannelbyid(Long.valueOf(channelid));

        Map rmap = new HashMap();
        rmap.put("errCode", 0);
        rmap.put("errMsg", "ok");
        rmap.put("data", bubugaoChannel);

        return rmap;
    }

    /**
     * Uses the same map envelope as getchannelbyid, with data holding whatever
     * ChannelService.getchannels returns. It reads no request values.
     */
    @RequestMapping(value = "/getchannels")
    @ResponseBody
    public Map getchannels(HttpServletRequest request, HttpServletResponse response) {
        Map rmap = new HashMap();
        rmap.put("errCode", 0);
        rmap.put("errMsg", "ok");
        rmap.put("data", ChannelService.getchannels());

        return rmap;
    }

    /**
     * 代金券使用绑定
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/useBind")
    @ResponseBody
    public Results useBind(HttpServletRequest request, HttpServletResponse response) {
        // Binds the code through whichever CardVerify the context selects for this request and
        // code. coupon_code is the only required value.
        String couponCode = request.getParameter("coupon_code");
        logger.debug("couponCode=" + couponCode);
        // Null and empty are both rejected with PARA_ERROR before any lookup. A code made only of
        // spaces passes this check.
        if (null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        ParamBean paramBean = new ParamBean(couponCode);
        Results results = null;
        try {
            // The verifier lookup sits inside the try, so an exception from the selection or from
            // cardUseBind becomes SERVER_INTERNAL_ERROR instead of reaching the container.
            CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
            if(cardVerify != null){
                results = cardVerify.cardUseBind(paramBean);
            }else{
                // No verifier matches this request and code, so the handler answers
                // CODE_OR_CARD_ERROR and calls no service.
                results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                        CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        return results;
    }

    /**
     * Extends an exchange batch's validity by delayed_days and records an audit entry.
     * exchange_batch_id, delayed_days and user_name are required. client_ip is not checked; a null
     * value is handed to the log call as it is.
     */
    @RequestMapping(value = "/modifyExchangeValidity")
    @ResponseBody
    public Results modifyExchangeValidity(HttpServletRequest request, HttpServletResponse response) {
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String delayedDays = request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        // client_ip is read as a header, not a parameter, so sending it as a form field leaves
        // clientIp null.
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)
                || null == delayedDays || "".equals(delayedDays) || null == userName || "".equals(userName)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        try {
            // Both parses run inside the try, so exchange_batch_id=abc or delayed_days=3.5 throws
            // NumberFormatException and the handler answers SERVER_INTERNAL_ERROR. For
            // exchange_batch_id=7 and delayed_days=30, the service receives 7L and 30.
            results = exchangeService.modifyExchangeValidity(Long.valueOf(exchangeBatchId), Integer.valueOf(delayedDays));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        // The audit write comes after the service call and runs whether the call succeeded,
        // returned an error or threw, so it records the attempt rather than the outcome. It uses
        // the raw id text: batch 7 gives exchange_batch_id=7,兑换码有效期修改. A failure here is only
        // logged, and results is returned unchanged.
        try{
            logService.log(LogConstants.MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(), LogConstants.OPERATION_TYPE.EXCHANGE_CODE_EXTENDED_OPERATION.value(), userName, clientIp, "exchange_batch_id=" + exchangeBatchId + "," + "兑换码有效期修改");
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.toString());
        }
        // A new JacksonUtil is built just to render the result into the debug log. The returned
        // object is what Spring serializes to the client.
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Puts an invalidated exchange batch back in the activated state. It follows the same steps as
     * modifyExchangeValidity without the day count: validate, call the service inside a try, then
     * write the audit entry whatever the outcome.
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
        if (null == exchangeBatchId || "".equals(exchangeBatchId)
                || null == userName || "".equals(userName)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        try {
            // A non-numeric exchange_batch_id throws here, inside the try, and becomes
            // SERVER_INTERNAL_ERROR. The audit entry below is still written with the raw text.
            results = exchangeService.batchExchangeActivate(Long.valueOf(exchangeBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        try{
            logService.log(LogConstants.MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(), LogConstants.OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp, "exchange_batch_id=" + exchangeBatchId + "," + "兑换码批次作废回退到激活");
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.toString());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Marks an exchange batch invalid through ExchangeService. batchExchangeActivate reverses it
     * and has the same validate, call and audit steps.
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
        if (null == exchangeBatchId || "".equals(exchangeBatchId) || null == userName || "".equals(userName)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        try {
            // As in the other audit handlers, the id is parsed inside the try, so bad input ends
            // as SERVER_INTERNAL_ERROR while the audit step still runs.
            results = exchangeService.batchExchangeInvalid(Long.valueOf(exchangeBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        try{
            logService.log(LogConstants.MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(), LogConstants.OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp, "exchange_batch_id=" + exchangeBatchId + "," + "兑换码批次作废");
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.toString());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Coupon counterpart of modifyExchangeValidity: coupon_batch_id and delayed_days go to
     * CouponService, and the audit entry is filed under the coupon-card module.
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
        if (null == couponBatchId || "".equals(couponBatchId) || null == delayedDays || "".equals(delayedDays) || null == userName || "".equals(userName)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        try {
            // Integer.valueOf accepts a sign, so delayed_days=-5 reaches the service as -5. No
            // range is enforced here. A value outside the int range throws NumberFormatException
            // and becomes SERVER_INTERNAL_ERROR.
            results = couponService.modifyCouponValidity(Long.valueOf(couponBatchId), Integer.valueOf(delayedDays));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        try{
            logService.log(LogConstants.MODULE_TYPE.COUPON_CARD_BUSINESS.value(), LogConstants.OPERATION_TYPE.COUPON_CODE_EXTENDED_OPERATION.value(), userName, clientIp, "coupon_batch_id=" + couponBatchId + "," + "优惠券有效期修改");
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.toString());
        }

        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Invalidates a coupon batch through CouponService. user_name is required only for the audit
     * entry, which is written after the call whatever it returned.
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
        if (null == couponBatchId || "".equals(couponBatchId)
                || null == userName || "".equals(userName)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        try {
            results = couponService.batchCouponInvalid(Long.valueOf(couponBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        try{
            logService.log(LogConstants.MODULE_TYPE.COUPON_CARD_BUSINESS.value(), LogConstants.OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp, "coupon_batch_id=" + couponBatchId + "," + "优惠券批次作废");
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.toString());
        }

        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Reverses batchCouponInvalid for a coupon batch. It needs the same parameters and ends with
     * the same audit step, which always runs.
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
        if (null == couponBatchId || "".equals(couponBatchId)
                || null == userName || "".equals(userName)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        try {
            results = couponService.batchCouponActivate(Long.valueOf(couponBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        try{
            logService.log(LogConstants.MODULE_TYPE.COUPON_CARD_BUSINESS.value(), LogConstants.OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp, "coupon_batch_id=" + couponBatchId + "," + "优惠券批次作废回退到激活");
        }catch (Exception e){
            e.printStackTrace();
            logger.error(e.toString());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Checks a code's goods rules for a cinema order. channel_id comes from a header and the other
     * four values from parameters; all five must be non-empty. There is no try here, so an
     * exception from the verifier selection or from goodsRule reaches the container instead of
     * becoming SERVER_INTERNAL_ERROR.
     */
    @RequestMapping(value = "/goodsRule")
    @ResponseBody
    public Results goodsRule(HttpServletRequest request, HttpServletResponse response) {
        String cinemaId = request.getParameter("cinema_id");
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        String goodsIds = request.getParameter("goods_ids");
        String orderNumber = request.getParameter("order_number");
        logger.debug("cinemaId=" + cinemaId);
        logger.debug("channelId=" + channelId);
        logger.debug("couponCode=" + couponCode);
        logger.debug("goodsIds=" + goodsIds);
        logger.debug("orderNumber=" + orderNumber);
        if (null == cinemaId || "".equals(cinemaId) || null == channelId || "".equals(channelId)
                || null == orderNumber || "".equals(orderNumber) || null == goodsIds || "".equals(goodsIds)
                || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        // CardGoodsVerifyContext picks the goods verifier from the request and code. A null choice
        // maps to CODE_OR_CARD_ERROR.
        CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        if (cardGoodsVerify != null) {
            // order_number is parsed only here, after a verifier has been found. order_number=2 is
            // passed as 2, while order_number=two throws NumberFormatException out of the handler.
            results = cardGoodsVerify.goodsRule(cinemaId, channelId, couponCode, goodsIds, Integer.valueOf(orderNumber));
        } else {
            results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Applies the code to goods in an order. On top of goodsRule's inputs it needs order_no and
     * coupon_amount, which makes seven required values, and it has the same uncaught-exception
     * behaviour.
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
        if (null == cinemaId || "".equals(cinemaId) || null == channelId || "".equals(channelId)
                || null == orderNumber || "".equals(orderNumber) || null == goodsIds || "".equals(goodsIds)
                || null == orderNo || "".equals(orderNo) || null == couponAmount || "".equals(couponAmount) || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        if (cardGoodsVerify != null) {
            // coupon_amount is parsed as a float, so coupon_amount=12.5 arrives as 12.5f. Both
            // this value and order_number throw NumberFormatException, uncaught, when malformed.
            // Parsing happens in the argument list, so the verifier lookup has already run by
            // then.
            results = cardGoodsVerify.goodsVerify(cinemaId, channelId, couponCode, goodsIds, Float.valueOf(couponAmount), orderNo, Integer.valueOf(orderNumber));
        } else {
            results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Refunds a goods use of the code for an order. Only the channel_id header, coupon_code and
     * order_no are checked, and those three are what goodsRefund receives.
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
        if (null == channelId || "".equals(channelId)
                || null == orderNo || "".equals(orderNo) || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        if (cardGoodsVerify != null) {
            results = cardGoodsVerify.goodsRefund(channelId, couponCode, orderNo);
        } else {
            results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Returns goods details for a code. It needs only the channel_id header and coupon_code, and
     * like the other goods handlers it lets verifier exceptions propagate.
     */
    @RequestMapping(value = "/goodsDetail")
    @ResponseBody
    public Results goodsDetail(HttpServletRequest request, HttpServletResponse response) {
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        logger.debug("channelId=" + channelId);
        logger.debug("couponCode=" + couponCode);
        if (null == channelId || "".equals(channelId) || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = null;
        CardGoodsVerify cardGoodsVerify = CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        if (cardGoodsVerify != null) {
            results = cardGoodsVerify.goodsDetail(channelId, couponCode);
        } else {
            results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * Evaluates a card code's usage rule for a plan. Checks run in a fixed order: missing values
     * give PARA_ERROR, a code failing CouponCardTools.checkCardCodeLegitimacy gives CARD_ERROR,
     * and only then is a verifier looked up.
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
        if (null == planId || "".equals(planId) || null == orderNumber || "".equals(orderNumber)
                || null == channelId || "".equals(channelId) || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        // This check runs before any verifier is chosen, so a code it rejects gets CARD_ERROR.
        // CODE_OR_CARD_ERROR is reserved for the case where no verifier is found.
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
        }
        // ParamBean is built outside the try, so order_number=abc throws NumberFormatException out
        // of the handler instead of becoming SERVER_INTERNAL_ERROR. plan_id and channel_id are
        // passed on as strings.
        ParamBean paramBean = new ParamBean(planId, channelId, couponCode, Integer.valueOf(orderNumber));
        Results results = null;
        try {
            // Both the selection and cardRule sit inside the try, so their exceptions turn into
            // SERVER_INTERNAL_ERROR.
            CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
            if (cardVerify != null) {
                results = cardVerify.cardRule(paramBean);
            } else {
                results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                        CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    //取消验证
    @RequestMapping(value = "/verify")
    @ResponseBody
    public Results verify(HttpServletRequest request, HttpServletResponse response) {
        // Calls cardCancelVerify for a code on an order. It adds order_no to rule's inputs and
        // keeps the same order of checks: PARA_ERROR, then CARD_ERROR from the legitimacy check,
        // then the verifier lookup.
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
        if (null == planId || "".equals(planId) || null == orderNumber || "".equals(orderNumber)
                || null == channelId || "".equals(channelId) || null == orderNo || "".equals(orderNo)
                || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
        }
        // This five-argument ParamBean adds order_no. order_number is parsed here, outside the
        // try, with the same uncaught NumberFormatException on bad input as in rule.
        ParamBean paramBean = new ParamBean(planId, channelId, couponCode, orderNo, Integer.valueOf(orderNumber));
        Results results = null;
        try {
            CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
            if (cardVerify != null) {
                results = cardVerify.cardCancelVerify(paramBean);
            } else {
                results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                        CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    //退款
    @RequestMapping(value = "/refund")
    @ResponseBody
    public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {
        // Refunds by coupon_code and order_no only. No channel header or legitimacy check applies.
        // With no try, an exception from the selection or from cardRefund reaches the container.
        String couponCode = request.getParameter("coupon_code");
        String orderNo = request.getParameter("order_no");
        logger.debug("couponCode=" + couponCode);
        logger.debug("orderNo=" + orderNo);
        if (null == orderNo || "".equals(orderNo) || null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        ParamBean paramBean = new ParamBean(couponCode, orderNo);
        Results results = null;
        CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
        if (cardVerify != null) {
            results = cardVerify.cardRefund(paramBean);
        } else {
            results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    @RequestMapping(value = "/bind")
    @ResponseBody
    public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
        // Binds against an activity rather than a code. CardVerifyContext needs a code, so this
        // handler always fetches the couponVerifyService bean from the web application context
        // instead.
        String activityId = request.getParameter("activity_id");
        logger.debug("activityId=" + activityId);
        if (null == activityId || "".equals(activityId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        // activity_id must be numeric: activity_id=15 becomes 15L, and a non-numeric id throws
        // NumberFormatException, uncaught.
        ParamBean paramBean = new ParamBean(Long.valueOf(activityId));
        // getRequiredWebApplicationContext throws IllegalStateException when no root web context
        // is registered for this servlet context. The cast fails with ClassCastException if the
        // bean under that name is not a CouponVerifyService.
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext());
        CardVerify cardVerify = (CouponVerifyService) wac.getBean("couponVerifyService");
        Results results = cardVerify.cardBind(paramBean);
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    @RequestMapping(value = "/detail")
    @ResponseBody
    public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
        // Returns details for a code through the verifier chosen from the request and code, and
        // answers CODE_OR_CARD_ERROR when none is returned. Only coupon_code is required.
        String couponCode = request.getParameter("coupon_code");
        logger.debug("couponCode=" + couponCode);
        if (null == couponCode || "".equals(couponCode)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        ParamBean paramBean = new ParamBean(couponCode);
        Results results = null;
        CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
        if (cardVerify != null) {
            results = cardVerify.cardDetail(paramBean);
        } else {
            results = new Results(CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 获取导出的批次优惠卡文件
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downCoupon")
    public void downCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Second step of the export that exportBatchCoupon starts. It runs the batch export, takes
        // the file path from the returned data and streams that file into the response. With a
        // void return and no @ResponseBody, the body is whatever downloadCouponFromFile writes.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // On a missing id only an error is logged and nothing is written, so the client gets an
        // empty response rather than a Results body.
        if (null == couponBatchId || "".equals(couponBatchId)) {
            logger.error("参数传递错误");
            return;
        }
        Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));
        // The code expects the result's data to be a Map with a String under filePath. The status
        // is not read before this cast, and the path goes to downloadCouponFromFile unchanged.
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        logger.debug(new JacksonUtil().getJson(results));
        CouponCardTools.downloadCouponFromFile(filePath, response);
    }

    /**
     * 获取导出的新增批次优惠卡文件
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downAddCoupon")
    public void downAddCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Same download step as downCoupon, but the file comes from exportAddBatchCoupon.
        // exportAddBatchCoupon in this controller hands out the link that leads here.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (null == couponBatchId || "".equals(couponBatchId)) {
            logger.error("参数传递错误");
            return;
        }
        Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));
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
     * @return
     */
    @RequestMapping(value = "/produceCoupon")
    @ResponseBody
    public Results produceCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Generates codes for a coupon batch by passing the parsed id to CouponService. These
        // generation handlers read couponBatchId in camel case, unlike the coupon_batch_id used by
        // the audit handlers. A non-numeric id throws NumberFormatException, uncaught.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (null == couponBatchId || "".equals(couponBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = couponService.produceCouponByBatchCount(Long.valueOf(couponBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    @RequestMapping(value = "/couponCount")
    @ResponseBody
    public Results couponCount(HttpServletRequest request, HttpServletResponse response) {
        // Returns the service's count result for a coupon batch. The couponBatchId check and parse
        // are the same as in produceCouponByBatchCount.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (null == couponBatchId || "".equals(couponBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = couponService.couponCount(Long.valueOf(couponBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    @RequestMapping(value = "/produceAddCoupon")
    @ResponseBody
    public Results produceAddCouponByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Generation for the add-batch flow. The check and parse match produceCouponByBatchCount,
        // and the work goes to produceAddCouponByBatchCount on the service.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (null == couponBatchId || "".equals(couponBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = couponService.produceAddCouponByBatchCount(Long.valueOf(couponBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 分页查询优惠券
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryCoupon")
    @ResponseBody
    public Results searchCouponByPage(HttpServletRequest request, HttpServletResponse response) {
        // Only pageNumber and pageSize are required. The search_ filters are optional and are read
        // one by one here only for the debug log.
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
        if (null == pageNumber || "".equals(pageNumber) || null == pageSize || "".equals(pageSize)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        // Servlets.getParametersStartingWith collects every parameter whose name begins with
        // search_ into the map passed to the service, so a new filter in a request needs no change
        // here. For search_status=1&pageNumber=2&pageSize=20, the map holds the status filter and
        // the service gets page 2 of size 20; pageNumber and pageSize lack the prefix and stay out
        // of the map.
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        // Integer.valueOf throws NumberFormatException for a non-numeric pageNumber or pageSize,
        // and nothing here catches it.
        Results results = couponService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 导出所有批次优惠卡信息
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportCoupon")
    @ResponseBody
    public Results exportBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        // First step of the two-step export. It does no work on the batch; it only returns a link
        // to downCoupon, which the client fetches to run the export and receive the file.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (null == couponBatchId || "".equals(couponBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map map = new HashMap();
        // The id is copied into the link unparsed: couponBatchId=42 gives
        // downCoupon?couponBatchId=42. A non-numeric id fails only later, when downCoupon parses
        // it. The link is relative, so resolved against /couponcard_jinyi/exportCoupon it points
        // at this controller's downCoupon.
        map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
        return results;
    }

    /**
     * 导出新增批次优惠券
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddCoupon")
    @ResponseBody
    public Results exportAddBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Counterpart of exportBatchCoupon for the add-batch export. Its link leads to
        // downAddCoupon, and it does no work on the batch.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        if (null == couponBatchId || "".equals(couponBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map map = new HashMap();
        map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 生成兑换券
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceExchange")
    @ResponseBody
    public Results producExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Generates exchange codes for a batch through ExchangeService. It reads exchangeBatchId
        // in camel case, and a non-numeric value throws NumberFormatException, uncaught.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = exchangeService.produceExchangeByBatchCount(Long.valueOf(exchangeBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 生成新增批次兑换券
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddExchange")
    @ResponseBody
    public Results producAddExchangeByBatchCount(HttpServletRequest request, HttpServletResponse response) {
        // Add-batch version of producExchangeByBatchCount, with the same check and parse,
        // delegating to produceAddExchangeByBatchCount.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = exchangeService.produceAddExchangeByBatchCount(Long.valueOf(exchangeBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 分页查询兑换券
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryExchange")
    @ResponseBody
    public Results searchExchangeByPage(HttpServletRequest request, HttpServletResponse response) {
        // Exchange counterpart of searchCouponByPage. The search_ filters (batch id, code, status)
        // reach ExchangeService through the same prefix map, and only the paging values are
        // required.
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
        if (null == pageNumber || "".equals(pageNumber) || null == pageSize || "".equals(pageSize)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        Results results = exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 导出所有批次兑换卡信息
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportExchange")
    @ResponseBody
    public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Returns a link to downExchange without touching the batch: exchangeBatchId=9 gives
        // downExchange?exchangeBatchId=9, and the id is parsed only when that link is fetched.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map map = new HashMap();
        map.put("filePath", "downExchange?exchangeBatchId=" + exchangeBatchId);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
        return results;
    }

    /**
     * 获取导出的批次兑换卡文件
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downExchange")
    public void downExchange(HttpServletRequest request, HttpServletResponse response) {
        // Second step of the exchange export. It runs exportBatchExchange, reads filePath from the
        // data map and streams the file. A missing id is only logged, leaving the response empty.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
            return;
        }
        Results results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        logger.debug(new JacksonUtil().getJson(results));
        CouponCardTools.downloadCouponFromFile(filePath, response);
    }

    /**
     * 导出新增批次兑换券
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddExchange")
    @ResponseBody
    public Results exportAddBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Returns a link to downAddExchange for the add-batch export, with the id copied in
        // unparsed, and does no work on the batch.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Map map = new HashMap();
        map.put("filePath", "downAddExchange?exchangeBatchId=" + exchangeBatchId);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
        return results;
    }

    /**
     * 获取导出的新增批次兑换卡文件
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downAddExchange")
    public void downAddExchange(HttpServletRequest request, HttpServletResponse response) {
        // Download step for the add-batch exchange export. It mirrors downExchange but takes the
        // path from exportAddBatchExchange.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
            return;
        }
        Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        logger.debug(new JacksonUtil().getJson(results));
        CouponCardTools.downloadCouponFromFile(filePath, response);
    }

    @RequestMapping(value = "/exchangeCount")
    @ResponseBody
    public Results exchangeCount(HttpServletRequest request, HttpServletResponse response) {
        // Returns the service's count result for an exchange batch. A missing id gives PARA_ERROR,
        // and a non-numeric one throws NumberFormatException, uncaught.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        if (null == exchangeBatchId || "".equals(exchangeBatchId)) {
            return new Results(CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PARA_ERROR.desc());
        }
        Results results = exchangeService.exchangeCount(Long.valueOf(exchangeBatchId));
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

}
