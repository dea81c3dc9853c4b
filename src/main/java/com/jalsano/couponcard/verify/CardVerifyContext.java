/*
 * Resolves a CardVerify implementation for a card key through four static factories that differ
 * only in which pair of Spring beans they choose from: an external one, an internal command one
 * and two third-party ones. Each derives the card type from the key, reads the root web
 * application context from the request's servlet context, and returns the coupon bean or the
 * exchange bean for that type. Any other type leaves the result null, so callers get no exception
 * for an unrecognised key.
 */
package com.jalsano.couponcard.verify;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.couponcommand.CouponFeiYangVerifyCommandService;
import com.jalsano.couponcard.verify.couponcommand.CouponVerifyCommandService;
import com.jalsano.couponcard.verify.exchangecommand.ExchangeFeiYangVerifyCommandService;
import com.jalsano.couponcard.verify.exchangecommand.ExchangeVerifyCommandService;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;
import com.jalsano.couponcard.verify.impl.ExchangeVerifyService;
import com.jalsano.couponcard.verify.shangyingcouponimpl.ShangYingCouponVerifyService;
import com.jalsano.couponcard.verify.shangyingcouponimpl.ShangYingExchangeVerifyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 卡项支付Context
 */
public class CardVerifyContext {

    /*
     *  卡项对外接口
     */
    public static CardVerify cardVerifyContext(HttpServletRequest httpServletRequest, String couponKey){

        // equals is called on cardType below, so a null type from justCardType would raise
        // NullPointerException rather than produce a null result.
        String cardType = CouponCardTools.justCardType(couponKey);

        CardVerify cardVerify = null;
        WebApplicationContext wac  = WebApplicationContextUtils.getRequiredWebApplicationContext(httpServletRequest.getServletContext());

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())) {
            // The cast checks the bean's class: a bean of another type registered under this name
            // throws ClassCastException here.
            cardVerify = (CouponVerifyService)wac.getBean("couponVerifyService");
        }

        // Both tests always run; if the coupon and exchange values were ever equal, this later
        // assignment would win.
        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())) {
            cardVerify = (ExchangeVerifyService)wac.getBean("exchangeVerifyService");
        }

        // Null when the type matches neither constant.
        return cardVerify;
    }

    /*
     * 卡项对内接口
     */
    public static CardVerify cardVerifyCommandContext(HttpServletRequest httpServletRequest, String couponKey){

        // Same resolution as above, but it picks the command-service beans.
        String cardType = CouponCardTools.justCardType(couponKey);

        CardVerify cardVerify = null;
        WebApplicationContext wac  = WebApplicationContextUtils.getRequiredWebApplicationContext(httpServletRequest.getServletContext());

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())) {
            // Coupon command bean, looked up by name in the same root context.
            cardVerify = (CouponVerifyCommandService)wac.getBean("couponVerifyCommandService");
        }

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())) {
            cardVerify = (ExchangeVerifyCommandService)wac.getBean("exchangeVerifyCommandService");
        }

        return cardVerify;
    }

    /*
     * 卡项对第三方内部接口
     */
    public static CardVerify couponCardFeiYangVerifyCommandContext(HttpServletRequest httpServletRequest, String couponKey){

        // Same resolution again, choosing the FeiYang command beans.
        String cardType = CouponCardTools.justCardType(couponKey);

        CardVerify cardVerify = null;
        WebApplicationContext wac  = WebApplicationContextUtils.getRequiredWebApplicationContext(httpServletRequest.getServletContext());

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())) {
            cardVerify = (CouponFeiYangVerifyCommandService)wac.getBean("couponFeiYangVerifyCommandService");
        }

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())) {
            cardVerify = (ExchangeFeiYangVerifyCommandService)wac.getBean("exchangeFeiYangVerifyCommandService");
        }

        // Null when the type matches neither constant.
        return cardVerify;
    }

    /*
     *  卡项对第三方接口
     */
    public static CardVerify shangYingCardVerifyContext(HttpServletRequest httpServletRequest, String couponKey){
        CardVerify cardVerify = null;
        WebApplicationContext wac  = WebApplicationContextUtils.getRequiredWebApplicationContext(httpServletRequest.getServletContext());

        // Here the context is read before the type is derived, and the exchange test is an
        // else-if, so it is skipped once the coupon branch has matched.
        String cardType = CouponCardTools.justCardType(couponKey);

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())) {
            cardVerify = (ShangYingCouponVerifyService)wac.getBean("shangYingCouponVerifyService");
        }else if(cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())){
            cardVerify = (ShangYingExchangeVerifyService)wac.getBean("shangYingExchangeVerifyService");
        }
        // Null for any other card type.
        return cardVerify;
    }
}
