/*
 * Holds one exchange rule as a MyBatis-mapped bean. It records the rule's batch, tenant and
 * channel, how its codes are carried and priced, how long they stay valid, how many are produced,
 * and which cinemas, halls and movies it covers. The fields are reached only through plain getters
 * and setters, with no checks or derived values, so every constraint lives in the code that fills
 * or reads the bean. Jackson formats on the three date setters fix how JSON strings become Dates.
 */
package com.jalsano.couponcard.exchange.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Extends DomainBase, so any state that base class defines travels with each rule, and toString
 * reports those inherited fields as well.
 */
@MyBatisDomain
public class ExchangeRule extends DomainBase {
    /**
     * Every field uses a wrapper type, so a null column or an omitted JSON property leaves it
     * null. Unboxing such a value, as in float p = getSalePrice(), throws NullPointerException.
     */
    private Long id;//ID
    private Long exchangeBatchId;//批次ID
    private String tenantId;//租户ID
    private String channelId;//渠道ID
    private Integer codeCarrier;//码载体
    private Integer isEncryption;//是否加密串
    private Float salePrice;//销售价
    private Float writePrice;//写卡价
    private Date effectiveStartDate;//有效期起
    private Date effectiveEndDate;//有效期止
    private Integer produceCount;//生产数量
    private String cinemaIds;//影院ID
    private String movieIds;//活动影片ID，多个；隔开
    private Integer limitNumber;//限制张数
    private Integer isInclusionSale;//是否包含正常售票
    /**
     * Pairs with salePriceMax to bound a sale price range; the bean itself does not check that the
     * minimum stays at or below the maximum.
     */
    private Float salePriceMin;//销售价起（可购买此销售价起的一张或者多张兑换码）
    private Float salePriceMax;//销售价止（可购买此销售价止的一张或者多张兑换码）
    private Integer type;//应用类型:1码支付类 2流量金融类
    private String festivalDateText;//任意日禁限备注
    /**
     * Traced on the sample format, 1,2,3;2,3,6 splits at the semicolon into two comma lists of
     * three hall ids each, and ids 2 and 3 appear in both groups.
     */
    private String cinemaHalls;//影厅限制数据格式：1,2,3;2,3,6(影厅id,用;隔开)
    private String note;//备注文字描述
    private Date createTime;//创建时间

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCinemaHalls() {
        return cinemaHalls;
    }

    public void setCinemaHalls(String cinemaHalls) {
        this.cinemaHalls = cinemaHalls;
    }

    public String getFestivalDateText() {
        return festivalDateText;
    }

    public void setFestivalDateText(String festivalDateText) {
        this.festivalDateText = festivalDateText;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setExchangeBatchId(Long exchangeBatchId) {
        this.exchangeBatchId = exchangeBatchId;
    }

    public Long getExchangeBatchId() {
        return exchangeBatchId;
    }

    public void setCodeCarrier(Integer codeCarrier) {
        this.codeCarrier = codeCarrier;
    }

    public Integer getCodeCarrier() {
        return codeCarrier;
    }

    public void setIsEncryption(Integer isEncryption) {
        this.isEncryption = isEncryption;
    }

    public Integer getIsEncryption() {
        return isEncryption;
    }

    public void setSalePrice(Float salePrice) {
        this.salePrice = salePrice;
    }

    public Float getSalePrice() {
        return salePrice;
    }

    public void setWritePrice(Float writePrice) {
        this.writePrice = writePrice;
    }

    public Float getWritePrice() {
        return writePrice;
    }

    /**
     * Jackson parses an incoming JSON string here with the day-only pattern in GMT+08:00. A bare
     * day therefore becomes midnight at UTC+8, which is 16:00 UTC on the previous day.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+08:00")
    public void setEffectiveStartDate(Date effectiveStartDate) {
        this.effectiveStartDate = effectiveStartDate;
    }

    public Date getEffectiveStartDate() {
        return effectiveStartDate;
    }

    /**
     * Uses the same day-only pattern and zone as the start date, so a stored end day is the
     * midnight at the start of that day at UTC+8, not its end.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+08:00")
    public void setEffectiveEndDate(Date effectiveEndDate) {
        this.effectiveEndDate = effectiveEndDate;
    }

    public Date getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public void setProduceCount(Integer produceCount) {
        this.produceCount = produceCount;
    }

    public Integer getProduceCount() {
        return produceCount;
    }

    public void setCinemaIds(String cinemaIds) {
        this.cinemaIds = cinemaIds;
    }

    public String getCinemaIds() {
        return cinemaIds;
    }

    public void setMovieIds(String movieIds) {
        this.movieIds = movieIds;
    }

    public String getMovieIds() {
        return movieIds;
    }

    public void setLimitNumber(Integer limitNumber) {
        this.limitNumber = limitNumber;
    }

    public Integer getLimitNumber() {
        return limitNumber;
    }

    public void setIsInclusionSale(Integer isInclusionSale) {
        this.isInclusionSale = isInclusionSale;
    }

    public Integer getIsInclusionSale() {
        return isInclusionSale;
    }

    public void setSalePriceMin(Float salePriceMin) {
        this.salePriceMin = salePriceMin;
    }

    public Float getSalePriceMin() {
        return salePriceMin;
    }

    public void setSalePriceMax(Float salePriceMax) {
        this.salePriceMax = salePriceMax;
    }

    public Float getSalePriceMax() {
        return salePriceMax;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * Unlike the effective dates, creation time keeps hours, minutes and seconds, and is parsed in
     * the same GMT+08:00 zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // Builds the text by reflection: the class name and identity hash, then field=value pairs
        // in brackets for every non-static, non-transient field, inherited ones included.
        return ToStringBuilder.reflectionToString(this);
    }

}
