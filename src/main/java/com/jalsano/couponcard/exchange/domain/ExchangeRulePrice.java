/*
 * Holds the price-difference settings of one exchange rule, linked through exchangeRuleId: an
 * optional ticket price band, and a compensation given either as one fixed amount or as a start
 * and end pair. Two Integer flags decide which Float fields apply. The bean only stores these
 * values, so changing a flag leaves the other branch's fields as they were.
 */
package com.jalsano.couponcard.exchange.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

@MyBatisDomain
public class ExchangeRulePrice extends DomainBase implements Serializable {
    private Long id;//Id
    private Long exchangeRuleId;//规则Id
    /**
     * For example, a band of tickets priced 30 to 50 is stored as whetherScopeLimit 1,
     * ticketPriceStart 30 and ticketPriceEnd 50.
     */
    private Integer whetherScopeLimit;//是否限制范围：0 未限制范围；1限制范围
    private Float ticketPriceStart;//如果限定范围则保存起始值
    private Float ticketPriceEnd;//如果限定范围则保存终止值
    /**
     * Because the type is an Integer it may be null; exchangeType == 0 then unboxes and throws
     * NullPointerException, while Integer.valueOf(0).equals(exchangeType) simply returns false.
     */
    private Integer exchangeType;//补差价类型；0固定补差价，1按比例补差价
    private Float compensatePrice;//如果exchangeType=0
    private Float compensatePriceStart;//如果exchangeType=1,保存起始值
    private Float compensatePriceEnd;//如果exchangeType=1,保存终止值
    private String note;//备注文字描述
    private Date createTime;//创建时间

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setExchangeRuleId(Long exchangeRuleId) {
        this.exchangeRuleId = exchangeRuleId;
    }

    public Long getExchangeRuleId() {
        return exchangeRuleId;
    }

    public void setWhetherScopeLimit(Integer whetherScopeLimit) {
        this.whetherScopeLimit = whetherScopeLimit;
    }

    public Integer getWhetherScopeLimit() {
        return whetherScopeLimit;
    }

    public void setTicketPriceStart(Float ticketPriceStart) {
        this.ticketPriceStart = ticketPriceStart;
    }

    public Float getTicketPriceStart() {
        return ticketPriceStart;
    }

    public void setTicketPriceEnd(Float ticketPriceEnd) {
        this.ticketPriceEnd = ticketPriceEnd;
    }

    public Float getTicketPriceEnd() {
        return ticketPriceEnd;
    }

    public void setExchangeType(Integer exchangeType) {
        this.exchangeType = exchangeType;
    }

    public Integer getExchangeType() {
        return exchangeType;
    }

    public void setCompensatePrice(Float compensatePrice) {
        this.compensatePrice = compensatePrice;
    }

    public Float getCompensatePrice() {
        return compensatePrice;
    }

    public void setCompensatePriceStart(Float compensatePriceStart) {
        this.compensatePriceStart = compensatePriceStart;
    }

    public Float getCompensatePriceStart() {
        return compensatePriceStart;
    }

    public void setCompensatePriceEnd(Float compensatePriceEnd) {
        this.compensatePriceEnd = compensatePriceEnd;
    }

    public Float getCompensatePriceEnd() {
        return compensatePriceEnd;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * The pattern keeps the time of day, so a string ending in 08:00:00 parses as 08:00 at
     * GMT+08:00, which is 00:00 UTC.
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
        // Relies on commons-lang reflection, which lists every non-static, non-transient field,
        // including inherited ones.
        return ToStringBuilder.reflectionToString(this);
    }

}
