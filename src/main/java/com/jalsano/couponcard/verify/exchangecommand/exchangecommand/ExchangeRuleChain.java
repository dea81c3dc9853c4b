/*
 * Builds the Commons Chain of exchange-rule checks: type, status, code validity period, cinema,
 * hall, movie, screen, rate, showing time window, and value. It is the cancel chain without its
 * final database update. The Context must hold "exchangeRule", "sheduleInfo", "exchangeCode", and
 * the ExchangeRecord under the code's value. Each check overwrites "results", and the first one to
 * return true ends the chain with its error.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangecommand;

import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeCinema;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeCinemaPeriodValidity;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeHall;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeMovie;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangePeriodValidity;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeRate;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeScreen;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeStatus;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeType;
import com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand.CheckExchangeValue;

import javax.annotation.PostConstruct;

import org.apache.commons.chain.impl.ChainBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("exchangeRuleChain")
public class ExchangeRuleChain extends ChainBase {
	private static Logger logger = LoggerFactory.getLogger(ExchangeRuleChain.class);

	@Autowired
	private CheckExchangeType checkExchangeType;
	@Autowired
	private CheckExchangeStatus checkExchangeStatus;
	@Autowired
	private CheckExchangePeriodValidity checkExchangePeriodValidity;
	@Autowired
	private CheckExchangeCinema checkExchangeCinema;
	@Autowired
	private CheckExchangeHall checkExchangeHall;
	@Autowired
	private CheckExchangeMovie checkExchangeMovie;
	@Autowired
	private CheckExchangeScreen checkExchangeScreen;
	@Autowired
	private CheckExchangeRate checkExchangeRate;
	@Autowired
	private CheckExchangeValue checkExchangeValue;
	@Autowired
	private CheckExchangeCinemaPeriodValidity checkExchangeCinemaPeriodValidity;	

	/**
	 * Runs once, after Spring has injected the fields. The commands are appended in order, and
	 * that order is the evaluation order.
	 */
	@PostConstruct
	public void addExchangeChainCommand() {
		this.addCommand(this.checkExchangeType);
		this.addCommand(this.checkExchangeStatus);
		// This check reads the ExchangeRecord stored under the exchange code's value, not under a
		// fixed key. The Context must contain that entry before the chain runs.
		this.addCommand(this.checkExchangePeriodValidity);
		this.addCommand(this.checkExchangeCinema);
		this.addCommand(this.checkExchangeHall);
		this.addCommand(this.checkExchangeMovie);
		this.addCommand(this.checkExchangeScreen);
		this.addCommand(this.checkExchangeRate);
		// The showing-time window check queries the database. It runs after the cheaper
		// Context-only cinema, movie and screen checks, so a failure there avoids the query.
		this.addCommand(this.checkExchangeCinemaPeriodValidity);
		this.addCommand(this.checkExchangeValue);
	}

}
