package com.jalsano.couponcard.coupon.dao.mybatis;

import com.jalsano.couponcard.coupon.domain.CouponRecord;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface CouponRecordMapper {

	/**
	 * 保存对象
	 *
	 * @param map
	 */
	void save(Map<String, Object> map);

	void saveBatch(Map<String, Object> map);

	/**
	 * 更新对象
	 *
	 * @param map
	 */
	void update(Map<String, Object> map);
	
	/**
	 * 更新对象有效期
	 *
	 * @param map
	 */
	void modifyCuponValidity(Map<String, Object> map);

	/**
	 * 更新批次编码下的券为无效状态
	 *
	 * @param para
	 */
	void batchCouponInvalid(Map<String, Object> para);
	
	/**
	 * 更新批次编码下的券为激活状态
	 *
	 * @param para
	 */
	void batchCouponActivate(Map<String, Object> para);

	/**
	 * 根据券编码将体验劵失效
	 *
	 * @param params
	 */
	void couponInvalidById(Map<String, Object> params);

	/**
	 * 退货修改券码的数据
	 *
	 * @param para
	 */
	void updateCouponRecordForRefund(Map<String, Object> para);

	/**
     * 影院退货修改券码的数据
     *
     * @param para
     */
	void updateCouponRecordForCinemaRefund(Map<String, Object> para);

	/**
	 * 券码更新为已使用状态
	 *
	 * @param para
	 */
	void updateCouponStatusToUsedByIds(Map<String, Object> para);

	/**
	 * 根据主键获取对象
	 *
	 * @param map
	 * @return
	 */
	CouponRecord findById(Map<String, Object> map);

	/**
	 * 根据充值码批次编码获取总条数
	 *
	 * @param map
	 * @return 总条数
	 */
	Float CountByBatchId(Map<String, Object> map);

	/**
	 * 根据充值码批次编码获取数据列表
	 *
	 * @param map
	 * @return 数据列表
	 */
	List<CouponRecord> findByBatchId(Map<String, Object> map);

	/**
	 * 电子码管理的显示页
	 *
	 * @param paramMap
	 * @return List<CouponRecord>
	 */
	List<CouponRecord> searchByPage(Map<String, Object> paramMap);

	/**
	 * 电子码管理的导出
	 *
	 * @param paramMap
	 * @return List<CouponRecord>
	 */
	List<CouponRecord> searchByExport(Map<String, Object> paramMap);

	/**
	 * 根据券编码获取对象
	 *
	 * @param map
	 * @return 对象
	 */
	CouponRecord findByCouponCode(Map<String, Object> map);
	
	/**
	 * 根据多个券编码获取数据列表
	 *
	 * @param map
	 * @return 数据列表
	 */
	List<CouponRecord> findByCouponCodes(Map<String, Object> map);


	/**
	 * 根据充值码批次编码获取数据Map中的信息 is_encryption couponValue count(1)
	 *
	 * @param map
	 * @return Map
	 */
	Map couponCount(Map<String, Object> map);

	/**
	 * 根据券编码、订单号获取对象
	 *
	 * @param map
	 * @return 对象
	 */
	CouponRecord findByCouponCodeOrderNo(Map<String, Object> map);
	
	/**
	 * 根据多个券编码、订单号获取数据列表
	 *
	 * @param map
	 * @return 数据列表
	 */
	List<CouponRecord> findByCouponCodesOrderNo(Map<String, Object> map);

	/**
	 * 根据状态获取对象
	 *
	 * @param map
	 * @return 对象
	 */
	CouponRecord findByStatus(Map<String, Object> map);

	/**
	 * 根据活动编码 删除充值劵
	 *
	 * @param map
	 */
	void delete(Map<String, Object> map);


}
