/*
 * Spring service that reads coupon card activities through the injected mapper, and only lookup by
 * id is exposed. The class-level @Transactional makes each public call run inside a Spring-managed
 * transaction.
 */
package com.jalsano.couponcard.activity.service;

import com.jalsano.couponcard.activity.dao.mybatis.CouponcardActivityMapper;
import com.jalsano.couponcard.activity.domain.CouponcardActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CouponcardActivityService {

    private static Logger logger = LoggerFactory.getLogger(CouponcardActivityService.class);

    @Autowired
    private CouponcardActivityMapper couponcardActivityDao;


    /**
     * Passes the id straight to the mapper and returns its result unchanged, with no extra checks
     * or caching.
     */
    public CouponcardActivity findById(Long couponcardActivityId) {
        return couponcardActivityDao.findById(couponcardActivityId);
    }
}
