/*
 * Chain step that checks the exchange rule allows the show's screen type. It loads the screen
 * entries for the rule an earlier step put under "exchangeRule" and compares each type, ignoring
 * case, with the schedule's screen type. When none match, it ends the chain with a screen-mismatch
 * result. On success it stores the loaded list under "exchangeRuleScreens" for the later rate
 * check.
 */
package com.jalsano.couponcard.verify.exchangecommand.exchangerulecommand;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleScreenMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.exchange.domain.ExchangeRuleScreen;
import com.jalsano.couponcard.shedule.SheduleInfo;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("checkExchangeScreen")
public class CheckExchangeScreen implements Command {

  @Autowired
  private ExchangeRuleScreenMapper exchangeRuleScreenDao;

  @Override
  public boolean execute(Context context) throws Exception {
    ExchangeRule exchangeRule = (ExchangeRule) context.get("exchangeRule");
    SheduleInfo sheduleInfo = (SheduleInfo) context.get("sheduleInfo");
    List<ExchangeRuleScreen> exchangeRuleScreens = exchangeRuleScreenDao.findByExchangeRuleId(exchangeRule.getId());
    boolean isMatchScreen = false;
    for (ExchangeRuleScreen exchangeRuleScreen : exchangeRuleScreens) {
      if (exchangeRuleScreen.getScreenType().equalsIgnoreCase(sheduleInfo.getData().getScreenType())) {
        // The loop keeps going after a hit; one match anywhere in the list is enough.
        isMatchScreen = true;
      }
    }
    if (!isMatchScreen) {
      Results results = new Results(CouponCardConstants.API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.value(),
          CouponCardConstants.API_RETURN_STATUS.CARD_CODE_SCREENTYPE_NOTMATCHED.desc());
      context.put("results", results);
      // Returning true tells Commons Chain that processing is complete, so no later command runs.
      return true;
    }
    context.put("exchangeRuleScreens", exchangeRuleScreens);
    Results results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
        CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
    context.put("results", results);
    return false;
  }


}
