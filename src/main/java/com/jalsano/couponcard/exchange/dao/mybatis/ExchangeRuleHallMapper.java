/*
 * Declares MyBatis persistence for ExchangeRuleHall entries: entity save and update, plus lookup
 * and delete by Long id. The cinema-based search takes its filter in a parameter map, so the
 * caller's key names must match the ones the bound statement reads.
 */
package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeRuleHall;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface ExchangeRuleHallMapper {
   
	/**
	 * 保存实体
	 * @param exchangeRuleHall
	 */
	public void save(ExchangeRuleHall exchangeRuleHall);
	
	/**
    * 修改实体
    * @param exchangeRuleHall
    */
	public void update(ExchangeRuleHall exchangeRuleHall);
	
	
	/**
     * 根据Id查询数据
     * @param id
     * @return
     */
	public ExchangeRuleHall findById(Long id);
	
	/**
    * 根据ID删除数据
    * @param id
    */
	public void delete(Long id);
	
	/**
	 * 
	 * 方法描述:根据影院Id查询ExchangeRuleHall(值包含id,exchangeRuleId)
	 */
	public List<ExchangeRuleHall> queryExchangeRuleHallByCinemaId(Map<String,Object> params);
}
