/*
 * Registers the coupon cancellation flow as an Apache Commons Chain, where ChainBase runs its
 * commands in the order they were added. Nine rule checks run first, followed by
 * CheckCouponCancelVerification, which updates the coupon record. The commands share one Context
 * and read from it the keys "couponRule", "sheduleInfo", "channelId" and "couponCode", plus the
 * record stored under the code itself. Any check that fails puts its error into "results" and
 * returns true, which stops the chain. The record is therefore written only when every earlier
 * check has returned false.
 */
package com.jalsano.couponcard.verify.couponcommand.couponcommand;

import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponCancelVerification;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponChannel;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponCinema;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponCinemaPeriodValidity;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponExist;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponHall;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponMovie;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponPeriodValidity;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponScreen;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponStatus;
import com.jalsano.couponcard.verify.couponcommand.couponrulecommand.CheckCouponType;

import javax.annotation.PostConstruct;

import org.apache.commons.chain.impl.ChainBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("couponCancelVerificationChain")
public class CouponCancelVerificationChain extends ChainBase{
    private static Logger logger = LoggerFactory.getLogger(CouponCancelVerificationChain.class);
    @Autowired
    private CheckCouponChannel checkCouponChannel;
    @Autowired
    private CheckCouponCinema checkCouponCinema;
    @Autowired
    private CheckCouponCinemaPeriodValidity checkCouponCinemaPeriodValidity;
    @Autowired
    private CheckCouponExist checkCouponExist;
    @Autowired
    private CheckCouponHall checkCouponHall;
    @Autowired
    private CheckCouponMovie checkCouponMovie;
    @Autowired
    private CheckCouponPeriodValidity checkCouponPeriodValidity;
    @Autowired
    private CheckCouponScreen checkCouponScreen;
    @Autowired
    private CheckCouponStatus checkCouponStatus;
    @Autowired
    private CheckCouponType checkCouponType;
    @Autowired
    private CheckCouponCancelVerification checkCouponCancelVerification;

    @PostConstruct
    public void addCouponChainCommand(){
        // The order of these addCommand calls is the order of the checks. Type and status are
        // tested first, then the time windows, then cinema, hall, movie, channel and screen.
        addCommand(checkCouponType);
        addCommand(checkCouponStatus);
        addCommand(checkCouponPeriodValidity);
        addCommand(checkCouponCinemaPeriodValidity);
        addCommand(checkCouponCinema);
        addCommand(checkCouponHall);
        addCommand(checkCouponMovie);
        addCommand(checkCouponChannel);
        addCommand(checkCouponScreen);
        // Stays last on purpose: the record update persists the cancellation. If it were moved
        // earlier, a coupon that a later check rejects would already be stored as cancelled.
        addCommand(checkCouponCancelVerification);
    }
}
