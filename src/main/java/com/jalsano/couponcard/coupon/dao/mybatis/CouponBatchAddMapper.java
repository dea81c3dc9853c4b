package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponBatchAdd;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface CouponBatchAddMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponBatchAdd vo);

	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponBatchAdd vo);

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
	CouponBatchAdd findById(Long id);

	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
