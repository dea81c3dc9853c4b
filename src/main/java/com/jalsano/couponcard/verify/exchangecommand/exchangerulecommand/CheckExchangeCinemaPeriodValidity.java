/*
 * Checks the showing's start time against the rule's date-time rows, loaded by rule id. A rule
 * with no rows imposes no limit. Otherwise the showing passes if at least one row matches. A
 * WEEK_DAY row needs the right weekday and a time-of-day window. A DATE row needs one continuous
 * span from its start day and time to its end day and time. If no row matches, it writes
 * EXCHANGE_CODE_DATATIME_ERROR and stops the chain.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleDatetimeMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleDatetime;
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
 * 验证影院放映时间...
 */
@Service("checkExchangeCinemaPeriodValidity")
public class CheckExchangeCinemaPeriodValidity implements Command {

	@Autowired
	private ExchangeRuleDatetimeMapper exchangeRuleDatetimeDao;

	@Override
	public boolean execute(Context context) throws Exception {
		ExchangeRule exchangeRule = (ExchangeRule) context.get("exchangeRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");

		// The showing's start time is parsed once and compared against every row.
		Date cinemaStartDateTime = ComUtil.String2Time(sheduleInfo.getData()
				.getStarttime());

		List<ExchangeRuleDatetime> rlist = exchangeRuleDatetimeDao
				.findByExchangeRuleId(exchangeRule.getId());

		// A null or empty row list skips the check entirely, so the result is NORMAL.
		if (rlist != null && rlist.size() > 0) {
			boolean isInDateTime = false;
			for (ExchangeRuleDatetime rd : rlist) {
				// Rows whose type is null, or neither WEEK_DAY nor DATE, match nothing and are
				// skipped.
				if (rd.getType() != null
						&& rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY
								.value()) {// 按每周星期来，放映日为适用星期且放映时间在当天时段内能适用
					List<String> wlist = Arrays.asList(rd.getWeekDay().split(
							","));// 适用的星期数
					Calendar cale = Calendar.getInstance();
					cale.setTime(cinemaStartDateTime);// 影院放映的时间
					// Calendar gives Sunday=1 through Saturday=7. Subtracting 1 gives Monday=1
					// through Saturday=6 and Sunday=0, and Sunday is then remapped to 7. For
					// example, a Sunday showing yields 7, which matches a weekDay of "6,7".
					int weekIndex = cale.get(Calendar.DAY_OF_WEEK) - 1;
					if (weekIndex == 0) {
						weekIndex = 7;
					}
					if (!wlist.contains(String.valueOf(weekIndex))) {// 不符合星期数
						continue;
					}

					// The window is built on the showing's own date from the row's start and end
					// times. For example, a 19:30 showing with an 18:00–23:00 row passes. If the
					// end time is earlier than the start time, no moment lies inside the window
					// and the row never matches.
					Date startDate = ComUtil.String2Time(ComUtil
							.Date2String(cinemaStartDateTime)
							+ " "
							+ ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil
							.Date2String(cinemaStartDateTime)
							+ " "
							+ ComUtil.Date2TimeString(rd.getEndTime()));

					if (!isInEffectiveDayTime(startDate, endDate,
							cinemaStartDateTime)) {// 不在该日期的时间区间内
						continue;
					}

					// The first matching row is enough, so the loop stops there.
					isInDateTime = true;
					break;
				} else if (rd.getType() != null
						&& rd.getType().intValue() == CouponCardConstants.EXCHANGE_RULE_DATETIME_TYPE.DATE
								.value()) {// 按日期区间来，小于等于结束日期并大于等于开始日期能适用
					

					// The start day and time and the end day and time form one span. The times
					// bound only the first and last day, not every day in between.
					Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd
							.getStartDay())
							+ " "
							+ ComUtil.Date2TimeString(rd.getStartTime()));
					Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd
							.getEndDay())
							+ " "
							+ ComUtil.Date2TimeString(rd.getEndTime()));

					if (!isInEffectiveDayTime(startDate, endDate,
							cinemaStartDateTime)) {// 不在该日期的时间区间内
						continue;
					}

					isInDateTime = true;
					break;
				}

			}

			// Reached only when rows exist but none matched.
			if(!isInDateTime){
				Results results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(),
						CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
				context.put("results", results);
				return true;
			}
		}

		Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return false;

	}

	/**
	 * 
	 * @Description: 是否在有效时间内...
	 * @param cardStartDateTime
	 * @param cardeEdDateTime
	 * @param cinemaStartDateTime
	 * @return
	 */
	private boolean isInEffectiveDayTime(final Date cardStartDateTime,
			final Date cardeEdDateTime, final Date cinemaStartDateTime) {

		// Both ends are inclusive: a showing exactly at the start or end moment counts as inside.
		int cardStartDateTimeLessThanEqualCinemaStartDateTime = cardStartDateTime
				.compareTo(cinemaStartDateTime);
		int cinemaStartDateTimeLessThanEqualCardeEdDateTime = cinemaStartDateTime
				.compareTo(cardeEdDateTime);
		if (!(cardStartDateTimeLessThanEqualCinemaStartDateTime <= 0 && cinemaStartDateTimeLessThanEqualCardeEdDateTime <= 0)) {
			return false;
		}
		return true;

	}
}
