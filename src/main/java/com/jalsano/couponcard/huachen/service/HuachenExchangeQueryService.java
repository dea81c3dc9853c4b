/*
 * Read-only lookups over exchange-card data, each returning a Results that carries an API status
 * code, its description and, on success, a map of data. The three paged queries build a
 * PageParameter, put it into the mapper parameters under "page", run searchByPage, and then read
 * totalPage, totalCount, pageSize and currentPage back from that same page object. The totals
 * therefore reflect whatever the query set on it. Exchange records live in separately named
 * tables. The table name comes either from the batch, found by batch id or through a rule, or from
 * two characters of the exchange code itself.
 */
package com.jalsano.couponcard.huachen.service;

import static com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants.*;

import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeBatchMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRecordMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRuleMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeVerifyRecordMapper;
import com.jalsano.couponcard.huachen.domain.CardExchangeBatch;
import com.jalsano.couponcard.huachen.domain.CardExchangeRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeRule;
import com.jalsano.couponcard.huachen.domain.CardExchangeVerifyRecord;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.mybatis.PageParameter;
import core.utils.Results;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("huachenExchangeQueryService")
public class HuachenExchangeQueryService {
	private static Logger logger= LoggerFactory.getLogger(HuachenExchangeQueryService.class);
	@Autowired
	private CardExchangeBatchMapper cardExchangeBatchDao;
	@Autowired
	private CardExchangeRecordMapper cardExchangeRecordDao;
	@Autowired
	private CardExchangeRuleMapper cardExchangeRuleDao;
	@Autowired
	private CardExchangeVerifyRecordMapper cardExchangeVerifyRecordDao;

	/**
	 * Adds "page" and, on success, "ptableName" to the caller's searchParams map, so the caller
	 * sees both entries afterwards. A non-empty exchange_batch_id wins over exchange_batch_addid.
	 * Only when both are null or empty does it return QUERY_PARAMETERS_BATCH_ID_CANNOT_BE_EMPTY.
	 */
	public Results queryExchange(Map<String,Object> searchParams,int pageNumber,int pageSize){
		PageParameter page=new PageParameter();
		page.setCurrentPage(pageNumber);
		page.setPageSize(pageSize);
		searchParams.put("page", page);
		
		String ptableName="";
		String exchangeBatchId=(String)searchParams.get("exchange_batch_id");
		if(exchangeBatchId==null || "".equals(exchangeBatchId)){
			String exchangeBatchAddid=(String)searchParams.get("exchange_batch_addid");
			if(exchangeBatchAddid==null || "".equals(exchangeBatchAddid)){
				return new Results(API_RETURN_STATUS.QUERY_PARAMETERS_BATCH_ID_CANNOT_BE_EMPTY.value(),API_RETURN_STATUS.QUERY_PARAMETERS_BATCH_ID_CANNOT_BE_EMPTY.desc());
			}
			// exchange_batch_addid is used as a rule id. The rule supplies its batch id, and that
			// batch supplies the record table name. Long.valueOf throws NumberFormatException for
			// non-numeric text.
			CardExchangeRule cardExchangeRule=cardExchangeRuleDao.findById(Long.valueOf(exchangeBatchAddid));
			CardExchangeBatch ebatch=cardExchangeBatchDao.findById(cardExchangeRule.getExchangeBatchId());
			ptableName=ebatch.getExchangeRecordTable();
		}else{
			CardExchangeBatch ebatch=cardExchangeBatchDao.findById(Long.valueOf(exchangeBatchId));
			ptableName=ebatch.getExchangeRecordTable();
		}
		// Both branches meet here. A batch with a null or empty record table gets
		// QUERY_TABLE_GET_ERROR before any record query is run.
		if(ptableName==null || "".equals(ptableName))
			return new Results(API_RETURN_STATUS.QUERY_TABLE_GET_ERROR.value(),API_RETURN_STATUS.QUERY_TABLE_GET_ERROR.desc());
		
		searchParams.put("ptableName", ptableName);
		List<CardExchangeRecord> list=cardExchangeRecordDao.searchByPage(searchParams);
		Map map=new HashMap();
		map.put("totalPage", page.getTotalPage());
		map.put("totalCount", page.getTotalCount());
		map.put("pageSize", page.getPageSize());
		map.put("currentPage", page.getCurrentPage());
		map.put("list", list);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
	}
	
	
	/**
	 * No table resolution is done here. Any filters the caller placed in searchParams go straight
	 * to the verify-record mapper, along with the added "page" entry.
	 */
	public Results queryExchangeVerify(Map<String,Object> searchParams,int pageNumber,int pageSize){
		PageParameter page=new PageParameter();
		page.setCurrentPage(pageNumber);
		page.setPageSize(pageSize);
		searchParams.put("page", page);
		List<CardExchangeVerifyRecord> list=cardExchangeVerifyRecordDao.searchByPage(searchParams);
		Map rmap=new HashMap();
		rmap.put("totalPage", page.getTotalPage());
		rmap.put("totalCount", page.getTotalCount());
		rmap.put("pageSize", page.getPageSize());
		rmap.put("currentPage", page.getCurrentPage());
		rmap.put("list", list);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	/**
	 * The format check runs first, so the table-name derivation in queryCardExchangeRecord only
	 * ever sees codes that passed validateExchangeCardCode. A code with no matching row returns
	 * HAVE_NOT_EXCHANGE_CARD rather than an empty map.
	 */
	public Results queryExchangeCode(String exchangeCode) {
		if (!CouponCardTools.validateExchangeCardCode(exchangeCode)) {
			return new Results(API_RETURN_STATUS.CARD_ERROR.value(),
					API_RETURN_STATUS.CARD_ERROR.desc());
		}

		CardExchangeRecord cardExchangeRecord = this
				.queryCardExchangeRecord(exchangeCode);
		
		if(cardExchangeRecord==null){
			return new Results(API_RETURN_STATUS.HAVE_NOT_EXCHANGE_CARD.value(),
					API_RETURN_STATUS.HAVE_NOT_EXCHANGE_CARD.desc());
		}
		
		Map rmap=new HashMap();
		rmap.put("exchangeCodeInfo", cardExchangeRecord);
		return new Results(API_RETURN_STATUS.NORMAL.value(), API_RETURN_STATUS.NORMAL.desc(), rmap);
	}
	
	/**
	 * Builds its own parameter map holding only "page" and "userId". The result is one user's
	 * verify history, with no other filters possible.
	 */
	public Results queryVerifyRecord(Long userId, Integer pageNumber,
			Integer pageSize) {
		PageParameter page = new PageParameter();
		page.setCurrentPage(pageNumber);
		page.setPageSize(pageSize);
		
		Map<String,Object> searchParams=new HashMap<String,Object>();
		searchParams.put("page", page);
		searchParams.put("userId", userId);

		List<CardExchangeVerifyRecord> list = cardExchangeVerifyRecordDao
				.searchByPage(searchParams);

		Map rmap = new HashMap();
		rmap.put("totalPage", page.getTotalPage());
		rmap.put("totalCount", page.getTotalCount());
		rmap.put("pageSize", page.getPageSize());
		rmap.put("currentPage", page.getCurrentPage());
		rmap.put("list", list);
		return new Results(API_RETURN_STATUS.NORMAL.value(),
				API_RETURN_STATUS.NORMAL.desc(), rmap);
	}
	
	private CardExchangeRecord queryCardExchangeRecord(String exchangeCode) {
		// The table is the CARD_EXCHANGE_RECORD_ prefix plus the characters at index 1 and 2 of
		// the code. For example, a code "A07XYZ" maps to the prefix followed by "07".
		String ptableName = TABLE_PREFIX.CARD_EXCHANGE_RECORD_.value()
				+ exchangeCode.substring(1, 3);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ptableName", ptableName);
		params.put("exchangeCode", exchangeCode);
		CardExchangeRecord cardExchangeRecord = cardExchangeRecordDao
				.findByExchangeCode(params);
		return cardExchangeRecord;
	}
}
