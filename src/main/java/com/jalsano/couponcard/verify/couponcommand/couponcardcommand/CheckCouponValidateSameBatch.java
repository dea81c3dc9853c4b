/*
 * Chain command that loads the coupon records for every code in the comma-joined string and
 * requires them to exist and share one batch. A row count different from the number of codes stops
 * the chain with COUPONCARD_NOT_EXISTS. A batch id differing from the first record's stops it with
 * MULTI_BATCH_COUPON. Each record it walks is stored in the context keyed by its own coupon code,
 * so later commands can read records without another query.
 */
package com.jalsano.couponcard.verify.couponcommand.couponcardcommand;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 类说明 验证优惠券是否存在、是否属于同一个批次
 */
@Service("checkCouponValidateSameBatch")
public class CheckCouponValidateSameBatch implements Command{

    @Autowired
    private CouponRecordMapper couponRecordDao;

    @Override
    public boolean execute(Context context) throws Exception {
         String couponCode = (String)context.get("couponCode");
        // The table suffix is characters 1 and 2 of the whole string, taken from the first code
        // only, e.g. "X12AB,X12CD" gives the prefix plus "12"; all codes are looked up in that one
        // table, and a string shorter than 3 characters throws.
        String ptableName = CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1,3);
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("ptableName",ptableName);
        List<String> clist = Arrays.asList(couponCode.split(","));
        params.put("list", clist);
        List<CouponRecord> crlist = couponRecordDao.findByCouponCodes(params);
        // clist counts every split piece, so a code with no row makes the sizes differ.
        if(crlist == null || crlist.size() != clist.size()){//非法券、写入record为0、
            Results results = new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
                    CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
            context.put("results",results);
            return true;
        }else{
            Long couponBatchId = null;
            for(CouponRecord couponRecord:crlist){
                if(couponBatchId == null){
                    couponBatchId = couponRecord.getCouponBatchId();
                }
                if(couponBatchId.longValue() != couponRecord.getCouponBatchId()){
                    Results results = new Results(CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_COUPON.value(),
                            CouponCardConstants.API_RETURN_STATUS.MULTI_BATCH_COUPON.desc());
                    context.put("results",results);
                    return true;
                }
                couponBatchId = couponRecord.getCouponBatchId();
                context.put(couponRecord.getCouponCode(),couponRecord);
            }
        }
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results",results);
        return false;
    }
}
