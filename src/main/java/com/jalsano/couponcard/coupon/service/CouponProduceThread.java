/*
 * Generates produceCount activated coupon records for one batch on a Runnable and inserts them in
 * chunks into the table named by ptableName. Generation and inserts follow the same steps as the
 * Callable version, but no count is reported. Each record's code is seeded with the last two
 * characters of the table name.
 */
package com.jalsano.couponcard.coupon.service;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponProduceThread implements Runnable {

	String ptableName;
	String tbIndex;
	String ymd;
	int produceCount;
	Long couponBatchId;

	/**
	 * With this constructor, produceCount stays 0 and the DAO stays null. run then only prints,
	 * and never reaches saveBatch.
	 */
	public CouponProduceThread() {
		super();
	}

	public CouponProduceThread(CouponRecordMapper couponRecordDao, int produceCount, Long couponBatchId, String ptableName,
						  String ymd) {
		this.couponRecordDao = couponRecordDao;
		this.produceCount = produceCount;
		this.couponBatchId = couponBatchId;
		this.ptableName = ptableName;
		// 表名末两位作为分表序号
		this.tbIndex = ptableName.substring(ptableName.length() - 2, ptableName.length());
		this.ymd = ymd;
	}

	private CouponRecordMapper couponRecordDao;

	@Override
	public void run() {
		// The lock is on this instance only. It serializes repeated run calls on the same object,
		// but separate instances still insert in parallel.
		synchronized (this) {
			System.out.println("thread run");
			List<CouponRecord> list = new ArrayList<CouponRecord>();
			CouponRecord cp = null;
			for (int i = 0; i < produceCount; i++) {
				cp = new CouponRecord();
				cp.setCouponBatchId(couponBatchId);
				cp.setCouponCode(CouponCardTools.produceSixteenBitRandomCode(CouponCardConstants.COUPON_CARD_RULE.COUPON.value(), tbIndex));
				cp.setCreateTime(new Date());
				cp.setEncryption(CouponCardTools.produceSixBitRandomCode());
				cp.setStatus(CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
				list.add(cp);
				// A flush happens when the list passes 500, so full chunks hold 501 records. For
				// example, 1000 records are sent as 501 then 499.
				if (list.size() > 500) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ptableName", ptableName);
					map.put("list", list);
					couponRecordDao.saveBatch(map);
					list.clear();
				}
			}
			// The remainder is sent only when non-empty. A runtime failure in any saveBatch ends
			// run with earlier chunks already handed to the mapper.
			if (list.size() > 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ptableName", ptableName);
				map.put("list", list);
				couponRecordDao.saveBatch(map);
			}
		}
	}

}
