/*
 * MyBatis mapper for exchange users. It offers lookups by id, user name or session id, and an
 * update that takes a parameter map.
 */
package com.jalsano.couponcard.huachen.dao.mybatis;

import com.jalsano.couponcard.huachen.domain.CardExchangeUser;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface CardExchangeUserMapper {
	public void save(CardExchangeUser cardExchangeUser);
	public void update(CardExchangeUser cardExchangeUser);
	public void updateWhenLanding(Map<String, Object> paras);
	public CardExchangeUser findById(Long id);
	public CardExchangeUser findByUserName(String userName);
	public CardExchangeUser findBySessionId(String sessionId);
	public void delete(Long id);
}
