/*
 * Chain step that loads the exchange rule for a code's batch and checks the rule may be used for
 * cinema sales. The code's record is taken from the context under the code string, and its batch
 * id selects the rule. A rule whose type is set but is neither cinema nor double ends the chain
 * with an error. Otherwise the rule is stored under "exchangeRule" for the screen and value steps
 * that follow.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("checkExchangeType")
public class CheckExchangeType implements Command {

  @Autowired
  private ExchangeRuleMapper exchangeRuleDao;

  @Override
  public boolean execute(Context context) throws Exception {
    String exchangeCode = (String) context.get("exchangeCode");
    ExchangeRecord exchangeRecord = (ExchangeRecord) context.get(exchangeCode);
    ExchangeRule exchangeRule = exchangeRuleDao.findByBatchId(exchangeRecord.getExchangeBatchId());
    // A rule with no type skips the check and is accepted.
    if (exchangeRule.getType() != null) {
      if ((exchangeRule.getType() != CouponCardConstants.COUPON_CARD_TYPE.CINEMA.value())
          && (exchangeRule.getType() != CouponCardConstants.COUPON_CARD_TYPE.DOUBLE.value())) {
        Results results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_CINEMA.value(),
            CouponCardConstants.API_RETURN_STATUS.EXCHANGE_COUND_NOT_SELL_CINEMA.desc());
        context.put("results", results);
        return true;
      }
    }

    context.put("exchangeRule", exchangeRule);
    Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
        CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
    context.put("results", results);
    return false;
  }


}
