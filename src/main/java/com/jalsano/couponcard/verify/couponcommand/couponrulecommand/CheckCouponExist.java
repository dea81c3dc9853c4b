/*
 * Acts as the first step of a coupon check. It reads the record that the caller placed in the
 * context under the coupon code as the key. A missing record sets COUPONCARD_NOT_EXISTS and
 * returns true, which stops the chain. Otherwise it loads the coupon rule by the record's batch id
 * and stores it as "couponRule", the key that the channel, cinema and time-window checks read.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleMapper;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 检查优惠券是否存在
 */
@Service("checkCouponExist")
public class CheckCouponExist implements Command {
    @Autowired
    private CouponRecordMapper couponRecordDao;
    @Autowired
    private CouponRuleMapper couponRuleDao;
    public boolean execute(Context context) throws Exception {
        String couponCode = (String)context.get("couponCode");//券码
        CouponRecord couponRecord = (CouponRecord)context.get(couponCode);//使用情况
        // The table name comes from characters 1–2 of the code, the same way the cancellation step
        // builds it. A code shorter than 3 characters throws here, before the existence check
        // runs.
        String ptableName = CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("ptableName",ptableName);
        params.put("couponCode",couponCode);
        if (couponRecord == null){//不存在
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
                    CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
            context.put("results", results);
            return true;
        }
        // The rule is stored exactly as the mapper returns it, null included, and the step still
        // reports NORMAL.
        CouponRule couponRule = couponRuleDao.findByBatchId(couponRecord.getCouponBatchId());//规则
        context.put("couponRule",couponRule);
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results", results);
        return false;
    }
}
