package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeRule;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface ExchangeRuleMapper {

	/**
	 * 保存实体
	 * 
	 * @param exchangeRule
	 */
	public void save(ExchangeRule exchangeRule);

	/**
	 * 修改实体
	 * 
	 * @param exchangeRule
	 */
	public void update(ExchangeRule exchangeRule);

	/**
	 * 修改生产数量
	 * @param params
     */
	public void updateProduceCount(Map<String,Object> params);

	/**
	 * 方法描述：修改兑换码有效期
	 * @param params
     */
	public void modifyExchangeValidity(Map<String,Object> params);

	public Integer findProduceCount(Long id);
	/**
	 * 根据Id查询数据
	 * 
	 * @param id
	 * @return
	 */
	public ExchangeRule findById(Long id);

	public ExchangeRule findByBatchId(Long id);

	/**
	 * 根据ID删除数据
	 * 
	 * @param id
	 */
	public void delete(Long id);

}
