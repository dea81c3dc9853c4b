/*
 * Checks whether a coupon rule allows the hall of the chosen show, as one step in an Apache
 * Commons Chain of checks that share a Context. execute reads the "couponRule" and "sheduleInfo"
 * entries, which must already be in the context, and the private helper looks up the rule's hall
 * rows for the show's cinema. The outcome is always written to "results". A mismatch returns
 * PROCESSING_COMPLETE and ends the chain, while a match lets the next command run.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleHallMapper;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.coupon.domain.CouponRuleHall;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;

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
 * 
 * @description 检查优惠券 适用的影厅编号
 */
@Service("checkCouponHall")
public class CheckCouponHall implements Command {

	@Autowired
	private CouponRuleHallMapper couponRuleHallDao;

	public boolean execute(Context context) throws Exception {
		CouponRule couponRule = (CouponRule) context.get("couponRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");

		Results challresults = verifyCouponRuleHallByCinemaHallNo(couponRule.getId(), sheduleInfo.getData().getCinemaId(), sheduleInfo.getData().getHallNo());

		// Any status other than normal from the helper becomes the chain's final result unchanged.
		if (!challresults.getStatus().equals(CouponCardConstants.NORMAL)) {
			context.put("results", challresults);
			return Command.PROCESSING_COMPLETE;
		}

		Results results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);
		return Command.CONTINUE_PROCESSING;

	}

	/**
	 * A cinema with no hall rows for this rule is not restricted. Otherwise the show passes if any
	 * row's comma-separated hall list holds hallNo exactly: with "1,2,3", hall "2" passes and hall
	 * "4" gives the hall-not-matched status. The parts are not trimmed, so "1, 2" does not match
	 * "2".
	 */
	private Results verifyCouponRuleHallByCinemaHallNo(Long couponRuleId, Long cinemaId, String hallNo) {
		Results results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
		Map<String, Object> params = new HashMap<>();
		params.put("couponRuleId", couponRuleId);
		params.put("cinemaId", cinemaId);
		List<CouponRuleHall> list = couponRuleHallDao.queryCouponRuleHallByCinemaId(params);
		if (list == null || list.size() == 0) {
			return results;
		} else {
			for (CouponRuleHall hall : list) {
				List<String> chlist = Arrays.asList(hall.getCinemaHallNo().split(","));
				if (chlist.contains(hallNo)) {
					return results;
				}
			}
			// 不符合
			return new Results(API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(), API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc());
		}
	}

}
