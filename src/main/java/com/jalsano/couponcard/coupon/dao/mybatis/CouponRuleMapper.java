package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponRule;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface CouponRuleMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponRule vo);

	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponRule vo);
	
	/**
	 * 更新对象有效期
	 *
	 * @param para
	 */
	void modifyCuponValidity(Map<String, Object> para);
	
	/**
	 * 更新生成的实际张数
	 *
	 * @param para
	 */
	void updateProduceCount(Map<String, Object> para);
	
	/**
	 * 获得生成的实际张数
	 *
	 * @param id
	 */
	Integer findProduceCount(Long id);

	/**
	 * 根据主键获取对象
	 *
	 * @param id
	 * @return
	 */
	CouponRule findById(Long id);

	/**
	 * 根据批次Id获取对象
	 *
	 * @param batchId
	 * @return
	 */
	CouponRule findByBatchId(Long batchId);

	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
