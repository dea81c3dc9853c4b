/*
 * MyBatis mapper for exchange codes. The record rows sit in a partition table whose name is passed
 * as "ptableName" in each map-based call made by the services.
 */
package com.jalsano.couponcard.huachen.dao.mybatis;

import com.jalsano.couponcard.huachen.domain.CardExchangeRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeVerifyResult;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface CardExchangeRecordMapper {
	public void save(CardExchangeRecord cardExchangeRecord);
	/**
	 * Expects "ptableName" and "list" keys. The produce service sends up to 501 records per call.
	 */
	public void saveBatch(Map<String, Object> parameters);
	/**
	 * Activation update: it sets status, usage limits, price and validity on the records of one
	 * batch whose index numbers fall between "indexNoStart" and "indexNoEnd".
	 */
	public void update(Map<String, Object> parameters);
	public void updateToVerifyNumber(Map<String, Object> parameters);
	public CardExchangeRecord findById(Long id);
	public CardExchangeRecord findByExchangeCode(Map<String, Object> parameters);
	public CardExchangeVerifyResult findByExchangeCodeForRule(Map<String, Object> parameters);
	public Long countByExchangeBatchId(Map<String, Object> parameters);
	/**
	 * The returned raw map is read for the "unactivateCount" (Long), "minIndexNo" and "maxIndexNo"
	 * (Integer) keys.
	 */
	public Map statisticExchangeCount(Map<String, Object> parameters);
	public List<CardExchangeRecord> searchByPage(Map<String, Object> parameters);
	public List<CardExchangeRecord> searchByExport(Map<String, Object> parameters);
	public List<CardExchangeRecord> searchByRuleExport(Map<String, Object> parameters);
	
	public void delete(Long id);
}
