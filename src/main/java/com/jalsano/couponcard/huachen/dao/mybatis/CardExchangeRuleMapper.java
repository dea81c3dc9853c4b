/*
 * MyBatis mapper for exchange rules. updateToIndexNumberRange stores the "start-end" index span
 * that activation assigned to a rule.
 */
package com.jalsano.couponcard.huachen.dao.mybatis;

import com.jalsano.couponcard.huachen.domain.CardExchangeRule;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface CardExchangeRuleMapper {
	public void save(CardExchangeRule cardExchangeRule);
	public void update(CardExchangeRule cardExchangeRule);
	public void updateToIndexNumberRange(Map<String, Object> parameters);
	public CardExchangeRule findById(Long id);
	public void delete(Long id);
}
