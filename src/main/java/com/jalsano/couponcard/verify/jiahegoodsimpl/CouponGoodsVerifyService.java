/*
 * Validates coupon codes against a cinema's goods (snack) order, redeems them, refunds them and
 * reports one code's details. goodsRule runs validateCouponCard, which checks the code format,
 * duplicates, batch, rule type, status, validity period, the rule's date/time windows and channel.
 * It then matches the purchased goods against the rule's goods rules and spreads the summed coupon
 * value over the priced goods. goodsVerify re-runs goodsRule, requires the caller's amount to
 * equal the computed total, then marks every code cancelled with its share. goodsRefund sets those
 * codes back to a usable status. Every record query targets a table whose name is built from the
 * code's characters at index 1 and 2.
 */
package com.jalsano.couponcard.verify.jiahegoodsimpl;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponBatchMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponGoodsRuleMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleDatetimeMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleMapper;
import com.jalsano.couponcard.coupon.domain.CouponBatch;
import com.jalsano.couponcard.coupon.domain.CouponGoodsRule;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.coupon.domain.CouponRuleDatetime;
import com.jalsano.couponcard.utils.CouponCardTools;
import com.jalsano.couponcard.verify.CardGoodsVerify;
import com.jalsano.couponcard.verify.cinemagoodsutil.CinemaGoodsInfo;
import com.jalsano.couponcard.verify.cinemagoodsutil.CinemaGoodsInfoAPI;
import com.jalsano.couponcard.verify.cinemagoodsutil.CinemaGoodsInfoSort;

import core.utils.ComUtil;
import core.utils.PropertiesUtil;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.jalsano.couponcard.utils.CouponCardConstants.*;

/**
 * <p>
 * 优惠券卖品兑换服务
 * 仅限于影城的卖品使用
 * </p>
 */
@Service("couponGoodsVerifyService")
@Transactional
public class CouponGoodsVerifyService implements CardGoodsVerify {
    private static Logger logger = LoggerFactory.getLogger(CouponGoodsVerifyService.class);

    /**
     * Record DAO. Every call passes a "ptableName" entry, so the mapper reads and writes the table
     * chosen for the code rather than a fixed one.
     */
    @Autowired
    private CouponRecordMapper couponRecordDao;

    @Autowired
    private CouponRuleMapper couponRuleDao;

    @Autowired
    private CouponGoodsRuleMapper couponGoodsRuleDao;

    @Autowired
    private CouponBatchMapper couponBatchDao;
    @Autowired
    private CouponRuleDatetimeMapper couponRuleDatetimeDao;

    /**
     * @param couponCode 兑换券编码（多）
     * @param goodsIds 卖品的ID串（多）
     * @return Results 返回结果
     * @Description:卖品券的规则验证接口
     */
    @Override
    @SuppressWarnings("unchecked")
    public Results goodsRule(String cinemaId, String channelId, String couponCode, String goodsIds, Integer orderNumber) {
        // Runs before any lookup. A true result means the request carries more codes than the
        // order allows, and the call ends with the over-limit status.
        if (CouponCardTools.verifyOrderMaxCouponNumber(couponCode, orderNumber)) {
            return new Results(API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.value(),API_RETURN_STATUS.OVER_MAX_LIMITE_ORDER_USED.desc());
        }
        // Out-parameter that validateCouponCard fills, through calculateCouponCardValueByRule,
        // with the goods items it covers and each item's coupon share. It stays empty or partial
        // when validation fails.
        List<CinemaGoodsInfo> couponValueList = new ArrayList<CinemaGoodsInfo>();
        // 验证券卡是否正确
        Results results = validateCouponCard(couponCode, channelId, goodsIds, couponValueList, cinemaId);
        if (!results.getStatus().equals(NORMAL)) {
            return results;
        }
        // Sums the per-item coupon shares through BigDecimal built from Float.toString, so each
        // step adds the decimal values as printed. For example, shares 10.0 and 15.0 give 25.0.
        float couponAmount = 0.0F;
        for (CinemaGoodsInfo cgi : couponValueList) {
            BigDecimal couponValue_bd = new BigDecimal(Float.toString(cgi.getCouponValue()));
            BigDecimal couponAmount_bd = new BigDecimal(Float.toString(couponAmount));
            couponAmount = couponValue_bd.add(couponAmount_bd).floatValue();
        }
        // 结果赋值
        Map rmap = new HashMap();
        // couponAmount is a boxed Float. goodsVerify casts this entry back to Float and compares
        // it with the amount the caller pays.
        rmap.put("couponAmount", couponAmount);
        rmap.put("couponType", CouponCardTools.justCardType(couponCode));
        rmap.put("couponGoodsItem", couponValueList);
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), rmap);
    }

    /**
     * 卡券信息以及内容验证
     *
     * @param couponCode 卡券编号
     * @param goodsIds 卖品Id
     * @param cinemaGoodsInfoList 增强型卖品对象
     * @param cinemaId 影城id
     * @return Results 返回结果
     */
    private Results validateCouponCard(String couponCode, String channelId,
                                       String goodsIds, List<CinemaGoodsInfo> cinemaGoodsInfoList, String cinemaId) {
        // 兑换券编码格式正确性验证
        if (!CouponCardTools.validateCouponCardCode(couponCode)) {
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }
        // 兑换券编码重复验证
        if (!CouponCardTools.validateDoubleCouponCardCode(couponCode)) {
            return new Results(API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.value(), API_RETURN_STATUS.COUPONCARD_VALIDATE_DOUBLE.desc());
        }
        // The table suffix is taken from the whole comma-separated string. It therefore comes from
        // the first code, and every code in the request is looked up in that one table.
        String ptableName = TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ptableName", ptableName);
        List<String> clist = Arrays.asList(couponCode.split(","));
        params.put("list", clist);
        List<CouponRecord> crlist = couponRecordDao.findByCouponCodes(params);
        // Each requested code must have a record. For example, "A,B" with only A found gives 1
        // against 2 and returns not-exists.
        if (crlist == null || crlist.size() != clist.size()) {
            return new Results(API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(), API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
        }
        // 是否是指定规则批次的卡券
        CouponRule couponRule = null;
        Float couponValue = 0f;
        Long couponBatchId = null;
        for (CouponRecord couponRecord : crlist) {
            if (couponRule == null) {
                couponRule = couponRuleDao.findByBatchId(couponRecord.getCouponBatchId());// 规则
            }
            if(couponBatchId==null){
                couponBatchId = couponRecord.getCouponBatchId();
            }
            if (couponBatchId.longValue() != couponRecord.getCouponBatchId().longValue()) {
                return new Results(API_RETURN_STATUS.MULTI_BATCH_COUPON.value(), API_RETURN_STATUS.MULTI_BATCH_COUPON.desc());
            }
            couponBatchId = couponRecord.getCouponBatchId();
            // 规则类型是否是卖品
            if (couponRule.getType() != null) {
                boolean isContainedType = ((couponRule.getType().intValue() != COUPON_CARD_TYPE.GOODS.value())
                        &&(couponRule.getType().intValue() != COUPON_CARD_TYPE.DOUBLE.value()));
                if (isContainedType) {
                    return new Results(API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_GOODS.value(), API_RETURN_STATUS.COUPONCARD_COUND_NOT_SELL_GOODS.desc());
                }
            }
            // 验证券码的状态
            if (!couponRecord.getStatus().equals(COUPON_CARD_STATUS.USED.value()) && !couponRecord.getStatus().equals(COUPON_CARD_STATUS.ACTIVATE.value())) {
                return new Results(API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.value(), API_RETURN_STATUS.CARD_CODE_STATUS_ERROR.desc());
            }
            // 是否在有效期内
            boolean isInDay = ComUtil.validateInDayDuring(couponRecord.getEffectiveStartDate(), couponRecord.getEffectiveEndDate());
            if (!isInDay) {
                return new Results(API_RETURN_STATUS.CARD_CODE_EXPIRED.value(), API_RETURN_STATUS.CARD_CODE_EXPIRED.desc());
            }
            // Adds every code's face value into one total. For example, two codes worth 10 and 15
            // give a couponValue of 25, which is then spread over the goods.
            BigDecimal single_couponValue_bd = new BigDecimal(Float.toString(couponRecord.getCouponValue()));
            BigDecimal couponValue_bd = new BigDecimal(Float.toString(couponValue));
            couponValue = couponValue_bd.add(single_couponValue_bd).floatValue();
        }
        // 验证规则时间是否在规则有效期内
        Results resultsTime = this.couponRuleDatetime(couponRule.getId());
        if (!resultsTime.getStatus().equals(NORMAL)) {
            return resultsTime;
        }
        // 验证券卡兑换的渠道是否规则中指定的渠道
        String channelIds = couponRule.getChannelIds();
        // An empty channel list, or RULE_ALL in any letter case, admits every channel. Otherwise
        // channelId must exactly equal one of the comma-separated ids.
        if (!"".equals(channelIds)
                && !RULE_ALL.equalsIgnoreCase(channelIds)
                && !Arrays.asList(channelIds.split(",")).contains(channelId)) {
            return new Results(API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.value(), API_RETURN_STATUS.CARD_CODE_CHANNEL_NOTMATCHED.desc());
        }
        // 验证兑换券规则的可兑换卖品
        List<String> rgoodsList = new ArrayList<String>();
        // Fills rgoodsList with the purchased goods ids that the rule's goods rules allow for this
        // cinema.
        Results results = calculateCouponCardByRule(goodsIds, rgoodsList, couponRule.getId(), cinemaId);
        if (!results.getStatus().equals(NORMAL)) {
            return results;
        }
        // 影城中卖品信息的获取
        // 券值是否大于卖品的金额
        Results vresults = calculateCouponCardValueByRule(cinemaId, channelId, couponValue, rgoodsList, cinemaGoodsInfoList);
        if (!vresults.getStatus().equals(NORMAL)) {
            return vresults;
        }
        // cinemaGoodsInfoList 已经将卖品的金额封装好了
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
    }

    /**
     * 兑换券与卖品之间的兑换规则验证
     *
     * @param cinemaId 影城id
     * @param channelId 渠道Id
     * @param couponValue 兑换券的面额
     * @param rgoodsList 兑换券规则中的卖品列表
     * @param cinemaGoodsInfoList 计算后的卖品数据（加入了券值）
     * @return Results 返回结果
     */
    private Results calculateCouponCardValueByRule(String cinemaId, String channelId, Float couponValue, List<String> rgoodsList,
                                                   List<CinemaGoodsInfo> cinemaGoodsInfoList) {
        // Every allowed goods id must resolve to goods info for this cinema and channel. A single
        // miss returns the error before anything is added to the output list.
        List<CinemaGoodsInfo> list = new ArrayList<CinemaGoodsInfo>();
        for (String goodsId : rgoodsList) {
            CinemaGoodsInfo goodsInfo = CinemaGoodsInfoAPI.goodsInfo(cinemaId, channelId, goodsId);
            if (goodsInfo == null) {
                return new Results(API_RETURN_STATUS.GOODS_INFO_GET_ERROR.value(), API_RETURN_STATUS.GOODS_INFO_GET_ERROR.desc());
            }
            list.add(goodsInfo);
        }
        // 按卖品排序规则对list排序
        Collections.sort(list, new CinemaGoodsInfoSort());
        // Running total of prices of the items visited so far. Each step compares it with the
        // total coupon value.
        Float tempCouponValue = 0f;
        for (CinemaGoodsInfo goods : list) {
            Float price = goods.getPrice();
            BigDecimal price_bd = new BigDecimal(Float.toString(price));
            BigDecimal tempCouponValue_bd = new BigDecimal(Float.toString(tempCouponValue));
            tempCouponValue = tempCouponValue_bd.add(price_bd).floatValue();
            BigDecimal couponValue_bd = new BigDecimal(Float.toString(couponValue));
            BigDecimal currentCouponValue_bd = new BigDecimal(Float.toString(tempCouponValue));
            float couponValueSub = couponValue_bd.subtract(currentCouponValue_bd).floatValue();
            // The total still fits in the coupon value, so this item is fully covered: its share
            // is its price and nothing remains to pay.
            if (couponValueSub >= 0) {
                goods.setCouponValue(price);
                goods.setRemainValue(0.00f);
                cinemaGoodsInfoList.add(goods);
                // The coupon value is used up exactly. Later items are not added and stay unpaid
                // by the coupon.
                if (couponValueSub == 0.00) {
                    return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
                }
            } else {
                // The coupon runs out inside this item. The remainder is the running total minus
                // the coupon value, and the share is the price minus that remainder. For example,
                // coupon 25 with prices 10 then 20 gives 10 fully covered, then a total of 30, a
                // remainder of 5 and a share of 15.
                float subtractAmount = currentCouponValue_bd.subtract(couponValue_bd).floatValue();
                goods.setRemainValue(subtractAmount);
                BigDecimal subtractAmount_bd = new BigDecimal(Float.toString(subtractAmount));
                float couponValueSubtractAmount = price_bd.subtract(subtractAmount_bd).floatValue();
                goods.setCouponValue(couponValueSubtractAmount);
                cinemaGoodsInfoList.add(goods);
                return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
            }
        }
        // Reached when the coupon value exceeds the sum of all prices. Every item is then fully
        // covered and the shares add up to less than the coupon value.
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
    }

    /**
     * 兑换券中包含的卖品规则（影城+卖品）验证
     *
     * @param goodsIds 购买的卖品
     * @param rgoodsList 兑换券对应的卖品
     * @param couponRuleId 兑换券的rule的Id
     * @param cinemaId 影城Id
     * @return Results 返回结果
     */
    private Results calculateCouponCardByRule(String goodsIds, List<String> rgoodsList, Long couponRuleId, String cinemaId) {
        // An empty or absent goods-rule list means the coupon cannot buy goods at all.
        List<CouponGoodsRule> glist = couponGoodsRuleDao.findByCouponRuleId(couponRuleId);
        if (glist == null || glist.size() < 1) {
            return new Results(API_RETURN_STATUS.COUPONCARD_NOT_SELL_GOODS.value(), API_RETURN_STATUS.COUPONCARD_NOT_SELL_GOODS.desc());
        }
        for (CouponGoodsRule gr : glist) {
            // 如果该兑换券的卖品是适用于该影城
            String cinemaIds = gr.getCinemaIds();
            // Rows with no cinema list, no goods list, or a cinema list that excludes this cinema
            // are skipped. RULE_ALL matches here only in exact case.
            if (cinemaIds == null) {
                continue;
            }
            boolean isContainedCinema = cinemaIds.equals(RULE_ALL) || Arrays.asList(cinemaIds.split(",")).contains(cinemaId);
            if (!isContainedCinema) {
                continue;
            }
            String tgoodsIds = gr.getGoodsIds();
            if (tgoodsIds == null) {
                continue;
            }
            // A RULE_ALL goods row accepts every purchased id and returns at once. Ids added by
            // earlier matching rows stay in the list as well.
            if (tgoodsIds.equals(RULE_ALL)) {
                // 对购买的卖品进行赋值并退出
                String[] goods = goodsIds.split(",");
                for (String str : goods) {
                    rgoodsList.add(str);
                }
                return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
            } else {
                // Keeps the purchased ids that the row lists, in purchase order. Each matching row
                // appends its own matches, so an id listed in two matching rows is added twice.
                List<String> goodsList = new ArrayList<String>(Arrays.asList(goodsIds.split(",")));
                ArrayList<String> tgoodsList = new ArrayList<String>(Arrays.asList(tgoodsIds.split(",")));
                for (String goods : goodsList) {
                    if (tgoodsList.contains(goods)) {
                        rgoodsList.add(goods);
                    }
                }
            }
        }
        // rgoodsList is never null here. Only the empty case, where nothing was matched, returns
        // the not-sell-goods status.
        if (rgoodsList == null || rgoodsList.size() < 1) {
            return new Results(API_RETURN_STATUS.COUPONCARD_NOT_SELL_GOODS.value(), API_RETURN_STATUS.COUPONCARD_NOT_SELL_GOODS.desc());
        } else {
            return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
        }
    }

    /**
     * 兑换券与掉单卖品购买的支付验证处理
     *
     * @param cinemaId 影城ID
     * @param channelId 渠道Id
     * @param couponCode 兑换券(多)
     * @param goodsIds 卖品的IDs串(多)
     * @param couponAmount 支付的金额
     * @param orderNo 订单号
     * @return Results 返回结果
     */
    @Override
    public Results goodsVerify(String cinemaId, String channelId, String couponCode, String goodsIds,
                               Float couponAmount, String orderNo, Integer orderNumber) {
        // The full validation runs again here, so redemption uses current records, rules and
        // prices rather than an earlier goodsRule result.
        Results results = this.goodsRule(cinemaId, channelId, couponCode, goodsIds, orderNumber);
        if (!results.getStatus().equals(NORMAL)) {
            return results;
        }
        Map goodsRuleMap = (Map) results.getData();
        Float couponVerifyValue = (Float) goodsRuleMap.get("couponAmount");
        BigDecimal couponVerifyValue_bd = new BigDecimal(Float.toString(couponVerifyValue));
        BigDecimal couponAmount_bd = new BigDecimal(Float.toString(couponAmount));
        logger.debug("couponVerifyValue=" + couponVerifyValue);
        logger.debug("couponAmount=" + couponAmount);
        // BigDecimal.equals also compares scale, but both sides come from Float.toString. That
        // string always has a fraction digit, so 20f and 20.0f both become "20.0" and compare
        // equal.
        if (!couponVerifyValue_bd.equals(couponAmount_bd)) {
            logger.debug("couponAmount not equals couponVerifyValue");
            return new Results(API_RETURN_STATUS.GOODS_PAY_AMOUNT.value(), API_RETURN_STATUS.GOODS_PAY_AMOUNT.desc());
        }
        logger.debug("couponAmount equals couponVerifyValue");
        ArrayList<String> couponCodeList = new ArrayList<String>(Arrays.asList(couponCode.split(",")));
        BigDecimal remainValue_bd = couponVerifyValue_bd;
        // The verified total is spread over the codes in request order. Each code takes the
        // smaller of its face value and what remains. For example, total 25 with codes worth 10
        // and 20 gives 10, then 15.
        for (String code : couponCodeList) {
            Results upCRresults = updateCouponRecord(code, cinemaId, orderNo, channelId, remainValue_bd.floatValue(), results);
            if (!upCRresults.getStatus().equals(NORMAL)) {
                return upCRresults;
            }
            // 余下的核销金额由后面的券承担
            remainValue_bd = remainValue_bd.subtract(new BigDecimal(Float.toString((Float) upCRresults.getData())));
        }
        Map rmap = new HashMap();
        rmap.put("couponType", CouponCardTools.justCardType(couponCode));
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), rmap);
    }

    /**
     * <p>
     * 验证成功之后将兑换券的码置为作废，有效期不变
     * </p>
     *
     * @param couponCode 优惠券编号
     * @param cinemaId 影城的Id
     * @param orderNo 关联的卖品订单信息
     * @param channelId 渠道Id
     * @param couponVerifyValue 本单尚未分摊的核销金额
     * @param results 返回的结果数据
     * @return Results 返回结果，data为该券的核销金额
     */
    private Results updateCouponRecord(String couponCode, String cinemaId, String orderNo, String channelId, Float couponVerifyValue,
                                       Results results) {
        try {
            // The table is derived from this single code, unlike the lookups that use the whole
            // request string.
            String ptableName = TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ptableName", ptableName);
            params.put("couponCode", couponCode);
            // No null check. A missing record throws on the next line, and the catch below turns
            // it into the pay-goods error.
            CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
            couponRecord.setCinemaId(Long.valueOf(cinemaId));
            couponRecord.setCinemaName(CouponCardTools.getCinemaName(cinemaId));
            couponRecord.setOrderNo(orderNo);
            couponRecord.setVerifyTime(new Date());// 验证时间
            // Stores the JSON form of the goodsRule result, including the per-item shares, as the
            // record's verification data.
            couponRecord.setScheduleApiText(new JacksonUtil().getJson(results));// 验证信息
            // CANCEL marks the code as redeemed. validateCouponCard rejects this status, and
            // goodsRefund looks for it.
            couponRecord.setStatus(COUPON_CARD_STATUS.CANCEL.value());// 券的代码的状态
            couponRecord.setChannelId(Long.valueOf(channelId));// 渠道编码
            couponRecord.setChannelName(CouponCardTools.getChannelName(channelId));// 渠道名称
            // A code never books more than its face value, nor more than the amount still left for
            // this order.
            couponRecord.setCouponVerifyValue(Math.min(couponRecord.getCouponValue(), couponVerifyValue));// 该券在卖品的核销金额
            couponRecord.setNote("该优惠券用于卖品");
            Map<String, Object> upparams = new HashMap<String, Object>();
            upparams.put("ptableName", ptableName);
            upparams.put("couponRecord", couponRecord);
            couponRecordDao.update(upparams);
            return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), couponRecord.getCouponVerifyValue());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return new Results(API_RETURN_STATUS.COUPONCARD_PAY_GOODS_ERROR.value(), API_RETURN_STATUS.COUPONCARD_PAY_GOODS_ERROR.desc());
        }
    }

    /**
     * <p>
     * 订单退款处理
     *     1、订单号相同，状态为不可用的优惠券验证【条数是否相同】
     *     2、处理优惠券状态未可用状态;如果是自助机的话，就为激活状态
     * @param couponCode 优惠券编号（多张）
     * @param orderNo 订单号
     */
    @Override
    public Results goodsRefund(String channelId, String couponCode, String orderNo) {
        // Only the code format is checked before the lookup. The refund relies on the order-number
        // match below.
        if (!CouponCardTools.validateCouponCardCode(couponCode)) {
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }
        ArrayList<String> couponCodeList = new ArrayList<String>(Arrays.asList(couponCode.split(",")));
        String ptableName = TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ptableName", ptableName);
        params.put("list", couponCodeList);
        params.put("orderNo", orderNo);
        // Only records of these codes that carry this order number and CANCEL status are counted.
        // If any code is missing, for example because it was already refunded, the count differs
        // and the refund is rejected.
        params.put("status", COUPON_CARD_STATUS.CANCEL.value());
        List<CouponRecord> clist = couponRecordDao.findByCouponCodesOrderNo(params);
        if (clist == null || clist.size() != couponCodeList.size()) {
            return new Results(API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.value(), API_RETURN_STATUS.CARD_CODE_REFUND_ERROR.desc());
        }
        // 验证通过，处理优惠券的状态和购买记录的状态
        Map<String, Object> upparams = new HashMap<String, Object>();
        upparams.put("ptableName", ptableName);
        upparams.put("list", couponCodeList);
        // The note records the order number and the refund time.
        upparams.put("note", "订单为：" + orderNo + "的优惠券于" + ComUtil.Date2StringHMS(new Date()) + "退票！");
        // The first record's channel decides the new status for all codes. The self-service
        // machine channel from properties gets ACTIVATE; any other channel gets USED.
        // validateCouponCard accepts both.
        CouponRecord couponRecord = clist.get(0);
        String self_machine_channel_id = PropertiesUtil.getPropByKey("self_machine_channel_id");
        if(couponRecord.getChannelId()!=null && self_machine_channel_id!=null && self_machine_channel_id.equals(String.valueOf(couponRecord.getChannelId()))){
            upparams.put("status", COUPON_CARD_STATUS.ACTIVATE.value());
        }else{
            upparams.put("status", COUPON_CARD_STATUS.USED.value());
        }
        couponRecordDao.updateCouponRecordForRefund(upparams);
        Map rmap = new HashMap();
        rmap.put("couponType", CouponCardTools.justCardType(couponCode));
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), rmap);
    }

    /**
     * <p>
     *     兑换券详细信息查询
     *     1、返回兑换券的明细信息（兑换券信息和批次信息）
     *     2、其余信息通过兑换券记录自行关联
     * @param couponCode 优惠券编码
     */
    @Override
    public Results goodsDetail(String channelId, String couponCode) {
        // 验证兑换券编码的格式
        if (!CouponCardTools.validateCouponCardCode(couponCode)) {
            return new Results(API_RETURN_STATUS.CARD_ERROR.value(), API_RETURN_STATUS.CARD_ERROR.desc());
        }
        // Same table derivation as elsewhere. Only a single code is expected here.
        String ptableName = TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ptableName", ptableName);
        params.put("couponCode", couponCode);
        CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
        if (couponRecord == null) {
            // Not-found carries a null data value.
            return new Results(API_RETURN_STATUS.COUPONCARD_NOT_FOUND.value(), API_RETURN_STATUS.COUPONCARD_NOT_FOUND.desc(), couponRecord);
        }
        /**
         *  1、返回兑换券的明细信息（兑换券信息和批次信息）
         *  2、其余信息通过兑换券记录自行关联
         */
        CouponBatch couponBatch = couponBatchDao.findById(couponRecord.getCouponBatchId());
        Map<String, Object> rparams = new HashMap<String, Object>();
        rparams.put("CouponRecord", couponRecord);
        rparams.put("CouponBatch", couponBatch);
        rparams.put("couponType", CouponCardTools.justCardType(couponCode));
        return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), rparams);
    }

    /**
     * <p>
     *     适用于兑换券规则中【日期、时间、星期几】的验证规则
     * <p>
     * @param couponRuleId 兑换券规则Ｉd
     */
    public Results couponRuleDatetime(Long couponRuleId) {
        // Default result. It is returned when no date/time rows exist or when one row matches.
        Results results = new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc());
        List<CouponRuleDatetime> rlist = couponRuleDatetimeDao.findByConponRuleId(couponRuleId);
        if (rlist == null || rlist.size() <= 0) {
            // 没有配置不用走下面的代码
            return results;
        }
        // Rows are alternatives: the first row whose checks all pass sets this flag and stops the
        // loop. Rows with a null or other type never match.
        boolean isInDateTime = false;
        for (CouponRuleDatetime rd : rlist) {
            if (rd.getType() != null) {
                if (rd.getType().intValue() == EXCHANGE_RULE_DATETIME_TYPE.WEEK_DAY.value()) {
                    // 当前日期是否在卖品有效期范围内
                    List<String> wlist = Arrays.asList(rd.getWeekDay().split(","));
                    Calendar cale = Calendar.getInstance();
                    cale.setTime(new Date());
                    // Calendar counts Sunday as 1 up to Saturday as 7. Subtracting one and mapping
                    // 0 to 7 gives Monday 1 to Sunday 7, the numbering expected in weekDay. For
                    // example, Sunday gives 1 - 1 = 0, which becomes 7.
                    int weekIndex = cale.get(Calendar.DAY_OF_WEEK) - 1;
                    if (weekIndex == 0) {
                        weekIndex = 7;
                    }
                    if (!wlist.contains(String.valueOf(weekIndex))) {
                        continue;
                    }
                    // 当前时间是否在卖品有效时间范围内
                    Date startDate = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
                    Date endDate = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
                    boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
                    if (!isInDay) {
                        continue;
                    }
                    isInDateTime = true;
                    break;
                } else if (rd.getType().intValue() == EXCHANGE_RULE_DATETIME_TYPE.DATE.value()) {
                    // 当前日期是否在卖品有效期范围内
                    Date startDate = ComUtil.String2Time(ComUtil.Date2String(rd.getStartDay()) + " 00:00:00");
                    Date endDate = ComUtil.String2Time(ComUtil.Date2String(rd.getEndDay()) + " 23:59:59");
                    boolean isInDay = ComUtil.validateInDayDuring(startDate, endDate);
                    if (!isInDay) {
                        continue;
                    }
                    // 当前时间是否在卖品有效时间范围内
                    Date startDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getStartTime()));
                    Date endDateTime = ComUtil.String2Time(ComUtil.Date2String(new Date()) + " " + ComUtil.Date2TimeString(rd.getEndTime()));
                    boolean isInDayTime = ComUtil.validateInDayDuring(startDateTime, endDateTime);
                    if (!isInDayTime) {
                        continue;
                    }
                    isInDateTime = true;
                    break;
                }
            }
        }
        // Rows exist, but none covers the current day and time.
        if (!isInDateTime) {
            return new Results(API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.value(), API_RETURN_STATUS.EXCHANGE_CODE_DATATIME_ERROR.desc());
        }
        return results;
    }
}
