/*
 * Completes a cancellation by filling the coupon's record with details of the showing taken from
 * "sheduleInfo". It then marks the record cancelled with the redeeming channel and the current
 * time, and updates it in a table whose name comes from the coupon code. It runs as the last
 * command of the cancellation chain, so earlier checks have already stopped the chain for any
 * coupon they reject. It ends by setting a NORMAL result and returning false, which lets the chain
 * complete as a success.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.shedule.Data;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.ComUtil;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 消券
 */
@Service("checkCouponCancelVerification")
public class CheckCouponCancelVerification implements Command{
    private static Logger logger = LoggerFactory.getLogger(CheckCouponCancelVerification.class);
    @Autowired
    private CouponRecordMapper couponRecordDao;
    @Override
    public boolean execute(Context context) throws Exception {
        String couponCode = (String)context.get("couponCode");//券码
        // The record is stored in the context under the coupon code itself as the key, not under a
        // fixed name. It must be present, because every setter below dereferences it.
        CouponRecord couponRecord = (CouponRecord)context.get(couponCode);//使用情况
        SheduleInfo sheduleInfo = (SheduleInfo)context.get("sheduleInfo");
        String orderNo = (String)context.get("orderNo");
        String channelId = (String)context.get("channelId");
        Data data = sheduleInfo.getData();
        couponRecord.setCinemaId(data.getCinemaId());
        couponRecord.setCinemaName(data.getCinemaName());
        couponRecord.setMovieId(Long.valueOf(data.getMovieId()));
        couponRecord.setMovieName(data.getMovieName());
        couponRecord.setOrderNo(orderNo);
        couponRecord.setScreenType(data.getScreenType());
        couponRecord.setScreenTime(ComUtil.String2Time(data.getStarttime()));
        couponRecord.setVerifyTime(new Date());
        // Keeps the whole schedule response as JSON on the record, as a snapshot of the showing at
        // the time it was redeemed.
        couponRecord.setScheduleApiText(new JacksonUtil().getJson(sheduleInfo));
        couponRecord.setStatus(CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value());
        // channelId must be a decimal string. Long.valueOf throws NumberFormatException for a null
        // or non-numeric value, and that exception escapes the chain before the update runs.
        couponRecord.setChannelId(Long.valueOf(channelId));//消券渠道
        couponRecord.setChannelName(CouponCardTools.getChannelName(channelId));
        Map<String,Object> upparams = new HashMap<String, Object>();
        // The table suffix is the second and third characters of the code. For example, code
        // "A07xyz" maps to the COUPON_RECORD_ prefix followed by "07". A code shorter than 3
        // characters makes substring throw. CheckCouponExist uses the same scheme, so both read
        // and write the same table.
        String ptableName = CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
        upparams.put("ptableName",ptableName);
        upparams.put("couponRecord",couponRecord);
        couponRecordDao.update(upparams);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results", results);
        // Returning false marks success in Commons Chain. Because this command is last, the chain
        // finishes normally with the NORMAL result.
        return false;
    }

}
