/*
 * Chain command that rejects a code string failing CouponCardTools.validateDoubleCouponCardCode by
 * storing a COUPONCARD_VALIDATE_DOUBLE Results and returning true, which stops the Commons Chain.
 * On success it stores a NORMAL Results and returns false so the next command runs. That command's
 * own Results then replaces this one under "results".
 */
package com.jalsano.couponcard.verify.couponcommand.couponcardcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类说明 验证优惠券重复性，防止相同的优惠券重复传参
 */
public class CheckCouponDouble implements Command {
    private static Logger logger = LoggerFactory.getLogger(CheckCouponDouble.class);
    @Override
    public boolean execute(Context context) throws Exception {
        String couponCode = (String)context.get("couponCode");
        if(!CouponCardTools.validateDoubleCouponCardCode(couponCode)){
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.value(),
                    CouponCardConstants.API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.desc());
            context.put("results",results);
            return true;
        }
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results",results);
        return false;
    }

}
