/*
 * Builds the Commons Chain for the exchange code itself. It runs in order the duplicate, code, and
 * order-number checks, then the schedule lookup, then the same-batch cinema check. Processing
 * stops at the first command that returns true.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangecommand;

import com.jalsano.couponcard.verify.couponcommand.couponcardcommand.ScheduleInfoAPI;
import com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand.CheckExchangeDouble;
import com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand.CheckExchangeLegal;
import com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand.CheckExchangeOrderNumber;
import com.jalsano.couponcard.verify.exchangecommand.exchangecardcommand.CheckExchangeValidateSameBatch;

import javax.annotation.PostConstruct;

import org.apache.commons.chain.impl.ChainBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("exchangeChain")
public class ExchangeChain extends ChainBase {
	private static Logger logger = LoggerFactory.getLogger(ExchangeChain.class);
	
	@Autowired
	private CheckExchangeValidateSameBatch checkExchangeValidateSameBatch;
	
	/**
	 * The first four commands are created with new rather than taken from the Spring container.
	 * Only the same-batch check is an injected bean, so it is the only one here that receives
	 * autowired dependencies through this class.
	 */
	@PostConstruct
	public void addExchangeChainCommand() {
		this.addCommand(new CheckExchangeDouble());// 重复校验
		this.addCommand(new CheckExchangeLegal());// 兑换码校验
		this.addCommand(new CheckExchangeOrderNumber());//订单号校验
		this.addCommand(new ScheduleInfoAPI());// 查询cinema api
		// Added after ScheduleInfoAPI, so it runs only if every earlier command returned false.
		this.addCommand(this.checkExchangeValidateSameBatch);//是否包含兑换码同一批次中的影院
	}

}
