/*
 * Creates exchange codes for a batch and later activates blocks of them under a rule.
 * produceExchange generates the batch's full quantity of unactivated records with index numbers
 * starting at 1 in a freshly obtained partition table, then stores that table name on the batch.
 * activateExchange needs that name, because it finds the lowest unactivated index and activates
 * the next run of records whose length the rule sets. It then records the index range on the rule
 * and a running activated total on the batch. The class is marked @Transactional.
 */
package com.jalsano.couponcard.huachen.service;

import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeBatchMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRecordMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRuleMapper;
import com.jalsano.couponcard.huachen.domain.CardExchangeBatch;
import com.jalsano.couponcard.huachen.domain.CardExchangeRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeRule;
import com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants;
import com.jalsano.couponcard.partitiontable.service.SchemaService;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("huachenExchangeProduceService")
@Transactional
public class HuachenExchangeProduceService {

	private static Logger logger = LoggerFactory.getLogger(HuachenExchangeProduceService.class);
	
	@Autowired
	private CardExchangeBatchMapper cardExchangeBatchDao;
	
	@Autowired
	private SchemaService schemaService;
	
	@Autowired
	private CardExchangeRecordMapper cardExchangeRecordDao;
	
	@Autowired
	private CardExchangeRuleMapper cardExchangeRuleDao;
	
	/**
	 * Returns EXCHANGE_CARD_PRODUCED without writing anything when the batch already has records,
	 * so a batch is produced at most once.
	 */
	public Results produceExchange(Long exchangeBatchId)
	{
		CardExchangeBatch ebatch = cardExchangeBatchDao.findById(exchangeBatchId);
		String ptableName = schemaService.getPartitionTable(HuaChenExchangeConstants.TABLE_PREFIX.CARD_EXCHANGE_RECORD_.value());
		// The last two characters of the partition name go into each generated code. For example,
		// a name ending in "07" yields "07".
		String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
		
		Map params = new HashMap();
		// The existing-record check uses the batch's own table when one is set. The new records
		// are always written to the newly obtained partition.
		params.put("ptableName", ebatch.getExchangeRecordTable()==null ? ptableName : ebatch.getExchangeRecordTable());
		
		params.put("exchangeBatchId", exchangeBatchId);
		Long count = cardExchangeRecordDao.countByExchangeBatchId(params);
		if(count!=null && count>0)
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.EXCHANGE_CARD_PRODUCED.value(), HuaChenExchangeConstants.API_RETURN_STATUS.EXCHANGE_CARD_PRODUCED.desc());
		
		Long produceCount = ebatch.getProduceCount();
		produceExchangeRecord(produceCount.intValue(), exchangeBatchId, tbIndex,ptableName, 1);
		Map updateParams = new HashMap();
		updateParams.put("exchangeRecordTable", ptableName);
		updateParams.put("id", exchangeBatchId);
		cardExchangeBatchDao.updateToExchangeRecordTable(updateParams);
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc());

	}
	
	/**
	 * The argument is a rule id. The rule supplies the activation count, usage limits, price and
	 * validity window copied onto the activated records.
	 */
	public Results activateExchange(Long exchangeBatchAddid)
	{
		CardExchangeRule cardExchangeRule = cardExchangeRuleDao.findById(exchangeBatchAddid);
		CardExchangeBatch ebatch = cardExchangeBatchDao.findById(cardExchangeRule.getExchangeBatchId());
		
		Map params = new HashMap();
		params.put("ptableName", ebatch.getExchangeRecordTable());
		params.put("exchangeBatchId", ebatch.getId());
		params.put("status", HuaChenExchangeConstants.EXCHANGE_CARD_STATUS.UNACTIVATE.value());
		Map rmap = cardExchangeRecordDao.statisticExchangeCount(params);
		Long unactivateCount = (Long)rmap.get("unactivateCount");
		Integer minIndexNo = (Integer)rmap.get("minIndexNo");
		Integer maxIndexNo = (Integer)rmap.get("maxIndexNo");
		if(maxIndexNo==null)
			maxIndexNo = 0;
		Long activateCount = cardExchangeRule.getActivateCount();
		Long activatedCount = ebatch.getActivatedCount();
		if(activatedCount==null)
			activatedCount = 0L;
		// The block starts at the lowest unactivated index. For example, a minimum of 101 and an
		// activation count of 50 give an end of 150.
		Integer indexNoEnd = minIndexNo-1 + activateCount.intValue();
		activatedCount = activatedCount + activateCount;
		
		// Rejected when the block would pass the highest unactivated index. With a maximum of 120,
		// the range 101-150 fails here.
		if(indexNoEnd>maxIndexNo)
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NOT_ENOUGH_QUANTITY.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NOT_ENOUGH_QUANTITY.desc());

		else if(unactivateCount!=null && activateCount!=null && unactivateCount<activateCount)
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NOT_ENOUGH_QUANTITY.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NOT_ENOUGH_QUANTITY.desc());
		
		

		Map updateParams = new HashMap();
		updateParams.put("ptableName", ebatch.getExchangeRecordTable());
		updateParams.put("status", HuaChenExchangeConstants.EXCHANGE_CARD_STATUS.ACTIVATE.value());
		updateParams.put("availableNumber", cardExchangeRule.getAvailableNumber());
		updateParams.put("verifyNumber", 0);//'已核销次数',
		updateParams.put("settlementPrice", cardExchangeRule.getSettlementPrice());
		updateParams.put("validityDateStart", cardExchangeRule.getValidityDateStart());
        updateParams.put("validityDateEnd", cardExchangeRule.getValidityDateEnd());
		updateParams.put("exchangeBatchId", ebatch.getId());
		updateParams.put("exchangeBatchAddid", exchangeBatchAddid);
		updateParams.put("indexNoStart", minIndexNo);
		updateParams.put("indexNoEnd", indexNoEnd);
		cardExchangeRecordDao.update(updateParams);
		
		Map updateBatchParams = new HashMap();
		// Stored as text in "start-end" form, such as "101-150".
		updateBatchParams.put("indexNumberRange", minIndexNo+"-"+indexNoEnd);
		updateBatchParams.put("id", cardExchangeRule.getId());
		cardExchangeRuleDao.updateToIndexNumberRange(updateBatchParams);
		
		//update activatedCount
		Map updateActivatedCountParams = new HashMap();
		updateActivatedCountParams.put("activatedCount", activatedCount);
		updateActivatedCountParams.put("id", ebatch.getId());
		// Adds this rule's count to the batch's previous total, with a missing total treated as 0.
		cardExchangeBatchDao.updateToActivatedCount(updateActivatedCountParams);

		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc());

	}
	
	/**
	 * Builds produceCount records with consecutive index numbers from indexNo, each with a random
	 * six-character value and a sixteen-character code. They are saved in chunks. A failed chunk
	 * is rebuilt by a recursive call that reuses the same index numbers and draws new codes.
	 */
	private void produceExchangeRecord(int produceCount, Long exchangeBatchId, String tbIndex, String ptableName, int indexNo)
	{
		List<CardExchangeRecord> list = new ArrayList<CardExchangeRecord>();

		int cindexNo = indexNo;
		
		for(int i=0;i<produceCount;i++)
		{
			CardExchangeRecord cer = new CardExchangeRecord();
			cer.setIndexNo(cindexNo++);
			cer.setCreateTime(new Date());
			cer.setExchangeBatchId(exchangeBatchId);
			cer.setEncryption(CouponCardTools.produceSixBitRandomCode());
			cer.setExchangeCode(CouponCardTools.produceSixteenBitRandomCode(HuaChenExchangeConstants.COUPON_CARD_RULE.EXCHANGE.value(), tbIndex));
			cer.setStatus(HuaChenExchangeConstants.EXCHANGE_CARD_STATUS.UNACTIVATE.value());
			list.add(cer);
			// The check runs after each add, so a chunk holds 501 records.
			if (list.size() > 500) {
				Map map = new HashMap();
				map.put("ptableName", ptableName);
				map.put("list", list);
				try {
					cardExchangeRecordDao.saveBatch(map);
					list.clear();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e+"");
					int count = list.size();
					list.clear();
					// Rewinds to the chunk's first index. After indexes 1-501 fail, cindexNo is
					// 502 and becomes 1, so the retry rebuilds 1-501.
					cindexNo = cindexNo-count;
					logger.error("cindexNo="+cindexNo);
					produceExchangeRecord(count, exchangeBatchId, tbIndex, ptableName, cindexNo);
					// Restores the counter to 502 so the outer loop continues after the retried
					// chunk.
					cindexNo = cindexNo+count;
				}
			}
		}
		
		// Saves the remainder. For example, 1200 records give two full chunks of 501 and a final
		// 198.
		if (list.size() > 0) {
			Map map = new HashMap();
			map.put("ptableName", ptableName);
			map.put("list", list);
			try {
				cardExchangeRecordDao.saveBatch(map);
				list.clear();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e+"");
				int count = list.size();
				list.clear();
				cindexNo = cindexNo-count;
				logger.error("cindexNo="+cindexNo);
				// The counter is not restored afterwards, because nothing follows in this call.
				produceExchangeRecord(count, exchangeBatchId, tbIndex, ptableName, cindexNo);
			}
		}
		
	}
	
}
