package com.jalsano.couponcard.recharge.dao.mybatis;

import com.jalsano.couponcard.recharge.domain.RechargeRule;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface RechargeRuleMapper {
	/**
	 * 保存充值码规则
	 * @param rechargeRule
	 */
	public void save(RechargeRule rechargeRule);
	
	/**
	 * 修改充值码规则
	 * @param rechargeRule
	 */
	public void update(RechargeRule rechargeRule);
	
	/**
	 * 修改已生产充值码数量
	 * @param map
	 */
	public void updateProduceCount(Map<String, Object> map);

	
	public Integer findProduceCount(Long rechargeBatchId);
	
	/**
	 * 获取充值码规则
	 * @param id
	 * @return
	 */
	public RechargeRule findById(Long id);

	/**
	 * 获取充值码规则
	 * @param batchId
	 * @return
	 */
	public RechargeRule findByBatchId(Long batchId);

	
	/**
	 * 删除充值规则
	 * @param id
	 */
	public void delete(Long id);
}
