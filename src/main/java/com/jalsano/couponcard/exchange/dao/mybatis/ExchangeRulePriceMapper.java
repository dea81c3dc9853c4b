package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeRulePrice;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface ExchangeRulePriceMapper {
   
	/**
	 * 保存实体
	 * @param exchangeRulePrice
	 */
	public void save(ExchangeRulePrice exchangeRulePrice);
	
	/**
    * 修改实体
    * @param exchangeRulePrice
    */
	public void update(ExchangeRulePrice exchangeRulePrice);
	
	
	/**
     * 根据Id查询数据
     * @param id
     * @return ExchangeRulePrice
     */
	public ExchangeRulePrice findById(Long id);
	/**
	 * 根据规则Id查询数据
	 * @param exchangeRuleId
	 * @return ExchangeRulePrice
     */
	public ExchangeRulePrice findByExchangeRuleId(Long exchangeRuleId);

	/**
    * 根据ID删除数据
    * @param id
    */
	public void delete(Long id);


}
