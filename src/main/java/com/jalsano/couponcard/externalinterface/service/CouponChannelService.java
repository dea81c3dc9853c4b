/*
 * Gives a read-only lookup of a coupon channel by id, passing straight to the MyBatis mapper
 * inside a Spring transaction.
 */
package com.jalsano.couponcard.externalinterface.service;

import com.jalsano.couponcard.externalinterface.dao.mybatis.CouponChannelMapper;
import com.jalsano.couponcard.externalinterface.domain.CouponChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("couponChannelService")
@Transactional
public class CouponChannelService {

	private static Logger logger = LoggerFactory.getLogger(CouponChannelService.class);

	@Autowired
	private CouponChannelMapper couponChannelDao;

	/**
	 * Returns null when no row matches, since a single-row MyBatis select yields null and no check
	 * is made here.
	 */
	public CouponChannel findById(Long couponChannelId) {
		return couponChannelDao.findById(couponChannelId);
	}

}
