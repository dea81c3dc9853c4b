/*
 * Declares MyBatis persistence for ExchangeRuleDatetime entries: entity save and update, plus
 * lookup and delete by their own id. findByExchangeRuleId returns a List because one rule id can
 * match several entries, and when nothing matches MyBatis returns an empty list rather than null.
 */
package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeRuleDatetime;

import core.mybatis.MyBatisRepository;

import java.util.List;

@MyBatisRepository
public interface ExchangeRuleDatetimeMapper {
   
	/**
	 * 保存实体
	 * @param exchangeRuleDatetime
	 */
	public void save(ExchangeRuleDatetime exchangeRuleDatetime);
	
	/**
    * 修改实体
    * @param exchangeRuleDatetime
    */
	public void update(ExchangeRuleDatetime exchangeRuleDatetime);
	
	
	/**
     * 根据Id查询数据
     * @param id
     * @return
     */
	public ExchangeRuleDatetime findById(Long id);
	
	/**
	 * 
	 * 方法描述:根据exchangeRuleId查询ExchangeRuleDatetime
	 */
	public List<ExchangeRuleDatetime> findByExchangeRuleId(Long exchangeRuleId);
	
	/**
    * 根据ID删除数据
    * @param id
    */
	public void delete(Long id);

}
