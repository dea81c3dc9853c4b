package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponGoodsRule;

import core.mybatis.MyBatisRepository;

import java.util.List;

@MyBatisRepository
public interface CouponGoodsRuleMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponGoodsRule vo);

	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponGoodsRule vo);

	/**
	 * 根据主键获取对象
	 *
	 * @param id
	 * @return
	 */
	CouponGoodsRule findById(Long id);

	/**
	 * 根据 couponRuleId 获取对象
	 *
	 * @param couponRuleId
	 * @return
	 */
	List<CouponGoodsRule> findByCouponRuleId(Long couponRuleId);
	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
