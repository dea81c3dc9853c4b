/*
 * Checks that the showing's start time falls inside at least one of the coupon rule's datetime
 * windows. The windows are loaded from the database only when the context has no
 * "couponRuleDatetime_list" yet. The loaded list is stored under that key, so later commands using
 * the same context reuse it without another query. A rule with no windows passes. When no window
 * contains the start time, DATATIME_ERROR is set as the result and the command returns true to
 * stop the chain.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleDatetimeMapper;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.coupon.domain.CouponRuleDatetime;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.ComUtil;
import core.utils.Results;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 校验优惠券时间有效性
 */
@Service("checkCouponCinemaPeriodValidity")
public class CheckCouponCinemaPeriodValidity implements Command {
    @Autowired
    private CouponRuleDatetimeMapper couponRuleDatetimeDao;
    public boolean execute(Context context) throws Exception {
        CouponRule couponRule = (CouponRule)context.get("couponRule");
        SheduleInfo sheduleInfo = (SheduleInfo)context.get("sheduleInfo");
        List<CouponRuleDatetime> rlist = (List<CouponRuleDatetime>)context.get("couponRuleDatetime_list");
        // A null entry means not yet loaded. If the mapper itself returns null, null is stored
        // again, and the next reader will query once more.
        if (rlist == null){
            rlist = couponRuleDatetimeDao.findByConponRuleId(couponRule.getId());
            context.put("couponRuleDatetime_list", rlist);
        }
        Date cinemaStartDateTime = ComUtil.String2Time(sheduleInfo.getData().getStarttime());
        Results results = couponRuleDatetime(rlist,cinemaStartDateTime);
        // A non-normal status from the helper becomes the chain's result. Returning true ends the
        // chain there.
        if(!results.getStatus().equals(CouponCardConstants.NORMAL)){
            context.put("results", results);
            return true;
        }
        Results rresults = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        context.put("results", rresults);
        return false;

    }

    /**
     * Starts from a NORMAL result and keeps it when the list is null or empty. Otherwise it scans
     * the windows and stops at the first one that contains the start time. Entries whose type is
     * null or neither WEEK_DAY nor DATE are skipped, and so count as non-matching. If the scan
     * ends without a match, the result becomes DATATIME_ERROR.
     */
    private Results couponRuleDatetime(List<CouponRuleDatetime> rlist, Date cinemaStartDateTime) {
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
        if (rlist != null && rlist.size() > 0){
            boolean isInDateTime = false;
            for (CouponRuleDatetime rd : rlist){
                // A weekday window uses weekDay, a comma-separated list of day numbers, together
                // with a daily start and end time.
                if (rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value()){//按星期
                    List<String> wlist = Arrays.asList(rd.getWeekDay().split(","));
                    Calendar cale = Calendar.getInstance();
                    cale.setTime(cinemaStartDateTime);
                    // Calendar gives Sunday=1 through Saturday=7. Subtracting 1 gives Monday=1
                    // through Saturday=6, and the next step turns Sunday's 0 into 7. For example,
                    // a Sunday showing gives 1-1=0, which becomes 7, so weekDay "6,7" covers
                    // weekends. The day is taken in the JVM's default time zone.
                    int weekIndex = cale.get(Calendar.DAY_OF_WEEK) - 1;//星期天  为第一天 之前周一为第一天减1
                    if (weekIndex == 0){
                        weekIndex = 7;
                    }
                    if (!wlist.contains(String.valueOf(weekIndex))){//不在
                        continue;
                    }
                    // The window is placed on the showing's own calendar day, using the rule's
                    // start and end times. A 19:30 showing on a listed day fits a 18:00–23:00
                    // window. The same showing on an unlisted day was already skipped above.
                    Date startDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
                    Date endDate = ComUtil.String2Time(ComUtil.Date2String(cinemaStartDateTime) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
                    if (!isInEffectiveDayTime(startDate, endDate, cinemaStartDateTime)){//不在时间范围
                        continue;
                    }else{
                        isInDateTime = true;
                        break;
                    }
                }else if (rd.getType() != null && rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.DATE.value()){//按日期
                    // A date window is one continuous span, from the start day at the start time
                    // to the end day at the end time. It is not a daily time slot.
                    Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
                    Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
                    if (!isInEffectiveDayTime(startDate, endDate, cinemaStartDateTime)){//不在时间范围
                        continue;
                    }else{
                        isInDateTime = true;
                        break;
                    }
                }
            }
            if (!isInDateTime){
                results = new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_CODE_DATATIME_ERROR.value(),
                        CouponCardConstants.API_RETURN_STATUS.COUPON_CODE_DATATIME_ERROR.desc());
            }
            return results;
        }
        return results;
    }

    /**
     * 判断时间点是否在两时间范围内
     * @param cardStartDateTime 起始时间
     * @param cardeEdDateTime 结束时间
     * @param cinemaStartDateTime 要判断的时间
     */
    private boolean isInEffectiveDayTime(Date cardStartDateTime,Date cardeEdDateTime,Date cinemaStartDateTime){
        // Both bounds are inclusive: compareTo returns a value ≤ 0 at equality. A showing that
        // starts exactly at the window's start or end still counts as inside.
        int cardStartDateTimeLessThanEqualCinemaStartDateTime = cardStartDateTime.compareTo(cinemaStartDateTime);
        int cinemaStartDateTimeLessThanEqualCardeEdDateTime = cinemaStartDateTime.compareTo(cardeEdDateTime);
        if (cardStartDateTimeLessThanEqualCinemaStartDateTime <= 0 && cinemaStartDateTimeLessThanEqualCardeEdDateTime  <= 0){
            return true;
        }
        return false;
    }
}
