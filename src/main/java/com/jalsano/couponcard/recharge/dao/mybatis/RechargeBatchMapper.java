package com.jalsano.couponcard.recharge.dao.mybatis;

import com.jalsano.couponcard.recharge.domain.RechargeBatch;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface RechargeBatchMapper {
	/**
	 * 保存充值码批次信息
	 * @param rechargeBatch
	 */
	public void save(RechargeBatch rechargeBatch);
	
	/**
	 * 修改充值码批次信息
	 * @param rechargeBatch
	 */
	public void update(RechargeBatch rechargeBatch);

	/**
	 * 获取充值码批次信息
	 * @param id
	 * @return
	 */
	public RechargeBatch findById(Long id);
	
	/**
	 * 删除充值码批次信息
	 * @param id
	 */
	public void delete(Long id);
}
