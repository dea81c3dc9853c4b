/*
 * Implements CardVerify for coupon codes. cardRule and cardCancelVerify drive Commons Chain
 * command chains over one shared ContextBase map, while the other methods pass the ParamBean
 * straight to couponVerifyService. Both chain-based methods first run couponChain once on the
 * whole comma-joined code string with planId, channelId and orderNumber. They then run a per-code
 * chain for each non-empty piece of that string. After every chain run the outcome is read from
 * the context key "results", and the first status that is not NORMAL is returned at once; each
 * public method runs in a Spring transaction from the class-level annotation unless it overrides
 * it.
 */
package com.jalsano.couponcard.verify.couponcommand;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardVerify;
import com.jalsano.couponcard.verify.ParamBean;
import com.jalsano.couponcard.verify.couponcommand.couponcommand.CouponCancelVerificationChain;
import com.jalsano.couponcard.verify.couponcommand.couponcommand.CouponChain;
import com.jalsano.couponcard.verify.couponcommand.couponcommand.CouponRuleChain;
import com.jalsano.couponcard.verify.impl.CouponVerifyService;

import core.utils.Results;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 飞扬券的校验service
 */
@Service("couponFeiYangVerifyCommandService")
@Transactional
public class CouponFeiYangVerifyCommandService implements CardVerify {
    private static Logger logger = LoggerFactory.getLogger(CouponFeiYangVerifyCommandService.class);

    @Resource
    private CouponChain couponChain;
    @Resource
    private CouponRuleChain couponRuleChain;

    @Resource
    private CouponCancelVerificationChain couponCancelVerificationChain;

    @Resource
    private CouponVerifyService couponVerifyService;

    @Override
    public Results cardUseBind(ParamBean paramBean) {
        return couponVerifyService.cardUseBind(paramBean);
    }

    /**
     * 优惠券规则
     */
    @Override
    public Results cardRule(ParamBean paramBean) throws Exception {
        String planId = paramBean.getPlanId();
        String channelId = paramBean.getChannelId();
        String couponCode = paramBean.getCouponCode();
        Integer orderNumber = paramBean.getOrderNumber();
        //第一部分，针对于券的一些基本验证 验证券是否存在。
        Context ctx = new ContextBase();
        // ctx is reused by every chain below, so whatever the first chain stores stays visible to
        // the per-code chains.
        ctx.put("couponCode", couponCode);
        ctx.put("orderNumber", orderNumber);
        ctx.put("planId", planId);
        ctx.put("channelId", channelId);
        couponChain.execute(ctx);
        Results results = (Results) ctx.get("results");
        // A Commons Chain command that returns true stops the chain, so results is whatever the
        // last command run stored; any non-NORMAL status ends the call before the per-code loop.
        if (!results.getStatus().equals(CouponCardConstants.NORMAL)) {
            return results;
        }
        Float couponValue = 0f;
        //第二部分，针对于券规则的验证，返回券面值。
        String[] couponCodes = couponCode.split(",");
        // split keeps inner empty pieces but drops trailing ones, e.g. "A,,B," gives A, "", B, and
        // the empty one is skipped.
        for (int i = 0; i < couponCodes.length; i++) {
            if (couponCodes[i] == null || "".equals(couponCodes[i])) {
                continue;
            }
            // Replaces the joined string in ctx with the single code under check; the local
            // couponCode still holds the full string.
            ctx.put("couponCode", couponCodes[i]);
            couponRuleChain.execute(ctx);

            // Overwritten on each pass, so couponAmount is the value left by the last non-empty
            // code, e.g. "A,B" reports B's; with no non-empty code it stays 0.
            couponValue = (Float) ctx.get("couponValue");
            results = (Results) ctx.get("results");
            if (!results.getStatus().equals(CouponCardConstants.NORMAL)) {
                return results;
            }
        }

        Map rmap = new HashMap();
        rmap.put("couponAmount", couponValue);
        rmap.put("couponType", CouponCardTools.justCardType(couponCode));
        results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), rmap);
        return results;
    }

    /**
     * 优惠券验证 -- 验证还原
     */
    @Override
    public Results cardCancelVerify(ParamBean paramBean) throws Exception {
        String planId = paramBean.getPlanId();
        String channelId = paramBean.getChannelId();
        String couponCode = paramBean.getCouponCode();
        Integer orderNumber = paramBean.getOrderNumber();
        String orderNo = paramBean.getOrderNo();
        Context ctx = new ContextBase();
        ctx.put("couponCode", couponCode);
        ctx.put("orderNumber", orderNumber);
        ctx.put("planId", planId);
        ctx.put("channelId", channelId);
        ctx.put("orderNo", orderNo);
        couponChain.execute(ctx);
        Results results = (Results) ctx.get("results");
        // A first-stage failure returns without marking the transaction rollback-only.
        if (!results.getStatus().equals(CouponCardConstants.NORMAL)) {
            return results;
        }
        //针对券的特殊验证
        String[] couponCodes = couponCode.split(",");
        for (int i = 0; i < couponCodes.length; i++) {
            if (couponCodes[i] == null || "".equals(couponCodes[i])) {
                continue;
            }
            ctx.put("couponCode", couponCodes[i]);
            couponCancelVerificationChain.execute(ctx);
            results = (Results) ctx.get("results");
            if (!results.getStatus().equals(CouponCardConstants.NORMAL)) {
                // Marking rollback-only instead of throwing returns the failing Results to the
                // caller while the transaction still rolls back at its end;
                // currentTransactionStatus throws when no transaction is bound, so the call must
                // come through the Spring proxy.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();// 前面的券已核销，一并撤回
                return results;
            }
        }

        Map rmap = new HashMap();
        rmap.put("couponType", CouponCardTools.justCardType(couponCode));
        results = new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
                CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), rmap);
        return results;
    }
    @Override
    public Results cardBind(ParamBean paramBean) {
        return couponVerifyService.cardBind(paramBean);
    }

    /**
     * NOT_SUPPORTED suspends any caller transaction and keeps the class-level one from starting,
     * so this call does not join the caller's transaction.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)// 退款在couponVerifyService自己的事务里，有券退不了时由它撤回
    public Results cardRefund(ParamBean paramBean) {
        return couponVerifyService.cardRefund(paramBean);
    }

    @Override
    public Results cardDetail(ParamBean paramBean) {
        return couponVerifyService.cardDetail(paramBean);
    }

}
