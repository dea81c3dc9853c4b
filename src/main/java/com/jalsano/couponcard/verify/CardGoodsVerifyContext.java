/*
 * Returns the goods-verification service for a card key: the key is reduced to a card type, the
 * Spring root web context is taken from the request's servlet context, and the coupon or exchange
 * bean is fetched by name.
 */
package com.jalsano.couponcard.verify;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.jiahegoodsimpl.CouponGoodsVerifyService;
import com.jalsano.couponcard.verify.jiahegoodsimpl.ExchangeGoodsVerifyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 卡项支付Context
 */
public class CardGoodsVerifyContext {
    public static CardGoodsVerify cardVerifyContext(HttpServletRequest httpServletRequest, String couponKey){
        String cardType = CouponCardTools.justCardType(couponKey);

        CardGoodsVerify cardGoodsVerify = null;

        // getRequiredWebApplicationContext throws IllegalStateException when no root web context
        // is registered, so this fails loudly instead of returning null.
        WebApplicationContext wac  = WebApplicationContextUtils.getRequiredWebApplicationContext(httpServletRequest.getServletContext());

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())) {
            cardGoodsVerify = (CouponGoodsVerifyService) wac.getBean("couponGoodsVerifyService");
        }

        if (cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())) {
            cardGoodsVerify = (ExchangeGoodsVerifyService) wac.getBean("exchangeGoodsVerifyService");
        }

        // Null for any card type other than coupon or exchange.
        return cardGoodsVerify;
    }
}
