/*
 * Declares the MyBatis mapper for coupon channel rows: save, update, lookup by id and delete by
 * id.
 */
package com.jalsano.couponcard.externalinterface.dao.mybatis;

import com.jalsano.couponcard.externalinterface.domain.CouponChannel;

import core.mybatis.MyBatisRepository;

@MyBatisRepository
public interface CouponChannelMapper {
    public void save(CouponChannel entity);

    public void update(CouponChannel entity);

    public CouponChannel findById(Long id);

    public void delete(Long id);
}
