/*
 * Chain command that fetches the schedule for the context's planId and channelId through
 * HttpClientRequest.shedule. A null reply stores SHEDULE_GET_ERROR and returns true to stop the
 * chain. Otherwise the SheduleInfo is kept under "sheduleInfo" for later commands, a NORMAL
 * Results is stored, and false lets the chain continue.
 */
package com.jalsano.couponcard.verify.couponcommand.couponcardcommand;

import com.jalsano.couponcard.shedule.HttpClientRequest;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * 类说明 调用排期接口，获取排期信息
 */
public class ScheduleInfoAPI implements Command {
    @Override
    public boolean execute(Context context) throws Exception {
        String planId = (String)context.get("planId");
        String channelId = (String)context.get("channelId");
        SheduleInfo sheduleInfo = HttpClientRequest.shedule(planId,channelId);
        if(sheduleInfo == null){
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.value(),
                    CouponCardConstants.API_RETURN_STATUS.SHEDULE_GET_ERROR.desc());
            context.put("results",results);
            return true;
        }
        context.put("sheduleInfo",sheduleInfo);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results",results);
        return false;
    }
}
