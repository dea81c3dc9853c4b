package com.jalsano.couponcard.recharge.dao.mybatis;

import com.jalsano.couponcard.recharge.domain.RechargeBatchAdd;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface RechargeBatchAddMapper {
	/**
	 * 增加充值码
	 * @param rechargeBatchAdd
	 */
	public void save(RechargeBatchAdd rechargeBatchAdd);
	
	/**
	 * 修改增加充值码批次信息
	 * @param rechargeBatchAdd
	 */
	public void update(RechargeBatchAdd rechargeBatchAdd);

	/**
	 * 获取充值码批次信息
	 * @param id
	 * @return
	 */
	public RechargeBatchAdd findById(Long id);
	
	/**
	 * 删除充值码批次信息
	 * @param id
	 */
	public void delete(Long id);
}
