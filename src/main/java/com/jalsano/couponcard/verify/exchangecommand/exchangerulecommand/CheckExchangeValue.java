/*
 * Chain step that adds one code's sale price to a running total kept in the context and always
 * returns false, so the chain continues. It reads the rule from "exchangeRule" and the show cost
 * from the schedule data. Because "exchangeValue" is read back and rewritten, running it once per
 * code sums all the codes.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.shedule.Data;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.math.BigDecimal;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 累加兑换金额：售价取场次成本价与规则核销价中的较大者
 */
@Service("checkExchangeValue")
public class CheckExchangeValue implements Command {

  private static Logger logger = LoggerFactory.getLogger(CheckExchangeValue.class);

  @Override
  public boolean execute(Context context) throws Exception {
    ExchangeRule exchangeRule = (ExchangeRule) context.get("exchangeRule");
    SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
    Float exchangeValue = (Float) context.get("exchangeValue");
    // The total is absent on the first call, so it starts at 0.
    if (exchangeValue == null) {
      exchangeValue = 0F;
    }
    Data data = sheduleInfo.getData();
    Float writePrice = exchangeRule.getWritePrice();
    Float cost = data.getCost();
    Float salePrice = cost;
    // Example: a cost of 30 and a write price of 35 give 35; a null or lower write price leaves
    // the cost.
    if ((writePrice != null) && (writePrice > cost)) {
      salePrice = writePrice;
    }
    BigDecimal salePrice_bd = new BigDecimal(salePrice);
    BigDecimal exchangeValue_bd = new BigDecimal(exchangeValue);
    // A prior total of 35 plus a sale price of 35 gives 70; the sum is done in BigDecimal and
    // turned back into a Float.
    exchangeValue = exchangeValue_bd.add(salePrice_bd).floatValue();
    context.put("salePrice", salePrice);
    context.put("exchangeValue", exchangeValue);
    logger.info("exchangeValue" + exchangeValue);

    Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
        CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
    context.put("results", results);
    return false;
  }


}
