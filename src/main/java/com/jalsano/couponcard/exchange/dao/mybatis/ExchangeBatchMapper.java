/*
 * Mirrors ExchangeBatchAddMapper for ExchangeBatch with the same five MyBatis operations:
 * entity-based save and update, id-based lookup and delete, and map-driven bulk invalidation.
 */
package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeBatch;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface ExchangeBatchMapper {
    public void save(ExchangeBatch exchangeBatch);


    public void update(ExchangeBatch exchangeBatch);

    public void batchExchangeInvalid(Map<String, Object> params);


    public ExchangeBatch findById(Long id);


    public void delete(Long id);
}
