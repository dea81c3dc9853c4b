/*
 * Declares save, update, find-by-id and delete operations for supplementary membership batches.
 * The service reads add counts through it and writes back activation status.
 */
package com.jalsano.couponcard.membership.dao.mybatis;

import com.jalsano.couponcard.membership.domain.MembershipBatchAdd;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface MembershipBatchAddMapper {
	void save(MembershipBatchAdd membershipBatchAdd);

	void update(MembershipBatchAdd membershipBatchAdd);
	
	MembershipBatchAdd findById(Long id);
	
	void delete(Long id);
}
