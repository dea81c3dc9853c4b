/*
 * Exposes the coupon, exchange-code, recharge-code and membership-card operations as HTTP
 * endpoints under /couponcard_jiahe, all of which follow the same pattern: read raw string
 * parameters, reject empty ones with PARA_ERROR, parse ids and counts, then call a service or a
 * card strategy and return its Results as the JSON body. Card-code endpoints first check the
 * code's format with CouponCardTools, then ask CardVerifyContext or CardGoodsVerifyContext for a
 * handler chosen from the request and the code. The six batch-changing endpoints also write an
 * audit record through LogService after the service call. Coupon and exchange export is a two-step
 * flow: the export endpoint only returns a relative download link, and the matching download
 * endpoint asks the service for the file path and streams that file into the response. No request
 * state is kept in the controller; the only shared state is the static logger and the injected
 * service singletons.
 */
package com.jalsano.couponcard.controller;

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
 * 客户定制接口
 */
@Controller
@RequestMapping(value = "/couponcard_jiahe")
public class CouponCardJiaHeController {
    /**
     * Shared by every endpoint: debug lines echo each raw parameter and most serialized results,
     * while error lines record the exception text that the catch blocks swallow.
     */
    private static Logger logger = LoggerFactory.getLogger(CouponCardJiaHeController.class);

    /**
     * Serves the coupon batch endpoints: validity change, invalidation, reactivation, generation,
     * counting, paged search and building the file for the download endpoints.
     */
    @Autowired
    private CouponService couponService;

    /**
     * Serves the exchange-code batch endpoints in the same way as the coupon service, including
     * the file path read by downExchange and downAddExchange.
     */
    @Autowired
    private ExchangeService exchangeService;

    /**
     * Used only by the membership generate, search and export endpoints near the end of the class.
     */
    @Autowired
    private MembershipService membershipService;

    /**
     * Used only by the recharge generate, search and export endpoints.
     */
    @Autowired
    private RechargeService rechargeService;

    /**
     * Writes the audit records for the six batch-changing endpoints; each record takes a module
     * value, an operation value, the user name, the client IP and a free-text description.
     */
    @Autowired
    private LogService logService;


    /**
     * 卡绑定的使用
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/useBind")
    @ResponseBody
    public Results useBind(HttpServletRequest request, HttpServletResponse response) {
        // Reads only coupon_code, checks it is present and well-formed, wraps it in the
        // single-argument ParamBean and passes it to cardUseBind on the strategy chosen for this
        // request and code. Unlike most endpoints here, it does not debug-log the result before
        // returning.
        String couponCode = request.getParameter("coupon_code");
        logger.debug("couponCode=" + couponCode);
        // FIXME 01.参数效验
        if (couponCode == null || "".equals(couponCode)) {
            // A missing parameter and an empty string are treated the same way. Either one stops
            // the request here, before any format check or service lookup.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // Format validation runs before the strategy lookup, so a malformed code is answered
            // with CARD_ERROR and no service is reached.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // PARA_BEAN
        ParamBean paramBean = new ParamBean(couponCode);

        // CALL_SERVICE
        Results results = null;
        // Both the strategy lookup and the strategy call are inside this try. Any exception from
        // either one becomes SERVER_INTERNAL_ERROR in the response instead of reaching Spring's
        // error handling.
        try {
            // 调用智能接口 : 策略模式降低耦合度
            CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
            // A null strategy means the context had no handler for this code, and the caller gets
            // CODE_OR_CARD_ERROR, which is a different status from the format failure above.
            if (cardVerify != null) {
                results = cardVerify.cardUseBind(paramBean);
            } else {
                results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR
                        .desc());
            }
        } catch (Exception e) {
            // The stack trace goes to standard error and only the exception's toString reaches the
            // log. The client sees the generic status, not the cause.
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR
                    .desc());
        }

        // RETURN_VALUE
        return results;
    }

    /**
     * 兑换券修改批次兑换码有效期
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/modifyExchangeValidity")
    @ResponseBody
    public Results modifyExchangeValidity(HttpServletRequest request, HttpServletResponse response) {
        // Changes the validity of an exchange batch by passing the batch id and the delayed_days
        // count to the exchange service, then records who made the change and from which IP.
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String delayedDays = request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        // client_ip is read from a request header rather than from the connection. It is not
        // validated and is used only in the audit record, so that record may hold null.
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId) || delayedDays == null
                || "".equals(delayedDays) || userName == null || "".equals(userName)) {
            // The three request parameters must be non-empty; client_ip is not part of this check.
            // A request without user_name is rejected here, before any service call, so no change
            // is made and nothing is audited.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;

        // Both conversions happen inside the try. A value such as "ten" for delayed_days, or a
        // batch id outside the long range, throws NumberFormatException and becomes
        // SERVER_INTERNAL_ERROR. Signed and zero values such as "-3" or "0" parse normally and are
        // passed on unchanged, since no range check is made here.
        try {
            results =
                    exchangeService.modifyExchangeValidity(Long.valueOf(exchangeBatchId), Integer
                            .valueOf(delayedDays));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results =
                    new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }

        // FIXME 08.日志
        try {
            // This runs after the try/catch, so the audit record is written whether the service
            // succeeded, returned an error status or threw. For batch 42 the text begins
            // "exchange_batch_id=42,". A failure while logging is only printed and logged, and the
            // response keeps the service's result.
            logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
                OPERATION_TYPE.EXCHANGE_CODE_EXTENDED_OPERATION.value(), userName, clientIp,
                "exchange_batch_id=" + exchangeBatchId + ",兑换码有效期修改");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 兑换券批次作废回退到激活
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchExchangeActivate")
    @ResponseBody
    public Results batchExchangeActivate(HttpServletRequest request, HttpServletResponse response) {
        // Passes an exchange batch id to batchExchangeActivate and then writes an audit record.
        // The steps match the validity endpoint above, minus the day count.
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId) || userName == null
                || "".equals(userName)) {
            // user_name is required even though only the audit record uses it. This check
            // therefore decides whether the operation may run at all.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;

        // Only the id conversion and the service call are guarded. A non-numeric id such as "x1"
        // leads to SERVER_INTERNAL_ERROR rather than PARA_ERROR.
        try {
            results = exchangeService.batchExchangeActivate(Long.valueOf(exchangeBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results =
                    new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }

        // FIXME 08.日志

        try {
            // Written after the outcome is known, but not conditional on it. The description
            // embeds the raw id string exactly as received.
            logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
                OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
                "exchange_batch_id=" + exchangeBatchId + ",兑换码批次作废回退到激活");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 兑换券批量作废兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchExchangeInvalid")
    @ResponseBody
    public Results batchExchangeInvalid(HttpServletRequest request, HttpServletResponse response) {
        // Sends an exchange batch id to batchExchangeInvalid and audits the call; the parameter
        // handling is the same as the reactivation endpoint above.
        String exchangeBatchId = request.getParameter("exchange_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId) || userName == null
                || "".equals(userName)) {
            // Returns before touching the service or the log whenever the batch id or the user
            // name is absent or empty.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;

        // A parse failure or a service exception is turned into SERVER_INTERNAL_ERROR, so callers
        // get a Results body in every case.
        try {
            results = exchangeService.batchExchangeInvalid(Long.valueOf(exchangeBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results =
                    new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }

        // FIXME 08.日志

        try {
            // The audit record is written even when the invalidation threw. Its own exceptions are
            // swallowed so that they cannot replace the result already chosen.
            logService.log(MODULE_TYPE.EXCHANGE_CARD_BUSINESS.value(),
                OPERATION_TYPE.EXCHANGE_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
                "exchange_batch_id=" + exchangeBatchId + ",兑换码批次作废");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 优惠券修改批次有效期
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/modifyCouponValidity")
    @ResponseBody
    public Results modifyCouponValidity(HttpServletRequest request, HttpServletResponse response) {
        // The coupon version of the validity change: the batch id is parsed as Long and
        // delayed_days as Integer, then both go to the coupon service, followed by an audit record
        // under the coupon module.
        String couponBatchId = request.getParameter("coupon_batch_id");
        String delayedDays = request.getParameter("delayed_days");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("delayedDays=" + delayedDays);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId) || delayedDays == null
                || "".equals(delayedDays) || userName == null || "".equals(userName)) {
            // All of coupon_batch_id, delayed_days and user_name must be present and non-empty, or
            // the request ends with PARA_ERROR.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;

        // For coupon_batch_id "15" and delayed_days "30", the service receives 15L and 30. Text
        // that is not an integer, such as "1.5", makes Integer.valueOf throw, and the catch below
        // reports SERVER_INTERNAL_ERROR.
        try {
            results =
                    couponService.modifyCouponValidity(Long.valueOf(couponBatchId), Integer
                            .valueOf(delayedDays));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results =
                    new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }

        // FIXME 08.日志

        try {
            // The audit record uses the coupon module and the coupon-extension operation, and is
            // written regardless of the service outcome.
            logService.log(MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
                OPERATION_TYPE.COUPON_CODE_EXTENDED_OPERATION.value(), userName, clientIp,
                "coupon_batch_id=" + couponBatchId + ",优惠券有效期修改");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 批量优惠券作废
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchCouponInvalid")
    @ResponseBody
    public Results batchCouponInvalid(HttpServletRequest request, HttpServletResponse response) {
        // Sends a coupon batch id to batchCouponInvalid and audits the call. The client IP comes
        // from the client_ip header, as in the other batch endpoints.
        String couponBatchId = request.getParameter("coupon_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId) || userName == null
                || "".equals(userName)) {
            // The id and the user name are both mandatory; the header is optional.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;

        // The Long conversion sits inside the guarded block, so an id like "12a" produces
        // SERVER_INTERNAL_ERROR.
        try {
            results = couponService.batchCouponInvalid(Long.valueOf(couponBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results =
                    new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }

        // FIXME 08.日志

        try {
            // The description combines the raw coupon_batch_id with fixed text, for example
            // "coupon_batch_id=8," followed by that text.
            logService.log(MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
                OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
                "coupon_batch_id=" + couponBatchId + ",优惠券批次作废");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 批量优惠券回退到激活
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/batchCouponActivate")
    @ResponseBody
    public Results batchCouponActivate(HttpServletRequest request, HttpServletResponse response) {
        // Passes a coupon batch id to batchCouponActivate and then audits the call; the flow
        // matches the invalidation endpoint above.
        String couponBatchId = request.getParameter("coupon_batch_id");
        String userName = request.getParameter("user_name");
        String clientIp = request.getHeader("client_ip");
        logger.debug("couponBatchId=" + couponBatchId);
        logger.debug("userName=" + userName);
        logger.debug("clientIp=" + clientIp);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId) || userName == null
                || "".equals(userName)) {
            // Validation covers only the batch id and user_name, in that order.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;

        // Any exception here, including one from parsing, is logged and replaced by a
        // SERVER_INTERNAL_ERROR result.
        try {
            results = couponService.batchCouponActivate(Long.valueOf(couponBatchId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results =
                    new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
                        API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
        }

        // FIXME 08.日志

        try {
            // Written after the service step whatever its outcome; an exception while logging does
            // not alter the returned Results.
            logService.log(MODULE_TYPE.COUPON_CARD_BUSINESS.value(),
                OPERATION_TYPE.COUPON_CODE_BATCHES_INVALID_OPERATION.value(), userName, clientIp,
                "coupon_batch_id=" + couponBatchId + ",优惠券批次作废回退到激活");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 商品规则查询
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/goodsRule")
    @ResponseBody
    public Results goodsRule(HttpServletRequest request, HttpServletResponse response) {
        // Queries the goods rules for a code: five values are required, the code's format is
        // checked, and a CardGoodsVerify chosen for the request and code receives them with
        // order_number converted to Integer. No try/catch surrounds this path.
        String cinemaId = request.getParameter("cinema_id");
        // channel_id is read from a request header while the other inputs are request parameters,
        // so a client that sends it as a form field fails validation.
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        String goodsIds = request.getParameter("goods_ids");
        String orderNumber = request.getParameter("order_number");
        logger.debug("cinemaId=" + cinemaId);
        logger.debug("channelId=" + channelId);
        logger.debug("couponCode=" + couponCode);
        logger.debug("goodsIds=" + goodsIds);
        logger.debug("orderNumber=" + orderNumber);
        // FIXME 01.参数效验
        if (cinemaId == null || "".equals(cinemaId) || channelId == null || "".equals(channelId)
                || orderNumber == null || "".equals(orderNumber) || goodsIds == null
                || "".equals(goodsIds) || couponCode == null || "".equals(couponCode)) {
            // Every one of cinema_id, channel_id, order_number, goods_ids and coupon_code must be
            // non-empty. goods_ids is passed on as one unsplit string.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // A well-formed code is required before the strategy lookup, so the lookup only ever
            // sees codes that pass checkCardCodeLegitimacy.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;
        // 调用智能接口 : 策略模式降低耦合度
        CardGoodsVerify cardGoodsVerify =
                CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        // Uses the goods strategy context rather than the card one. A null result from it means no
        // handler exists for this code.
        if (cardGoodsVerify != null) {
            // order_number "2" arrives as 2. A non-numeric value throws NumberFormatException,
            // which, with no catch in this method, leaves the method and reaches Spring's
            // exception handling instead of producing a Results body.
            results =
                    cardGoodsVerify.goodsRule(cinemaId, channelId, couponCode, goodsIds, Integer
                            .valueOf(orderNumber));
        } else {
            // Without a matching strategy the caller gets CODE_OR_CARD_ERROR, and the value is
            // still debug-logged below.
            results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }


    /**
     * 商品验证
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/goodsVerify")
    @ResponseBody
    public Results goodsVerify(HttpServletRequest request, HttpServletResponse response) {
        // Verifies goods against a code: seven values are required, the code's format is checked,
        // and the strategy receives coupon_amount as Float and order_number as Integer along with
        // the raw strings.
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
        // FIXME 01.参数效验
        if (cinemaId == null || "".equals(cinemaId) || channelId == null || "".equals(channelId)
                || orderNumber == null || "".equals(orderNumber) || goodsIds == null
                || "".equals(goodsIds) || orderNo == null || "".equals(orderNo)
                || couponAmount == null || "".equals(couponAmount) || couponCode == null
                || "".equals(couponCode)) {
            // The check runs in the order of the condition, but every listed value must be
            // present; a single empty one gives PARA_ERROR.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // Rejects badly formed codes before any numeric conversion, so a bad code with a bad
            // amount reports CARD_ERROR rather than an exception.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;
        // 调用智能接口 : 策略模式降低耦合度
        CardGoodsVerify cardGoodsVerify =
                CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        // The goods strategy is chosen per request and code; null leads to the CODE_OR_CARD_ERROR
        // branch.
        if (cardGoodsVerify != null) {
            // coupon_amount "12.5" becomes 12.5f. Float keeps about seven significant digits, so
            // "12345678.9" reaches the strategy as 12345679.0. Either conversion failing throws,
            // and nothing in this method catches it.
            results =
                    cardGoodsVerify.goodsVerify(cinemaId, channelId, couponCode, goodsIds, Float
                            .valueOf(couponAmount), orderNo, Integer.valueOf(orderNumber));
        } else {
            // Keeps the response shape consistent when the code has no goods handler.
            results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }

        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 商品退货
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/goodsRefund")
    @ResponseBody
    public Results goodsRefund(HttpServletRequest request, HttpServletResponse response) {
        // Returns goods for a code and order: channel_id (header), coupon_code and order_no are
        // required, and the strategy's goodsRefund receives just those three.
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        String orderNo = request.getParameter("order_no");
        String orderNumber = request.getParameter("order_number"); // 仅记录日志
        logger.debug("channelId=" + channelId);
        logger.debug("couponCode=" + couponCode);
        logger.debug("orderNo=" + orderNo);
        logger.debug("orderNumber=" + orderNumber);
        // FIXME 01.参数效验
        if (channelId == null || "".equals(channelId) || orderNo == null || "".equals(orderNo)
                || couponCode == null || "".equals(couponCode)) {
            // order_number is deliberately absent from this check, so a refund without it is still
            // accepted.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // A code must pass the format check before the goods strategy is looked up.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;
        // 调用智能接口 : 策略模式降低耦合度
        CardGoodsVerify cardGoodsVerify =
                CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        // Only the channel, code and order number are forwarded; cinema and goods values are not
        // read by this endpoint.
        if (cardGoodsVerify != null) {
            results = cardGoodsVerify.goodsRefund(channelId, couponCode, orderNo);
        } else {
            // Covers codes for which neither goods strategy applies.
            results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 商品详情
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/goodsDetail")
    @ResponseBody
    public Results goodsDetail(HttpServletRequest request, HttpServletResponse response) {
        // Returns goods details for a code. It needs the channel_id header and coupon_code, and
        // forwards both to the chosen strategy's goodsDetail.
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        logger.debug("channelId=" + channelId);
        logger.debug("couponCode=" + couponCode);
        // FIXME 01.参数效验
        if (channelId == null || "".equals(channelId) || couponCode == null
                || "".equals(couponCode)) {
            // Either input missing or empty ends the request with PARA_ERROR.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = null;
        // 调用智能接口 : 策略模式降低耦合度
        CardGoodsVerify cardGoodsVerify =
                CardGoodsVerifyContext.cardVerifyContext(request, couponCode);
        // Without a strategy for this code, CODE_OR_CARD_ERROR is returned; otherwise the
        // strategy's Results is passed through unchanged.
        if (cardGoodsVerify != null) {
            results = cardGoodsVerify.goodsDetail(channelId, couponCode);
        } else {
            results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 卡规则查询
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/rule")
    @ResponseBody
    public Results rule(HttpServletRequest request, HttpServletResponse response) {
        // Queries a card's rules: plan_id, order_number, the channel_id header and coupon_code are
        // required, then packed with order_number as Integer into the four-argument ParamBean and
        // passed to cardRule.
        String planId = request.getParameter("plan_id");
        String channelId = request.getHeader("channel_id");
        String couponCode = request.getParameter("coupon_code");
        String orderNumber = request.getParameter("order_number");
        logger.debug("planId=" + planId);
        logger.debug("channelId=" + channelId);
        logger.debug("couponCode=" + couponCode);
        logger.debug("orderNumber=" + orderNumber);
        // FIXME 01.参数效验
        if (planId == null || "".equals(planId) || orderNumber == null || "".equals(orderNumber)
                || channelId == null || "".equals(channelId) || couponCode == null
                || "".equals(couponCode)) {
            // plan_id is checked here but not parsed, so any non-empty text passes through to the
            // strategy as-is.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // Format validation runs before the ParamBean is built and before order_number is
            // parsed.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // PARA_BEAN
        ParamBean paramBean =
                new ParamBean(planId, channelId, couponCode, Integer.valueOf(orderNumber));

        // CALL_SERVICE
        Results results = null;
        // The order_number conversion happens just above, outside this try, so a non-numeric value
        // throws out of the method. Only lookup and strategy failures are mapped to
        // SERVER_INTERNAL_ERROR here.
        try {
            // 调用智能接口 : 策略模式降低耦合度
            CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
            // The card strategy context, not the goods one, decides which CardVerify handles this
            // code.
            if (cardVerify != null) {
                // cardRule reads the plan, channel, code and order count that the ParamBean
                // carries.
                results = cardVerify.cardRule(paramBean);
            } else {
                results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR
                        .desc());
            }
        } catch (Exception e) {
            // The cause is logged; the response holds only the generic status and description.
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR
                    .desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 卡验证
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/verify")
    @ResponseBody
    public Results verify(HttpServletRequest request, HttpServletResponse response) {
        // Handles the verify endpoint: five values are required, the code's format is checked, and
        // a five-argument ParamBean including order_no goes to the strategy's cardCancelVerify.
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
        // FIXME 01.参数效验
        if (planId == null || "".equals(planId) || orderNumber == null || "".equals(orderNumber)
                || channelId == null || "".equals(channelId) || orderNo == null
                || "".equals(orderNo) || couponCode == null || "".equals(couponCode)) {
            // plan_id, order_number, channel_id, order_no and coupon_code must all be non-empty.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // Malformed codes stop here with CARD_ERROR before any parsing or lookup.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // PARA_BEAN
        ParamBean paramBean =
                new ParamBean(planId, channelId, couponCode, orderNo, Integer.valueOf(orderNumber));

        // CALL_SERVICE
        Results results = null;
        // order_number was already parsed when the ParamBean was built, so a bad value has thrown
        // before this try is reached. Errors from the lookup or from cardCancelVerify are reported
        // as SERVER_INTERNAL_ERROR.
        try {
            // 调用智能接口 : 策略模式降低耦合度
            CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
            if (cardVerify != null) {
                // Note the method invoked: the /verify path calls cardCancelVerify on the
                // strategy.
                results = cardVerify.cardCancelVerify(paramBean);
            } else {
                results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR
                        .desc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
            results = new Results(API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(), API_RETURN_STATUS.SERVER_INTERNAL_ERROR
                    .desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 卡退款
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/refund")
    @ResponseBody
    public Results cardRefund(HttpServletRequest request, HttpServletResponse response) {
        // Refunds a card use: coupon_code and order_no are required. No channel header is read,
        // and the two values go in a two-argument ParamBean to the strategy's cardRefund.
        String couponCode = request.getParameter("coupon_code");
        String orderNo = request.getParameter("order_no");
        logger.debug("couponCode=" + couponCode);
        logger.debug("orderNo=" + orderNo);
        // FIXME 01.参数效验
        if (orderNo == null || "".equals(orderNo) || couponCode == null || "".equals(couponCode)) {
            // order_no is checked first, but both values are required.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            // The code format is checked before the ParamBean is built.
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // PARA_BEAN
        ParamBean paramBean = new ParamBean(couponCode, orderNo);

        // CALL_SERVICE
        Results results = null;
        // 调用智能接口 : 策略模式降低耦合度
        CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
        // No try/catch wraps the lookup or the strategy call here, so their exceptions leave the
        // method and reach Spring's exception handling.
        if (cardVerify != null) {
            results = cardVerify.cardRefund(paramBean);
        } else {
            // Chosen when the card context finds no strategy for the code.
            results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 卡绑定
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/bind")
    @ResponseBody
    public Results cardBind(HttpServletRequest request, HttpServletResponse response) {
        // Binds by activity: activity_id is required and parsed into the Long-based ParamBean. The
        // strategy is not chosen per code; it is always the bean named couponVerifyService,
        // fetched from the web application context.
        String activityId = request.getParameter("activity_id");
        logger.debug("activityId=" + activityId);

        // FIXME 01.参数规则效验
        if (activityId == null || "".equals(activityId)) {
            // Only activity_id is checked; an id such as "abc" passes this check and then throws
            // in Long.valueOf below, with no catch in this method.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // PARA_BEAN
        ParamBean paramBean = new ParamBean(Long.valueOf(activityId));

        // CALL_SERVICE
        WebApplicationContext wac =
                WebApplicationContextUtils.getRequiredWebApplicationContext(request
                        .getServletContext());
        // getRequiredWebApplicationContext throws IllegalStateException when no root context is
        // registered. getBean throws when no bean has this name, and the cast throws
        // ClassCastException if the bean is not a CouponVerifyService. None of these is caught
        // here.
        CardVerify cardVerify = (CouponVerifyService) wac.getBean("couponVerifyService");

        // 调用接口
        Results results = cardVerify.cardBind(paramBean);
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 券卡详情
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/detail")
    @ResponseBody
    public Results cardDetail(HttpServletRequest request, HttpServletResponse response) {
        String couponCode = request.getParameter("coupon_code");
        logger.debug("couponCode=" + couponCode);
        // FIXME 01.参数效验
        if (couponCode == null || "".equals(couponCode)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // FIXME 02.券卡编号效验
        if (!CouponCardTools.checkCardCodeLegitimacy(couponCode)) {
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }

        // PARA_BEAN
        ParamBean paramBean = new ParamBean(couponCode);

        // CALL_SERVICE
        Results results = null;
        // 调用智能接口 : 策略模式降低耦合度
        CardVerify cardVerify = CardVerifyContext.cardVerifyContext(request, couponCode);
        if (cardVerify != null) {
            results = cardVerify.cardDetail(paramBean);
        } else {
            results = new Results(API_RETURN_STATUS.CODE_OR_CARD_ERROR.value(), API_RETURN_STATUS.CODE_OR_CARD_ERROR.desc());
        }
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }


    /**
     * 下载优惠券
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downCoupon")
    public void downCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Streams a coupon batch file: a missing couponBatchId returns early; otherwise the
        // service builds the export, and the filePath entry of its data map is handed to
        // CouponCardTools to write into the response. There is no @ResponseBody, so the body is
        // whatever that helper writes.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            // Returning from a void handler without writing leaves the response empty, and no
            // Results status is sent for the bad request.
            logger.error("参数传递错误");
            return;
        }

        // CALL_SERVICE
        Results results = couponService.exportBatchCoupon(Long.valueOf(couponBatchId));


        // Assumes the service's data is a Map holding "filePath". Data of another type throws
        // ClassCastException, and a null map throws NullPointerException, before any file is sent.
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        // The file path comes from the service result, not from the request, so the caller can
        // only choose the batch id.
        CouponCardTools.downloadCouponFromFile(filePath, response);
        return;
    }

    /**
     * 下载追加优惠券
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downAddCoupon")
    public void downAddCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Same flow as downCoupon, but the file comes from exportAddBatchCoupon for the added
        // codes of the batch.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            // No content and no status body are written on a missing batch id; only the error log
            // records it.
            logger.error("参数传递错误");
            return;
        }

        // CALL_SERVICE
        Results results = couponService.exportAddBatchCoupon(Long.valueOf(couponBatchId));


        // The raw Map cast relies on the service returning a map with a String "filePath". A
        // different value type fails at the String cast.
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        // Called after the debug log, so the result is recorded even if writing the file to the
        // response fails.
        CouponCardTools.downloadCouponFromFile(filePath, response);
        return;
    }

    /**
     * 按批次数量生成优惠券
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceCoupon")
    @ResponseBody
    public Results produceCouponByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Asks the coupon service to generate the codes of a batch. Only the batch id is read, and
        // the number generated is decided by the service from that batch.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            // Generation is not attempted without an id; the id is parsed only after this check,
            // outside any try.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = couponService.produceCouponByBatchCount(Long.valueOf(couponBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        // The service's Results is returned unchanged, after being serialized once for the debug
        // log.
        return results;
    }

    /**
     * 查询几种类型的优惠券数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/couponCount")
    @ResponseBody
    public Results couponCount(HttpServletRequest request, HttpServletResponse response) {
        // Returns per-type coupon counts for one batch, exactly as the service computes them.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            // Parameter name is the camel-case couponBatchId, unlike the snake-case names used by
            // the batch-changing endpoints above.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = couponService.couponCount(Long.valueOf(couponBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量追加生成优惠券
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddCoupon")
    @ResponseBody
    public Results produceAddCouponByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates additional codes for an existing coupon batch through
        // produceAddCouponByBatchCount.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            // As in the other generators, a non-numeric id passes this check and then throws from
            // Long.valueOf without a catch.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = couponService.produceAddCouponByBatchCount(Long.valueOf(couponBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按条件查询分页
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryCoupon")
    @ResponseBody
    public Results searchCouponByPage(HttpServletRequest request, HttpServletResponse response) {
        // The three search_ locals are read only for the debug log. The actual filter is the map
        // built below from every parameter starting with "search_".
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
        // FIXME 01.参数效验
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            // Only the paging values are mandatory; all search filters are optional.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        // Servlets.getParametersStartingWith strips the prefix, so search_status=1 reaches the
        // service as key "status". pageNumber and pageSize must be integers, or Integer.valueOf
        // throws out of the method.
        Results results =
                couponService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer
                        .valueOf(pageSize));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 导出优惠券
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportCoupon")
    @ResponseBody
    public Results exportBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Performs no export itself: after checking couponBatchId it returns a link to the
        // downCoupon endpoint in the result data, and the client follows that link to get the
        // file.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            // The id is not parsed here, so any non-empty text is accepted and copied into the
            // link.
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        Map map = new HashMap();
        // For batch 7 the value is "downCoupon?couponBatchId=7", a relative path aimed at the
        // download endpoint of this controller.
        map.put("filePath", "downCoupon?couponBatchId=" + couponBatchId);
        // Always NORMAL once the id is present. This variant skips the debug log that
        // exportAddCoupon writes.
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
    }

    /**
     * 导出追加优惠券
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddCoupon")
    @ResponseBody
    public Results exportAddBatchCoupon(HttpServletRequest request, HttpServletResponse response) {
        // Like exportCoupon, but the returned link points to downAddCoupon for the added codes.
        String couponBatchId = request.getParameter("couponBatchId");
        logger.debug("couponBatchId=" + couponBatchId);
        // FIXME 01.参数效验
        if (couponBatchId == null || "".equals(couponBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        Map map = new HashMap();
        // For batch 7 the link is "downAddCoupon?couponBatchId=7".
        map.put("filePath", "downAddCoupon?couponBatchId=" + couponBatchId);
        // No service call precedes this, so NORMAL means only that the link was built, not that
        // the file exists.
        Results results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量生成兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceExchange")
    @ResponseBody
    public Results producExchangeByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates the exchange codes of a batch through the exchange service; the parameter is
        // the camel-case exchangeBatchId.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = exchangeService.produceExchangeByBatchCount(Long.valueOf(exchangeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量追加生成兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddExchange")
    @ResponseBody
    public Results producAddExchangeByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates additional exchange codes for an existing batch; the flow matches
        // produceExchange.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results =
                exchangeService.produceAddExchangeByBatchCount(Long.valueOf(exchangeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按条件查询分页
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryExchange")
    @ResponseBody
    public Results searchExchangeByPage(HttpServletRequest request, HttpServletResponse response) {
        // The named search_ locals exist only for logging; the service receives every search_
        // parameter, prefix removed, as the filter map.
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
        // FIXME 01.参数效验
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        // Both paging values go through Integer.valueOf; "0" or a negative number is passed to the
        // service unchecked.
        Results results =
                exchangeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer
                        .valueOf(pageSize));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 导出兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportExchange")
    @ResponseBody
    public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Returns a link to downExchange instead of exporting; the exchange file is produced only
        // when that link is requested.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        Map map = new HashMap();
        // For batch 3 the value is "downExchange?exchangeBatchId=3", carrying the id text exactly
        // as received.
        map.put("filePath", "downExchange?exchangeBatchId=" + exchangeBatchId);
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
    }

    /**
     * 下载兑换码
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downExchange")
    public void downExchange(HttpServletRequest request, HttpServletResponse response) {
        // Streams an exchange batch file: the service's exportBatchExchange supplies a map whose
        // filePath entry CouponCardTools writes into the response.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            // An empty response, not a Results body, is what the client receives for a missing id.
            logger.error("参数传递错误");
            return;
        }

        // CALL_SERVICE
        Results results = exchangeService.exportBatchExchange(Long.valueOf(exchangeBatchId));


        // The download depends on the service putting a String under "filePath" in a Map; other
        // shapes fail at these casts.
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        // Runs last, after the result has been logged.
        CouponCardTools.downloadCouponFromFile(filePath, response);
        return;
    }

    /**
     * 导出追加兑换码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddExchange")
    @ResponseBody
    public Results exportAddBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Returns a link to downAddExchange for the added codes of the batch; nothing is exported
        // until that link is requested.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        Map map = new HashMap();
        // For batch 3 the value is "downAddExchange?exchangeBatchId=3".
        map.put("filePath", "downAddExchange?exchangeBatchId=" + exchangeBatchId);
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), map);
    }

    /**
     * 下载追加兑换码
     * 
     * @param request
     * @param response
     */
    @RequestMapping(value = "/downAddExchange")
    public void downAddExchange(HttpServletRequest request, HttpServletResponse response) {
        // Streams the added-codes file for an exchange batch, using exportAddBatchExchange to
        // obtain the path.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            logger.error("参数传递错误");
            return;
        }

        // CALL_SERVICE
        Results results = exchangeService.exportAddBatchExchange(Long.valueOf(exchangeBatchId));


        // Same Map-and-String assumption as the other download endpoints.
        Map map = (Map) results.getData();
        String filePath = (String) map.get("filePath");
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        // The response content is written entirely by this helper; this method adds no headers of
        // its own.
        CouponCardTools.downloadCouponFromFile(filePath, response);
        return;
    }

    /**
     * 查询几种类型的兑换码以及兑换码数量
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exchangeCount")
    @ResponseBody
    public Results exchangeCount(HttpServletRequest request, HttpServletResponse response) {
        // Returns the exchange-code types and counts for a batch, exactly as the service computes
        // them.
        String exchangeBatchId = request.getParameter("exchangeBatchId");
        logger.debug("exchangeBatchId=" + exchangeBatchId);
        // FIXME 01.参数效验
        if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = exchangeService.exchangeCount(Long.valueOf(exchangeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量生成充值码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceRecharge")
    @ResponseBody
    public Results producRechargeByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates the recharge codes of a batch through the recharge service; only
        // rechargeBatchId is read.
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        // FIXME 01.参数效验
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = rechargeService.produceRechargeByBatchCount(Long.valueOf(rechargeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量追加生成充值码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddRecharge")
    @ResponseBody
    public Results producAddRechargeByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates additional recharge codes for an existing batch.
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        // FIXME 01.参数效验
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results =
                rechargeService.produceAddRechargeByBatchCount(Long.valueOf(rechargeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按条件查询分页
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryRecharge")
    @ResponseBody
    public Results searchRechargeByPage(HttpServletRequest request, HttpServletResponse response) {
        // Paged recharge-code search: only pageNumber and pageSize are required, and the filters
        // come from every search_ parameter with the prefix removed.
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
        // FIXME 01.参数效验
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        // For pageNumber=2 and pageSize=20 the service receives 2 and 20. Non-numeric paging
        // values throw from Integer.valueOf without a catch.
        Results results =
                rechargeService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer
                        .valueOf(pageSize));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 导出充值码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportRecharge")
    @ResponseBody
    public Results exportBatchRecharge(HttpServletRequest request, HttpServletResponse response) {
        // Unlike the coupon and exchange exports, this calls the service directly and returns its
        // Results; no download link is built here.
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        // FIXME 01.参数效验
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = rechargeService.exportBatchRecharge(Long.valueOf(rechargeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 追加导出充值码
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddRecharge")
    @ResponseBody
    public Results exportAddBatchRecharge(HttpServletRequest request, HttpServletResponse response) {
        // The added-codes variant of exportRecharge, likewise returning the service's Results
        // unchanged.
        String rechargeBatchId = request.getParameter("rechargeBatchId");
        logger.debug("rechargeBatchId=" + rechargeBatchId);
        // FIXME 01.参数效验
        if (rechargeBatchId == null || "".equals(rechargeBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = rechargeService.exportAddBatchRecharge(Long.valueOf(rechargeBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量生成会员卡
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceMembership")
    @ResponseBody
    public Results produceMembershipByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates the membership cards of a batch through the membership service.
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        // FIXME 01.参数效验
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results =
                membershipService.produceMembershipByBatchCount(Long.valueOf(membershipBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按批次数量追加生成会员卡
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/produceAddMembership")
    @ResponseBody
    public Results produceAddMembershipByBatchCount(HttpServletRequest request,
            HttpServletResponse response) {
        // Generates additional membership cards for an existing batch.
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        // FIXME 01.参数效验
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results =
                membershipService.produceAddMembershipByBatchCount(Long
                        .valueOf(membershipBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 按条件查询分页
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryMembership")
    @ResponseBody
    public Results searchMembershipByPage(HttpServletRequest request, HttpServletResponse response) {
        // Paged membership search with the same paging checks and search_ filter map as the other
        // query endpoints.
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
        // FIXME 01.参数效验
        if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
        Results results =
                membershipService.searchByPage(searchParams, Integer.valueOf(pageNumber), Integer
                        .valueOf(pageSize));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 导出会员卡
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportMembership")
    @ResponseBody
    public Results exportBatchMembership(HttpServletRequest request, HttpServletResponse response) {
        // Calls the membership export directly and returns its Results.
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        // FIXME 01.参数效验
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results = membershipService.exportBatchMembership(Long.valueOf(membershipBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }

    /**
     * 追加导出会员卡
     * 
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/exportAddMembership")
    @ResponseBody
    public Results exportAddBatchMembership(HttpServletRequest request, HttpServletResponse response) {
        // The added-cards variant of exportMembership; only membershipBatchId is required, and it
        // is parsed as Long.
        String membershipBatchId = request.getParameter("membershipBatchId");
        logger.debug("membershipBatchId=" + membershipBatchId);
        // FIXME 01.参数效验
        if (membershipBatchId == null || "".equals(membershipBatchId)) {
            return new Results(API_RETURN_STATUS.PARA_ERROR.value(), API_RETURN_STATUS.PARA_ERROR.desc());
        }

        // CALL_SERVICE
        Results results =
                membershipService.exportAddBatchMembership(Long.valueOf(membershipBatchId));
        // RETURN_VALUE
        logger.debug(new JacksonUtil().getJson(results));
        return results;
    }
}
