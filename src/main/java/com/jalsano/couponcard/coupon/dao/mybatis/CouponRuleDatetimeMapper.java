package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponRuleDatetime;

import core.mybatis.MyBatisRepository;

import java.util.List;

@MyBatisRepository
public interface CouponRuleDatetimeMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponRuleDatetime vo);

	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponRuleDatetime vo);

	/**
	 * 根据主键获取对象
	 *
	 * @param id
	 * @return
	 */
	CouponRuleDatetime findById(Long id);

    /**
     * 根据 CouponRuleId 获取对象
     *
     * @param CouponRuleId
     * @return
     */
	List<CouponRuleDatetime> findByConponRuleId(Long CouponRuleId);

	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
