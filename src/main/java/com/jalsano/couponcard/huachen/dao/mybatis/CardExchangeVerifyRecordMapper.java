/*
 * MyBatis mapper for verification records of exchange codes. It offers save, update, delete,
 * lookup by id and a paged search driven by a parameter map.
 */
package com.jalsano.couponcard.huachen.dao.mybatis;

import com.jalsano.couponcard.huachen.domain.CardExchangeVerifyRecord;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface CardExchangeVerifyRecordMapper {
	public void save(CardExchangeVerifyRecord cardExchangeVerifyRecord);
	public void update(CardExchangeVerifyRecord cardExchangeVerifyRecord);
	public CardExchangeVerifyRecord findById(Long id);
	public List<CardExchangeVerifyRecord> searchByPage(Map<String, Object> parameters);
	
	public void delete(Long id);
}
