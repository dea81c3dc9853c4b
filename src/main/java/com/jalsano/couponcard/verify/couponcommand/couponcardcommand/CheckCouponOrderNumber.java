/*
 * Chain command that limits how many coupons one order may carry, delegating the count to
 * CouponCardTools.verifyOrderMaxCouponNumber with the code string and orderNumber from the
 * context.
 */
package com.jalsano.couponcard.verify.couponcommand.couponcardcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * 类说明 订单可用券数量的规则验证
 */
public class CheckCouponOrderNumber implements Command {
    @Override
    public boolean execute(Context context) throws Exception {
        String couponCode = (String)context.get("couponCode");
        Integer orderNumber = (Integer) context.get("orderNumber");
        // Here true means the limit is exceeded, so the command stores OVER_MAX_LIMITE_ORDER_USED
        // and returns true to stop the chain; false stores NORMAL and lets the chain go on.
        boolean bl = CouponCardTools.verifyOrderMaxCouponNumber(couponCode, orderNumber);
        if(bl){
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(),
                    CouponCardConstants.API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
            context.put("results",results);
            return true;
        }
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results",results);
        return false;
    }
}
