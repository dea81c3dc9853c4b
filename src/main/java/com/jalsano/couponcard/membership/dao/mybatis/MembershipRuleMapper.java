/*
 * Declares operations on the production rule tied to a batch. The service reads the rule and its
 * produce count by batch id, and writes a new total with updateProduceCount after supplementary
 * cards are made.
 */
package com.jalsano.couponcard.membership.dao.mybatis;

import com.jalsano.couponcard.membership.domain.MembershipRule;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface MembershipRuleMapper {
	void save(MembershipRule membershipRule);
	void update(MembershipRule membershipRule);
	void updateProduceCount(Map<String, Object> params);
	// 根据批次id获得生产数量
	Integer findProduceCount(Long membershipBatchId);
	MembershipRule findById(Long id);
	MembershipRule findByBatchId(Long membershipBatchId);
	void delete(Long id);
}
