/*
 * Declares save, update, find-by-id and delete operations for membership batches. The record-table
 * name stored on a batch tells the service which partition holds that batch's cards.
 */
package com.jalsano.couponcard.membership.dao.mybatis;

import com.jalsano.couponcard.membership.domain.MembershipBatch;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface MembershipBatchMapper {
	void save(MembershipBatch membershipBatch);

	void update(MembershipBatch membershipBatch);
	
	MembershipBatch findById(Long id);
	
	void delete(Long id);
}
