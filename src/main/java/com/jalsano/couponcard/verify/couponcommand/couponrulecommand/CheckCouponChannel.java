/*
 * Limits redemption to the channels the coupon rule allows. An empty list, or RULE_ALL matched
 * case-insensitively, means any channel passes. Otherwise the request's "channelId" must appear in
 * the rule's comma-separated list. On a mismatch it sets CARD_CODE_CHANNEL_NOTMATCHED and returns
 * true, which stops the chain. A match sets NORMAL and lets the chain continue.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

@Service("checkCouponChannel")
public class CheckCouponChannel implements Command {
    @Override
    public boolean execute(Context context) throws Exception {
        CouponRule couponRule = (CouponRule)context.get("couponRule");
        String channelId = (String)context.get("channelId");
        String channelIds = couponRule.getChannelIds();//允许核销渠道
        if ("".equals(channelIds) || CouponCardConstants.RULE_ALL.equalsIgnoreCase(channelIds)){//不限定
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                    CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
            context.put("results", results);
            return false;
        }
        // split(",") keeps spaces and contains() compares exact strings. With rule "3,5", channel
        // "5" passes. With rule "3, 5", the entry is " 5", so channel "5" does not match. A rule
        // of "35" does not match "5" either.
        List<String> list = Arrays.asList(channelIds.split(","));
        if (!list.contains(channelId)){//渠道不匹配
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.value(),
                    CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.desc());
            context.put("results", results);
            return true;
        }
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results", results);
        return false;
    }
}
