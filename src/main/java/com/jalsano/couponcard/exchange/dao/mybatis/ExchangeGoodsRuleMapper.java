package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeGoodsRule;

import core.mybatis.MyBatisRepository;

import java.util.List;

@MyBatisRepository
public interface ExchangeGoodsRuleMapper {
   
	/**
	 * 保存实体
	 * @param exchangeGoodsRule
	 */
	public void save(ExchangeGoodsRule exchangeGoodsRule);
	
	/**
    * 修改实体
    * @param exchangeGoodsRule
    */
	public void update(ExchangeGoodsRule exchangeGoodsRule);
	
	
	/**
     * 根据Id查询数据
     * @param id
     * @return
     */
	public ExchangeGoodsRule findById(Long id);
	/**
	 * 通过规则id查询
	 * @param id
	 * @return
     */
	public List<ExchangeGoodsRule> findByExchangeRuleId(Long id);

	/**
    * 根据ID删除数据
    * @param id
    */
	public void delete(Long id);



}
