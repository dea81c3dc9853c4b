/*
 * Declares card-record operations that all take a parameter map, so each call can carry the
 * partition table name under "ptableName" alongside its filters. The service counts records per
 * batch with CountByBatchId and inserts them in bulk with saveBatch. It reads them with
 * searchByPage, or page by page from an explicit offset with searchByExport.
 */
package com.jalsano.couponcard.membership.dao.mybatis;

import com.jalsano.couponcard.membership.domain.MembershipRecord;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface MembershipRecordMapper {
	void save(Map<String, Object> epparams);
	void saveBatch(Map<String, Object> params);
	void update(Map<String, Object> epparams);
	MembershipRecord findById(Map<String, Object> params);
	Float CountByBatchId(Map<String, Object> params);
	List<MembershipRecord> findByBatchId(Map<String, Object> params);
	List<MembershipRecord> searchByPage(Map<String, Object> params);
	List<MembershipRecord> searchByExport(Map<String, Object> params);
	void delete(Map<String, Object> params);
}
