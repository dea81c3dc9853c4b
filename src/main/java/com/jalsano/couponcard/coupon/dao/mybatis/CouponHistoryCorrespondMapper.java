package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponHistoryCorrespond;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface CouponHistoryCorrespondMapper {

	/**
	 * 保存对象
	 *
	 * @param vo
	 */
	void save(CouponHistoryCorrespond vo);

	/**
	 * 批量保存
	 * @param list
	 */
	public void  saveBatch( Map<String,Object> list);


	/**
	 * 更新对象
	 *
	 * @param vo
	 */
	void update(CouponHistoryCorrespond vo);

	/**
	 * 根据主键获取对象
	 *
	 * @param id
	 * @return
	 */
	CouponHistoryCorrespond findById(Long id);

	/**
	 * 根据券编码获动态获取对象
	 *
	 * @param paramMap
	 * @return
	 */
	List<CouponHistoryCorrespond> findByHistoryCouponCode(Map<String,Object> paramMap);

	/**
	 * 删除对象
	 *
	 * @param id
	 */
	void delete(Long id);


}
