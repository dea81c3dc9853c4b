/*
 * Chain step that checks enough exchange codes were sent for the show's screen type. It reads the
 * screen list an earlier step stored under "exchangeRuleScreens" and takes the required count from
 * the entry whose type matches. When the comma-separated codes are fewer than that count, it ends
 * the chain with a rate error; otherwise it lets the chain continue.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleScreenMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleScreen;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("checkExchangeRate")
public class CheckExchangeRate implements Command {

  @Autowired
  private ExchangeRuleScreenMapper exchangeRuleScreenDao;

  @Override
  public boolean execute(Context context) throws Exception {
    SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
    String exchangeCodes = (String) context.get("exchangeCodes");
    List<ExchangeRuleScreen> exchangeRuleScreens = (List<ExchangeRuleScreen>) context
        .get("exchangeRuleScreens");
    // Stays 0 if no entry matches, so the check below then passes; if several entries match, the
    // last one in list order wins.
    Long exchangeRate = 0L;
    for (ExchangeRuleScreen exchangeRuleScreen : exchangeRuleScreens) {
      if (exchangeRuleScreen.getScreenType()
          .equalsIgnoreCase(sheduleInfo.getData().getScreenType())) {
        exchangeRate = exchangeRuleScreen.getExchangeRate();
      }
    }
    // Example: "A,B" splits into 2 codes, so a rate of 3 fails. Trailing empty pieces are dropped,
    // so "A,B," also counts as 2.
    if (exchangeCodes.split(",").length < exchangeRate) {
      Results results = new Results(CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_RATE_ERROR
          .value(), CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_RATE_ERROR.desc());
      context.put("results", results);
      return true;
    }
    Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
        CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
    context.put("results", results);
    return false;
  }


}
