/*
 * Checks and redeems exchange cards. rule looks up a card's record in the table named by its code
 * and rejects missing, unactivated, frozen, already-verified, not-yet-started or expired cards.
 * verify runs rule, checks the requested count against the remaining count, and inserts a verify
 * record. It then updates the card record's count and status and returns an updated view of the
 * card. The class is @Transactional, so the insert and the update within one verify call run in
 * the same Spring transaction.
 */
package com.jalsano.couponcard.huachen.service;

import static com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants.*;

import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeBatchMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRecordMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRuleMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeVerifyRecordMapper;
import com.jalsano.couponcard.huachen.domain.CardExchangeRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeVerifyRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeVerifyResult;
import com.jalsano.couponcard.partitiontable.service.SchemaService;

import core.utils.Results;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("huachenExchangeVerifyService")
@Transactional
public class HuachenExchangeVerifyService {
	private static Logger logger= LoggerFactory.getLogger(HuachenExchangeVerifyService.class);
	
	@Autowired
	private CardExchangeBatchMapper cardExchangeBatchDao;
	@Autowired
	private SchemaService schemaService;
	@Autowired
	private CardExchangeRecordMapper cardExchangeRecordDao;
	@Autowired
	private CardExchangeRuleMapper cardExchangeRuleDao;
	@Autowired
	private CardExchangeVerifyRecordMapper cardExchangeVerifyRecordDao;

	
	public Results rule(String exchangeCode){
		return validateExchangeCard(exchangeCode);
	}
	
	/**
	 * Rejects a zero or negative verifyNumber before any lookup. A null verifyNumber would throw
	 * when it is unboxed.
	 */
	public Results verify(String exchangeCode,Integer verifyNumber,Long userId){
		//1、验证核销次数为零或负数
		if(verifyNumber<=0)
			return new Results(API_RETURN_STATUS.CARD_VERIFY_NUMBER_IS_ZERO.value(), API_RETURN_STATUS.CARD_VERIFY_NUMBER_IS_ZERO.desc());
		
		//2、验证卡是否有效
		//3、验证卡状态
		Results results=rule(exchangeCode);
		// Any non-normal result from the card checks is passed back to the caller unchanged.
		if(!results.getStatus().equals(NORMAL)) return results;
		
		// On success, rule's data map holds the CardExchangeVerifyResult under "exchangeCodeInfo".
		// This is the object that is later updated and returned.
		Map rulemap=(Map) results.getData();
		CardExchangeVerifyResult cardExchangeRecord=(CardExchangeVerifyResult) rulemap.get("exchangeCodeInfo");
		
		// For example, availableNumber 5 and verifyNumber 3 give a remainder of 2. A request for 3
		// returns NO_AVAILABLE_TIMES, while a request for 2 goes ahead.
		int remainsVerifyNumber=cardExchangeRecord.getAvailableNumber()-cardExchangeRecord.getVerifyNumber();//剩余可核销次数
		if(remainsVerifyNumber<verifyNumber)
			return new Results(API_RETURN_STATUS.NO_AVAILABLE_TIMES.value(), API_RETURN_STATUS.NO_AVAILABLE_TIMES.desc());
		
		// The verify record is saved before the card record is updated. Both writes fall within
		// this method's transaction.
		Results vresults= verifyRecord(cardExchangeRecord.getId(), exchangeCode, verifyNumber, userId);
		if(!vresults.getStatus().equals(NORMAL)) return vresults;
		
		
		// Uses the same table naming as the lookup in queryCardExchangeRecordForRule, so the
		// update hits the table the card was read from.
		String ptableName = TABLE_PREFIX.CARD_EXCHANGE_RECORD_.value()+ exchangeCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		// The mapper receives the requested count for this call, not the new running total.
		params.put("verifyNumber", verifyNumber);
		params.put("id", cardExchangeRecord.getId());
		int status=cardExchangeRecord.getStatus();
		// Status changes to VERIFIED only when this call uses exactly the remaining count. With 5
		// available, 3 used and a request of 2, the card becomes VERIFIED. With a request of 1, it
		// keeps its status.
		if(remainsVerifyNumber==verifyNumber){
			status=EXCHANGE_CARD_STATUS.VERIFIED.value();
		}
		params.put("status",status);
		cardExchangeRecordDao.updateToVerifyNumber(params);
		
		Map rmap=new HashMap();
		// Mirrors the database update in memory so the response shows the new state without a
		// reload. verifyNumber must be set before remainNumber because the remainder is computed
		// from the new total. For example, 5 available, 3 used and 2 requested yields verifyNumber
		// 5 and remainNumber 0.
		cardExchangeRecord.setStatus(status);
		cardExchangeRecord.setVerifyNumber(cardExchangeRecord.getVerifyNumber()+verifyNumber);
		cardExchangeRecord.setRemainNumber(cardExchangeRecord.getAvailableNumber()-cardExchangeRecord.getVerifyNumber());
		rmap.put("exchangeCodeInfo", cardExchangeRecord);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	
	/**
	 *  验证兑换卡
	 * @param exchangeCode
	 * @return
	 */
	private Results validateExchangeCard(String exchangeCode) {
		// The checks run in a fixed order: missing, unactivated, frozen, verified, start date not
		// reached, end date passed. The first failing one decides the returned status.
		CardExchangeVerifyResult cardExchangeRecord = this.queryCardExchangeRecordForRule(exchangeCode);
		
		if(cardExchangeRecord==null){
			return new Results(API_RETURN_STATUS.HAVE_NOT_EXCHANGE_CARD.value(), API_RETURN_STATUS.HAVE_NOT_EXCHANGE_CARD.desc());
		}
		
		if(cardExchangeRecord.getStatus().equals(EXCHANGE_CARD_STATUS.UNACTIVATE.value())){
			return new Results(API_RETURN_STATUS.CARD_CODE_UNACTIVATE.value(), API_RETURN_STATUS.CARD_CODE_UNACTIVATE.desc());
		}
		if(cardExchangeRecord.getStatus().equals(EXCHANGE_CARD_STATUS.FROZEN.value())){
			return new Results(API_RETURN_STATUS.CARD_CODE_FROZEN.value(), API_RETURN_STATUS.CARD_CODE_FROZEN.desc());
		}
		if(cardExchangeRecord.getStatus().equals(EXCHANGE_CARD_STATUS.VERIFIED.value())){
			return new Results(API_RETURN_STATUS.CARD_CODE_VERIFIED.value(), API_RETURN_STATUS.CARD_CODE_VERIFIED.desc());
		}
		
		// Only a start date strictly after now is rejected, so a card whose start equals the
		// current instant passes.
		int cardStartDateTimeLessThanEqualCurrentDateTime=cardExchangeRecord.getValidityDateStart().compareTo(new Date());
		if(cardStartDateTimeLessThanEqualCurrentDateTime>0){
			return new Results(API_RETURN_STATUS.CARD_CODE_EXPIRED_UNREACH_USETIME.value(), API_RETURN_STATUS.CARD_CODE_EXPIRED_UNREACH_USETIME.desc());
		}
		// Only a current time strictly after the end date is rejected, so the end instant itself
		// still counts as valid.
		int currentDateTimeLessThanEqualCardEndDateTime=new Date().compareTo(cardExchangeRecord.getValidityDateEnd());
		if(currentDateTimeLessThanEqualCardEndDateTime>0){
			return new Results(API_RETURN_STATUS.CARD_CODE_EXPIRED_OVER_USETIME.value(), API_RETURN_STATUS.CARD_CODE_EXPIRED_OVER_USETIME.desc());
		}
		
		Map rmap=new HashMap();
		rmap.put("exchangeCodeInfo", cardExchangeRecord);
		return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), rmap);
	}
	
	private CardExchangeRecord queryCardExchangeRecord(String exchangeCode) {
		String ptableName = TABLE_PREFIX.CARD_EXCHANGE_RECORD_.value()
				+ exchangeCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		CardExchangeRecord cardExchangeRecord = cardExchangeRecordDao
				.findByExchangeCode(params);
		return cardExchangeRecord;
	}
	
	/**
	 * Same table derivation as in the query service. It uses findByExchangeCodeForRule, which
	 * returns a CardExchangeVerifyResult carrying the counts, status and validity dates that the
	 * checks and verify read.
	 */
	private CardExchangeVerifyResult queryCardExchangeRecordForRule(String exchangeCode) {
		String ptableName = TABLE_PREFIX.CARD_EXCHANGE_RECORD_.value()
				+ exchangeCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		CardExchangeVerifyResult cardExchangeVerifyResult = cardExchangeRecordDao
				.findByExchangeCodeForRule(params);
		return cardExchangeVerifyResult;
	}
	
	/**
	 * 兑换核销记录
	 * @param exchangeRecordId
	 * @param exchangeCode
	 * @param verifyNumber
	 * @param userId
	 * @return
	 */
	private Results verifyRecord(Long exchangeRecordId, String exchangeCode,Integer verifyNumber,Long userId){
		
		// The record links the code, the card record id and the operating user to the number of
		// uses taken in this call. Creation time and verify date are both taken from the current
		// clock.
		CardExchangeVerifyRecord vrecord=new CardExchangeVerifyRecord();
		vrecord.setCreateTime(new Date());
		vrecord.setExchangeCode(exchangeCode);
		vrecord.setExchangeUserId(userId);
		vrecord.setExchangeRecordId(exchangeRecordId);
		vrecord.setVerifyDate(new Date());
		vrecord.setVerifyNumber(verifyNumber);
		
		cardExchangeVerifyRecordDao.save(vrecord);
		
		// Returns NORMAL once save returns. An exception from save propagates out of verify
		// instead.
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}

}
