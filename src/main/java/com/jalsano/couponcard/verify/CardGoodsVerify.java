package com.jalsano.couponcard.verify;

import core.utils.Results;

/**
 * 卡项商品验证接口
 */
public interface CardGoodsVerify {

    /**
     * 查询商品是否允许抵用
     * @param goodsIds 卡项商品id
     * @param orderNumber 数量
     * @return
     */
    Results goodsRule(String cinemaId ,String channelId, String couponCode , String goodsIds, Integer orderNumber);

    /**
     * 卡项商品凭证验证订入口
     * @param couponCode
     * @param goodsIds
     * @param couponAmount
     * @param orderNo
     * @param orderNumber
     */
    Results goodsVerify(String cinemaId, String channelId, String couponCode , String goodsIds, Float couponAmount, String orderNo, Integer orderNumber);

    /**
     * 卡项商品凭证验证撤销
     * @param channelId
     * @param couponCode
     * @param orderNo
     */
    Results goodsRefund(String channelId, String couponCode, String orderNo);


    /**
     * 查询卡项商品详细信息
     * @param channelId
     * @param couponCode
     */
    Results goodsDetail(String channelId, String couponCode);
}
