package com.jalsano.couponcard.recharge.dao.mybatis;

import com.jalsano.couponcard.recharge.domain.RechargeRecord;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface RechargeRecordMapper {
	/**
	 * 生产充值码
	 * @param map
	 */
	public void save(Map<String, Object> map);
	
	/**
	 * 批量新增充值码
	 * @param map
	 */
	public void saveBatch(Map<String, Object> map);
	
	/**
	 * 修改充值码
	 * @param map
	 */
	public void update(Map<String, Object> map);

	/**
	 * 获取充值码
	 * @param map
	 * @return
	 */
	public RechargeRecord findById(Map<String, Object> map);
	
	public Float CountByBatchId(Map<String, Object> map);
	
	public List<RechargeRecord> findByBatchId(Map<String, Object> map);
	

	/**
	 * 分页获取充值码数据
	 * @param map
	 * @return
	 */
	public List<RechargeRecord> searchByPage(Map<String, Object> map);
	
	/**
	 * 导出时按页获取充值码数据
	 * @param map
	 * @return
	 */
	public List<RechargeRecord> searchByExport(Map<String, Object> map);

	
	/**
	 * 删除充值码
	 * @param map
	 */
	public void delete(Map<String, Object> map);
}
