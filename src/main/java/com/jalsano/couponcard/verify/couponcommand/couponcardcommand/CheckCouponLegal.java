/*
 * Chain command that checks the code string with CouponCardTools.validateCouponCardCode. A failure
 * stores a CARD_ERROR Results and returns true, ending the chain; a pass stores NORMAL and returns
 * false, letting the chain continue, so "results" is set on either branch.
 */
package com.jalsano.couponcard.verify.couponcommand.couponcardcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * 类说明 验证优惠券是否合法
 */
public class CheckCouponLegal implements Command {
    @Override
    public boolean execute(Context context) throws Exception {
        String couponCode = (String) context.get("couponCode");
        if(!CouponCardTools.validateCouponCardCode(couponCode)){
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
            context.put("results",results);
            return true;
        }
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results", results);
        return false;
    }
}
