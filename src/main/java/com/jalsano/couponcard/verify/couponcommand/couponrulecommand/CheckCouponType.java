/*
 * Checks that the coupon's rule has a type that can be used for movie tickets, as a Commons Chain
 * step. When the shared "couponRule" entry is absent, it also looks the rule up from the coupon's
 * batch and stores it there. Commands later in the chain that read "couponRule" can then find it.
 */
package com.jalsano.couponcard.verify.couponcommand.couponrulecommand;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleMapper;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.utils.CouponCardConstants.API_RETURN_STATUS;
import com.jalsano.couponcard.utils.CouponCardConstants.COUPON_CARD_TYPE;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * @description 校验优惠券的类型
 */
@Service("checkCouponType")
public class CheckCouponType implements Command {

	@Autowired
	private CouponRuleMapper couponRuleDao;

	public boolean execute(Context context) throws Exception {
		String couponCode = (String) context.get("couponCode");
		CouponRecord couponRecord = (CouponRecord) context.get(couponCode);
		CouponRule couponRule = (CouponRule) context.get("couponRule");
		
		//上下文中没有规则时，按批次查询并放回上下文
		if( couponRule == null ) {
			// The rule is looked up by the batch id of the coupon record, which is found under the
			// coupon-code key.
			couponRule = couponRuleDao.findByBatchId(couponRecord.getCouponBatchId());
			context.put("couponRule", couponRule);
		}

		// A rule with no type counts as usable, as do the CINEMA and DOUBLE types. Any other type
		// ends the chain with the cannot-sell status.
		if ( (couponRule.getType() == null) || (couponRule.getType().intValue() == COUPON_CARD_TYPE.CINEMA.value()) 
				|| (couponRule.getType().intValue() == COUPON_CARD_TYPE.DOUBLE.value()) ) {
			// 电影券 或 双券
		} else {
			// 不能销售电影券
			Results results = new Results(
					API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_CINEMA.value(),
					API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_CINEMA.desc());
			context.put("results", results);
			return Command.PROCESSING_COMPLETE;
		}

		Results results = new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc());
		context.put("results", results);

		return Command.CONTINUE_PROCESSING;

	}

}
