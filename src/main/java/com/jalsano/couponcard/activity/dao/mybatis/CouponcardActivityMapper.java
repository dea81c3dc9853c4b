/*
 * MyBatis mapper interface for storing, changing, loading and removing coupon card activity
 * records, each keyed by a Long id.
 */
package com.jalsano.couponcard.activity.dao.mybatis;

import com.jalsano.couponcard.activity.domain.CouponcardActivity;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface CouponcardActivityMapper{

    void save(CouponcardActivity couponcardActivity);
    void update(CouponcardActivity couponcardActivity);
    CouponcardActivity findById(Long couponcardActivityId);
    void delete(Long couponcardActivityId);
}
