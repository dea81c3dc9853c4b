/*
 * Checks that a single exchange code is 16 characters long and starts with the EXCHANGE rule
 * value, the one-code counterpart of CouponCardTools.validateExchangeCardCode.
 */
package com.jalsano.couponcard.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeCodeTools {

    private static Logger logger = LoggerFactory.getLogger(ExchangeCodeTools.class);


    /**
     * 验证兑换券卡码
     */
    public static boolean validateExchangeCode(String exchangeCode) {
        if (exchangeCode == null || "".equals(exchangeCode)) {
            return false;
        }
        if (exchangeCode.length() != 16) {
            return false;
        }
        // The length check above guarantees substring(0, 1) cannot throw here.
        String cardType = exchangeCode.substring(0, 1);
        if (!cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())) {
            return false;
        } else {
            return true;
        }
    }

}
