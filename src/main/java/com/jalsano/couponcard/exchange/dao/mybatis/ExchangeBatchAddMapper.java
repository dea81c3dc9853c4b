/*
 * Declares MyBatis persistence for ExchangeBatchAdd: save and update take the entity, lookup and
 * delete take a Long id, and batchExchangeInvalid gets its filter from a key-value parameter map.
 */
package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeBatchAdd;

import core.mybatis.MyBatisRepository;

import java.util.Map;

@MyBatisRepository
public interface ExchangeBatchAddMapper {
    public void save(ExchangeBatchAdd exchangeBatchAdd);


    public void update(ExchangeBatchAdd exchangeBatchAdd);

    public void batchExchangeInvalid(Map<String, Object> params);


    public ExchangeBatchAdd findById(Long id);


    public void delete(Long id);
}
