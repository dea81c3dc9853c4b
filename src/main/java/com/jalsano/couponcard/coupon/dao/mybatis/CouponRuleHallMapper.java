package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponRuleHall;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface CouponRuleHallMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponRuleHall vo);

	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponRuleHall vo);

	/**
	 * 根据主键获取对象
	 *
	 * @param id
	 * @return
	 */
	CouponRuleHall findById(Long id);

	/**
	 * 根据影院编码、CouponRuleId动态获取对象
	 * 
	 * @param paraMap
	 * @return
	 */
	List<CouponRuleHall> queryCouponRuleHallByCinemaId(Map<String,Object> paraMap);

	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
