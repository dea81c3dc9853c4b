/*
 * Serves the external API for coupon and exchange codes: looking up one code, freezing one code,
 * handing out a batch's unused codes and fetching batch statistics. Single-code operations
 * validate the code format, build the shard table name from the code's second and third
 * characters, then read the record through the matching mapper. Distribution takes the table name
 * from the batch row instead, fetches the requested number of ACTIVATE records and marks them USED
 * in one bulk update. Expected failures such as a bad format, a missing record or a shortage come
 * back as a Results status and description, not as an exception.
 */
package com.jalsano.couponcard.externalinterface.service;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponBatchMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.domain.CouponBatch;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.service.CouponService;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeBatch;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.service.ExchangeService;
import com.jalsano.couponcard.externalinterface.pojo.CouponCard;
import com.jalsano.couponcard.externalinterface.pojo.ExchangeCard;
import com.jalsano.couponcard.externalinterface.utils.ExternalConstants;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.mybatis.PageParameter;
import core.utils.Results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("externalService")
@Transactional
public class ExternalService {

	private static Logger logger = LoggerFactory.getLogger(ExternalService.class);

	@Autowired
	private CouponRecordMapper couponRecordDao;
	@Autowired
	private ExchangeRecordMapper exchangeRecordDao;
	@Autowired
	private CouponService couponService;
	@Autowired
	private ExchangeService exchangeService;
	/**
	 * The batch mappers are read only by the distribution methods, to find each batch's record
	 * table.
	 */
	@Autowired
	private CouponBatchMapper couponBatchDao;
	@Autowired
	private ExchangeBatchMapper exchangeBatchDao;

	
	/**
	 * 优惠券码查询
	 */
	public Results queryCouponCode(String couponCode) {
		// Rejects malformed codes before any database access; the format rule itself is in
		// CouponCardTools.
		if (!CouponCardTools.validateCouponCardCode(couponCode)){
			return new Results( CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
		}
		// Records are split across tables by the characters at index 1 and 2 of the code: for a
		// code like X07ABC the table is the COUPON_RECORD_ prefix followed by 07. The code must
		// have at least three characters or substring throws.
		String ptableName = CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
		// The mapper takes the table name and code as one map, so these key names must match the
		// names its SQL refers to.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("couponCode", couponCode);
		CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
		// A well-formed code with no row yields COUPONCARD_NOT_EXISTS, which callers can tell
		// apart from the CARD_ERROR format failure.
		if (couponRecord == null)
			return new Results( CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
					CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		// Copies only the fields the external caller sees, leaving out the record id; the status
		// note is text derived from the numeric status.
		CouponCard cc = new CouponCard();
		cc.setCouponCode(couponRecord.getCouponCode());
		cc.setEffectiveStartDate(couponRecord.getEffectiveStartDate());
		cc.setEffectiveEndDate(couponRecord.getEffectiveEndDate());
		cc.setStatus(couponRecord.getStatus());
		cc.setStatusNote(ExternalConstants.couponStatusNote(couponRecord.getStatus()));
		cc.setEncryption(couponRecord.getEncryption());
		// The card goes under the key CouponCard in a raw map, which becomes the data payload of a
		// NORMAL result.
		Map rmap = new HashMap();
		rmap.put("CouponCard", cc);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), rmap);
	}

	/**
	 * 兑换券码查询
	 */
	public Results queryExchangeCode(String exchangeCode) {
		if (!CouponCardTools.validateExchangeCardCode(exchangeCode)){
			return new Results( CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
		}
			
		// Same sharding as coupons, but with the EXCHANGE_RECORD_ prefix: the characters at index
		// 1 and 2 of the code pick the table.
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if (exchangeRecord == null)
			return new Results( CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),
					CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		ExchangeCard cc = new ExchangeCard();
		cc.setExchangeCode(exchangeRecord.getExchangeCode());
		cc.setEffectiveStartDate(exchangeRecord.getEffectiveStartDate());
		cc.setEffectiveEndDate(exchangeRecord.getEffectiveEndDate());
		cc.setStatus(exchangeRecord.getStatus());
		// The status note comes from the same couponStatusNote mapping used for coupon cards.
		cc.setStatusNote(ExternalConstants.couponStatusNote(exchangeRecord.getStatus()));
		cc.setEncryption(exchangeRecord.getEncryption());
		Map rmap = new HashMap();
		// The payload key here is ExchangeCard, so the two query responses differ by key.
		rmap.put("ExchangeCard", cc);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), rmap);
	}

	/**
	 * 优惠券无效化
	 */
	public Results couponInvalid(String couponCode) {
		if (!CouponCardTools.validateCouponCardCode(couponCode)){
			return new Results( CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
		}
		String ptableName = CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value() + couponCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("couponCode", couponCode);
		CouponRecord couponRecord = couponRecordDao.findByCouponCode(params);
		if (couponRecord == null)
			return new Results( CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(),
					CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
		// A record already in CANCEL status cannot be frozen; this returns an error and leaves the
		// row unchanged. Any other status, including USED or FROZEN, goes on to the update.
		if(couponRecord.getStatus() == CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value()) {
			return new Results( CouponCardConstants.API_RETURN_STATUS.COUPON_CANCELED_INVALID_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.COUPON_CANCELED_INVALID_ERROR.desc());
		}
		// Invalidation writes the FROZEN status by record id, not by code, into the same shard
		// table the lookup used.
		Map<String, Object> upparams = new HashMap<String, Object>();
		upparams.put("ptableName", ptableName);
		upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value());
		upparams.put("id", couponRecord.getId());
		couponRecordDao.couponInvalidById(upparams);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * 兑换券无效化
	 */
	public Results exchangeInvalid(String exchangeCode) {
		if (!CouponCardTools.validateExchangeCardCode(exchangeCode)){
			return new Results( CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.CARD_ERROR.desc());
		}
		String ptableName = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value() + exchangeCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		ExchangeRecord exchangeRecord = exchangeRecordDao.findByExchangeCode(params);
		if (exchangeRecord == null)
			return new Results( CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.value(),
					CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CODE_NOT_EXISTS.desc());
		
		// Exchange records are checked against the CANCEL value of COUPON_CARD_STATUS; a cancelled
		// code yields EXCHANGE_CANCELED_INVALID_ERROR with no update.
		if(exchangeRecord.getStatus() == CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value()) {
			return new Results( CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CANCELED_INVALID_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.EXCHANGE_CANCELED_INVALID_ERROR.desc());
		}
		
		// As in couponInvalid, FROZEN is set by id in the same shard table, and success returns
		// NORMAL with no payload.
		Map<String, Object> upparams = new HashMap<String, Object>();
		upparams.put("ptableName", ptableName);
		upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value());
		upparams.put("id", exchangeRecord.getId());
		exchangeRecordDao.exchangeInvalidById(upparams);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * 优惠券分发
	 */
	public Results distributeCoupon(Long couponBatchId, Integer amount) {
		// With current page 1 and page size amount, the search asks for the first amount ACTIVATE
		// records of this batch; for example, amount 5 asks for five.
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page = new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(amount);
		searchParams.put("page", page);
		searchParams.put("couponBatchId", couponBatchId);
		searchParams.put("status", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
		// Here the batch row, not a code, names the record table, because no code is known before
		// distribution.
		CouponBatch couponBatch = couponBatchDao.findById(couponBatchId);
		searchParams.put("ptableName", couponBatch.getCouponRecordTable());
		List<CouponRecord> list = couponRecordDao.searchByPage(searchParams);

		// Partial delivery is refused: if fewer active records come back than asked for, say 3 of
		// 5, nothing is updated and COUPON_NOT_ENOUGH is returned.
		if (list == null || list.size() < amount) {
			return new Results( CouponCardConstants.API_RETURN_STATUS.COUPON_NOT_ENOUGH.value(),
					CouponCardConstants.API_RETURN_STATUS.COUPON_NOT_ENOUGH.desc());
		}
		// plist collects the ids for the bulk update and cclist the cards returned to the caller,
		// both in search order.
		List<Long> plist = new ArrayList<Long>();
		List<CouponCard> cclist = new ArrayList<CouponCard>();
		CouponCard cc = null;
		for (CouponRecord cr : list) {
			plist.add(cr.getId());
			
			cc = new CouponCard();
			cc.setCouponCode(cr.getCouponCode());
			cc.setEffectiveEndDate(cr.getEffectiveEndDate());
			cc.setEffectiveStartDate(cr.getEffectiveStartDate());
			cc.setEncryption(cr.getEncryption());
			// Each card carries the status as read by the search, before the USED update below is
			// applied.
			cc.setStatus(cr.getStatus());
			cc.setStatusNote(ExternalConstants.couponStatusNote(cr.getStatus()));
			cclist.add(cc);
		}

		// One bulk update marks every handed-out record USED; since it runs in the method's
		// transaction, the cards are returned only if this update does not throw.
		Map<String, Object> upparams = new HashMap<String, Object>();
		upparams.put("ptableName", couponBatch.getCouponRecordTable());
		upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.USED.value());
		upparams.put("list", plist);
		couponRecordDao.updateCouponStatusToUsedByIds(upparams);
		// The payload key is list, holding the cards in the order they were fetched.
		Map rmap = new HashMap();
		rmap.put("list", cclist);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), rmap);
	}

	/**
	 * 兑换券分发
	 */
	public Results distributeExchange(Long exchangeBatchId, Integer amount) {
		// Mirrors distributeCoupon for exchange codes: the first amount ACTIVATE records from the
		// batch's exchange record table.
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page = new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(amount);
		searchParams.put("page", page);
		searchParams.put("exchangeBatchId", exchangeBatchId);
		searchParams.put("status", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
		ExchangeBatch exchangeBatch = exchangeBatchDao.findById(exchangeBatchId);
		searchParams.put("ptableName", exchangeBatch.getExchangeRecordTable());
		List<ExchangeRecord> list = exchangeRecordDao.searchByPage(searchParams);
		// Fewer active records than amount yields EXCHANGE_NOT_ENOUGH, with nothing marked used.
		if (list == null || list.size() < amount) {
			return new Results( CouponCardConstants.API_RETURN_STATUS.EXCHANGE_NOT_ENOUGH.value(),
					CouponCardConstants.API_RETURN_STATUS.EXCHANGE_NOT_ENOUGH.desc());
		}
		
		List<Long> plist = new ArrayList<Long>();
		List<ExchangeCard> eclist = new ArrayList<ExchangeCard>();
		ExchangeCard ec = null;
		
		for (ExchangeRecord er : list) {
			plist.add(er.getId());
			
			ec = new ExchangeCard();
			ec.setExchangeCode(er.getExchangeCode());
			ec.setEffectiveEndDate(er.getEffectiveEndDate());
			ec.setEffectiveStartDate(er.getEffectiveStartDate());
			ec.setEncryption(er.getEncryption());
			ec.setStatus(er.getStatus());
			ec.setStatusNote(ExternalConstants.couponStatusNote(er.getStatus()));
			eclist.add(ec);
		}
		
		// All fetched ids are set to USED in one call, then the cards go back under the key list.
		Map<String, Object> upparams = new HashMap<String, Object>();
		upparams.put("ptableName", exchangeBatch.getExchangeRecordTable());
		upparams.put("status", CouponCardConstants.COUPON_CARD_STATUS.USED.value());
		upparams.put("list", plist);
		exchangeRecordDao.updateExchangeStatusToUsedByIds(upparams);
		
		Map rmap = new HashMap();
		rmap.put("list", eclist);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), rmap);
	}

	/**
	 * 优惠券统计
	 */
	public Results statisticCoupon(Long couponBatchId) {
		// The counts are computed in CouponService; its Results is passed through unchanged.
		return couponService.couponCount(couponBatchId);
	}

	/**
	 * 兑换券统计
	 */
	public Results statisticExchange(Long exchangeBatchId) {
		// Delegates to ExchangeService.exchangeCount and returns its Results as is.
		return exchangeService.exchangeCount(exchangeBatchId);
	}
}
