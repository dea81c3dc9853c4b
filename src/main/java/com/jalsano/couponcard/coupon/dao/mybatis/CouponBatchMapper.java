package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponBatch;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface CouponBatchMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponBatch vo);

	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponBatch vo);

	/**
	 * 更新批次编码下的券为无效状态
	 *
	 * @param para
	 */
	void batchCouponInvalid(Map<String, Object> para);

	/**
	 * 根据主键获取对象
	 *
	 * @param id
	 * @return
	 */
	CouponBatch findById(Long id);

	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
