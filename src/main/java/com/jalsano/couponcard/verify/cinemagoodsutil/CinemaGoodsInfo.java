/*
 * Holds one goods record, filled by Jackson from the data node of the goods-detail HTTP response
 * through its setters. Unknown JSON properties are ignored, so extra fields in the response do not
 * fail deserialization. Ids are boxed Longs and prices and values boxed Floats, so each is null
 * when its key is absent from the JSON.
 */
package com.jalsano.couponcard.verify.cinemagoodsutil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 影点商品bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CinemaGoodsInfo {
    /*商品id*/
    private Long goodsId;
    /*影点id*/
    private Long cinemaId;
    /*外部影点id*/
    private String outerCinemaId;
    /*影点连接id*/
    private String linkId;
    /*外部商品id*/
    private String outerGoodsId;
    /*商品名*/
    private String goodsName;
    /*商品图片链接*/
    private String goodsPic;
    /*渠道id*/
    private Long channelId;
    /*渠道商品价格*/
    private Float price;
    /*字面价值*/
    private Float couponValue;
    /*剩余价值*/
    private Float remainValue;

    /**
     * Jackson maps a JSON key such as goodsId to these accessor names, so renaming a getter or
     * setter changes which key is read.
     */
    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(Long cinemaId) {
        this.cinemaId = cinemaId;
    }

    public String getOuterCinemaId() {
        return outerCinemaId;
    }

    public void setOuterCinemaId(String outerCinemaId) {
        this.outerCinemaId = outerCinemaId;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getOuterGoodsId() {
        return outerGoodsId;
    }

    public void setOuterGoodsId(String outerGoodsId) {
        this.outerGoodsId = outerGoodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /**
     * CinemaGoodsInfoSort calls compareTo on this value, so every item to be sorted needs a
     * non-null price.
     */
    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(Float couponValue) {
        this.couponValue = couponValue;
    }

    public Float getRemainValue() {
        return remainValue;
    }

    public void setRemainValue(Float remainValue) {
        this.remainValue = remainValue;
    }
}
