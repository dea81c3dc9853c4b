/*
 * Chain step that rejects an exchange code whose record status is neither activated nor used. The
 * code string is read from "exchangeCode", and the record is then looked up in the context under
 * that string itself, so an earlier step must have stored it there.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 核销ticketCode状态是否可用
 */
@Service("checkExchangeStatus")
public class CheckExchangeStatus implements Command {

  private static Logger logger = LoggerFactory.getLogger(CheckExchangeStatus.class);

  @Override
  public boolean execute(Context context) throws Exception {
    String exchangeCode = (String) context.get("exchangeCode");
    ExchangeRecord exchangeRecord = (ExchangeRecord) context.get(exchangeCode);
    // Both activated and used records pass; any other status stops the chain with a status error
    // result.
    if (exchangeRecord.getStatus() != CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value()
        && exchangeRecord.getStatus() != CouponCardConstants.COUPON_CARD_STATUS.USED.value()) {
      Results results = new Results(
          CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.value(),
          CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_STATUS_ERROR.desc());
      context.put("results", results);
      return true;
    }
    Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
        CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
    context.put("results", results);
    // Returning false lets the next chain command run.
    return false;
  }


}
