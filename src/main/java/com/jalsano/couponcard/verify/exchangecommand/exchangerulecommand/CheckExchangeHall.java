/*
 * Checks whether the showing's hall is allowed for this rule at this cinema. Hall rows are looked
 * up by rule id and cinema id. If there are none, any hall passes. Otherwise the hall number must
 * appear in the comma-separated list of at least one row. A failure writes
 * CARD_CINEMA_HALL_NOT_MATCHED and returns true.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleHallMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleHall;
import com.jalsano.couponcard.shedule.SheduleInfo;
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
 * 校验是否适用兑换码的影厅，结合影院Id...
 */
@Service("checkExchangeHall")
public class CheckExchangeHall implements Command {
	
	@Autowired
	private ExchangeRuleHallMapper exchangeRuleHallDao;
	
	@Override
	public boolean execute(Context context) throws Exception {
		ExchangeRule exchangeRule = (ExchangeRule) context.get("exchangeRule");
		SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
		
		// Both keys narrow the query to hall rows for this rule and the showing's cinema, so rows
		// set for other cinemas do not affect the check.
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("exchangeRuleId", exchangeRule.getId());
		params.put("cinemaId", sheduleInfo.getData().getCinemaId());
		String hallNo=sheduleInfo.getData().getHallNo();//影院接口查询到的，实际验证可以兑换码的hallNo
		boolean isContainsHall=false;
		List<ExchangeRuleHall> list = exchangeRuleHallDao.queryExchangeRuleHallByCinemaId(params);
			//兑换码适用的hallNo
		 if(list!=null && list.size()>0){
			for (ExchangeRuleHall hall : list) {
				// The entries are split on bare commas and are not trimmed, so they must match
				// hallNo exactly. A null hallNo matches no entry.
				List<String>  chlist= Arrays.asList(hall.getCinemaHallNo().split(","));
				if(chlist.contains(hallNo)){
					isContainsHall=true;
					break;
				}
			}
		}else{
			
			// No hall rows for this rule and cinema means no hall restriction.
			isContainsHall=true;
		}
	
		if( isContainsHall){
			Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
			context.put("results", results);
			return false;
			
		}else{
			 Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.value(),CouponCardConstants.API_RETURN_STATUS.CARD_CINEMA_HALL_NOT_MATCHED.desc());
			 context.put("results", results);
			 return true;
		}

	}
}
