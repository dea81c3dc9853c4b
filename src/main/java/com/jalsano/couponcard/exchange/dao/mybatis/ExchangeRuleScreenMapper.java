/*
 * Declares MyBatis persistence for ExchangeRuleScreen entries: entity save and update, plus
 * lookup, delete and rule-based listing by Long id.
 */
package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeRuleScreen;

import core.mybatis.MyBatisRepository;

import java.util.List;

@MyBatisRepository
public interface ExchangeRuleScreenMapper {
   
	/**
	 * 保存实体
	 * @param exchangeRuleScreen
	 */
	public void save(ExchangeRuleScreen exchangeRuleScreen);
	
	/**
    * 修改实体
    * @param exchangeRuleScreen
    */
	public void update(ExchangeRuleScreen exchangeRuleScreen);
	
	
	/**
     * 根据Id查询数据
     * @param id
     * @return
     */
	public ExchangeRuleScreen findById(Long id);

	/**
	 * Matches on the parent exchangeRuleId, not the entry's own id, and a rule with no entries
	 * yields an empty list.
	 */
	public List<ExchangeRuleScreen> findByExchangeRuleId(Long exchangeRuleId);
	
	/**
    * 根据ID删除数据
    * @param id
    */
	public void delete(Long id);



}
