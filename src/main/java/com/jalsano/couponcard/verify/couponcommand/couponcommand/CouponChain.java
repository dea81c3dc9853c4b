/*
 * Builds the coupon-card validation chain from five commands that run in the order added. A
 * command that returns true stops the rest. Four of the commands are created directly with new, so
 * they are not Spring beans. Only checkCouponValidateSameBatch is the injected container instance.
 */
package com.jalsano.couponcard.verify.couponcommand.couponcommand;

import com.jalsano.couponcard.verify.couponcommand.couponcardcommand.CheckCouponDouble;
import com.jalsano.couponcard.verify.couponcommand.couponcardcommand.CheckCouponLegal;
import com.jalsano.couponcard.verify.couponcommand.couponcardcommand.CheckCouponOrderNumber;
import com.jalsano.couponcard.verify.couponcommand.couponcardcommand.CheckCouponValidateSameBatch;
import com.jalsano.couponcard.verify.couponcommand.couponcardcommand.ScheduleInfoAPI;

import javax.annotation.PostConstruct;

import org.apache.commons.chain.impl.ChainBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("couponChain")
public class CouponChain extends ChainBase {
    private static Logger logger = LoggerFactory.getLogger(CouponChain.class);

    @Autowired
    private CheckCouponValidateSameBatch checkCouponValidateSameBatch;

    /**
     * Runs after injection, so checkCouponValidateSameBatch is non-null when it is added. The
     * batch check runs last, after the duplicate, legality, order-number and schedule steps.
     */
    @PostConstruct
    public void addCouponChainCommand(){
        addCommand(new CheckCouponDouble());
        addCommand(new CheckCouponLegal());
        addCommand(new CheckCouponOrderNumber());
        addCommand(new ScheduleInfoAPI());
        addCommand(checkCouponValidateSameBatch);
    }
}
