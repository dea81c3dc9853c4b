/*
 * MyBatis mapper for exchange batches. The download service passes a PageParameter under "page" to
 * searchByPage and then reads the total page count back from that object.
 */
package com.jalsano.couponcard.huachen.dao.mybatis;

import com.jalsano.couponcard.huachen.domain.CardExchangeBatch;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface CardExchangeBatchMapper {
	public void save(CardExchangeBatch cardExchangeBatch);
	public void update(CardExchangeBatch cardExchangeBatch);
	public void updateToExchangeRecordTable(Map<String, Object> parameters);
	public void updateToActivatedCount(Map<String, Object> parameters);
	public CardExchangeBatch findById(Long id);
	public CardExchangeBatch findByExchangeBatchId(Long id);
	public List<CardExchangeBatch> searchByPage(Map<String, Object> parameters);
	/**
	 * Offset-based batch listing that takes "beginRow" and "pageSize" keys. It is used for the
	 * export pages after the first one.
	 */
	public List<CardExchangeBatch> searchByPageExport(Map<String, Object> parameters);
	
	public void delete(Long id);
}
