/*
 * Checks that the showing's cinema is one the coupon rule allows. The cinema id comes from
 * "sheduleInfo" and is compared as text against the rule's comma-separated cinemaIds. An empty
 * list or RULE_ALL, matched case-insensitively, means every cinema is allowed. A cinema not in the
 * list sets CARD_CODE_CINEMA_NOTMATCHED and returns true to stop the chain.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.stereotype.Service;

/**
 * 影院校验
 */
@Service("checkCouponCinema")
public class CheckCouponCinema implements Command {
    public boolean execute(Context context) throws Exception {
        CouponRule couponRule = (CouponRule)context.get("couponRule");
        SheduleInfo sheduleInfo = (SheduleInfo)context.get("sheduleInfo");
        String cinemaIds = couponRule.getCinemaIds();//影院ID列表多个用,分隔
        if ("".equals(cinemaIds) || CouponCardConstants.RULE_ALL.equalsIgnoreCase(cinemaIds)){//不限定
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                    CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
            context.put("results", results);
            return false;
        }
        List<String> list = Arrays.asList(cinemaIds.split(","));
        // The cinema id is turned into its decimal string before the lookup. Rule "101,205" with
        // cinema id 205 matches "205", but an entry written as "0205" or " 205" does not, because
        // matching is exact text equality.
        if (!list.contains(String.valueOf(sheduleInfo.getData().getCinemaId()))){//影院ID不匹配
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.value(),
                    CouponCardConstants.API_RETURN_STATUS.CARD_CODE_CINEMA_NOTMATCHED.desc());
            context.put("results", results);
            return true;
        }
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results", results);
        return false;
    }
}
