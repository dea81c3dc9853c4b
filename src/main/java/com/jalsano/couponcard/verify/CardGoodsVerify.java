package com.jalsano.couponcard.verify;

import core.utils.Results;

/**
 * 卡项商品验证接口
 */
public interface CardGoodsVerify {

    /**
     * 查询商品是否允许抵用
     * @param goodsId 卡项商品id
     * @param count 数量
     * @return
     */
    Results goodsRule(String loginName ,String cinemaId, String channelId , String goodsId, Integer count);

    /**
     * 卡项商品凭证验证订入口
     * @param sign
     * @param goodsId
     * @param price
     * @param thirdParty
     * @param count
     */
    Results goodsVerify(String sign, String cinemaId, String channelId , String goodsId, Float price, String thirdParty, Integer count);

    /**
     * 卡项商品凭证验证撤销
     * @param sign
     * @param goodsId
     * @param thirdParty
     */
    Results goodsRefund(String sign, String goodsId, String thirdParty);


    /**
     * 查询卡项商品详细信息
     * @param sign
     * @param goodsId
     */
    Results goodsDetail(String sign, String goodsId);
}
