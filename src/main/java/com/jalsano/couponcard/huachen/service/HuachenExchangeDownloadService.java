/*
 * Writes exchange records or batches to a download file page by page and returns the file path
 * inside a Results object. Each export first runs a paged query with a PageParameter stored under
 * "page", and reads that object's total page count after the query. The remaining pages come from
 * offset-based export queries with "beginRow" and "pageSize" keys. Every page goes through the
 * same CouponCardTools writer with the same path, under the download directory with a name from
 * produceFileName. An exception while writing returns EXPORT_FILE_ERROR in place of the path.
 */
package com.jalsano.couponcard.huachen.service;

import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeBatchMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRecordMapper;
import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRuleMapper;
import com.jalsano.couponcard.huachen.domain.CardExchangeBatch;
import com.jalsano.couponcard.huachen.domain.CardExchangeRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeRule;
import com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.mybatis.PageParameter;
import core.utils.DownLoadPath;
import core.utils.Results;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("huachenExchangeDownloadService")
public class HuachenExchangeDownloadService {

	private static Logger logger = LoggerFactory.getLogger(HuachenExchangeDownloadService.class);
	
	@Autowired
	private CardExchangeBatchMapper cardExchangeBatchDao;
	
	@Autowired
	private CardExchangeRecordMapper cardExchangeRecordDao;
	
	@Autowired
	private CardExchangeRuleMapper cardExchangeRuleDao;
	
	/**
	 * Exports every exchange code of one batch, reading from the partition table recorded on that
	 * batch.
	 */
	public Results exportExchange(Long exchangeBatchId)
	{
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page= new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		searchParams.put("exchange_batch_id", exchangeBatchId);
		// The batch row is needed before querying because it names the partition table that holds
		// its records.
		CardExchangeBatch ebatch = cardExchangeBatchDao.findById(exchangeBatchId);
		searchParams.put("ptableName", ebatch.getExchangeRecordTable());
		List<CardExchangeRecord> list = cardExchangeRecordDao.searchByPage(searchParams);
		// Only valid after searchByPage has run, since the count is read from the page object that
		// was passed in.
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		
		String fileName = CouponCardTools.produceFileName();
		String filePath = DownLoadPath.getFileDownPath()+fileName;
		
		try
		{
			// An empty first page is not written, but the loop still runs for any later pages.
			if(list!=null && list.size()>0)
				CouponCardTools.huaChenExchangeWriteToFile(filePath, list);
			// Pages are numbered from 1, so page 1 is already handled. With three pages, the loop
			// fetches pages 2 and 3 through the offset query, which uses the "exchangeBatchId" key
			// rather than "exchange_batch_id".
			for (int i = currentPage+1; i <= totalPage ; i++) {
				list = searchExchangeByPage(exchangeBatchId,ebatch.getExchangeRecordTable(),i);
				CouponCardTools.huaChenExchangeWriteToFile(filePath, list);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			logger.error(e+"");
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(), HuaChenExchangeConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		
		// On success the result carries a single "filePath" entry naming the written file.
		Map map = new HashMap();
		map.put("filePath", filePath);
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc(), map);
	}
	
	/**
	 * The argument is an exchange rule id. The rule leads to its batch, and the export keeps only
	 * records tagged with that rule's id.
	 */
	public Results exportActivateExchange(Long exchangeBatchAddid){
		CardExchangeRule cardExchangeRule = cardExchangeRuleDao.findById(exchangeBatchAddid);
		CardExchangeBatch ebatch = cardExchangeBatchDao.findById(cardExchangeRule.getExchangeBatchId());
		
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page= new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		searchParams.put("exchange_batch_id", ebatch.getId());
		// Narrows the query to records whose activation came from this rule. Later pages pass the
		// same filter as "exchangeBatchAddid".
		searchParams.put("exchange_batch_addid", exchangeBatchAddid);
		searchParams.put("ptableName", ebatch.getExchangeRecordTable());
		List<CardExchangeRecord> list = cardExchangeRecordDao.searchByPage(searchParams);
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		
		String fileName = CouponCardTools.produceFileName();
		String filePath = DownLoadPath.getFileDownPath()+fileName;
		
		try
		{
			if(list!=null && list.size()>0)
				CouponCardTools.huaChenExchangeRuleBatchWriteToFile(filePath, list);
			for (int i = currentPage+1; i <= totalPage ; i++) {
				list = searchExchangeByBatchRuleExport(ebatch.getId(),exchangeBatchAddid,ebatch.getExchangeRecordTable(),i);
				CouponCardTools.huaChenExchangeRuleBatchWriteToFile(filePath, list);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			logger.error(e+"");
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(), HuaChenExchangeConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		
		Map map = new HashMap();
		map.put("filePath", filePath);
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc(), map);
	
	}
	
	/**
	 * Exports every exchange batch with no filter, using the same first-page-then-offset pattern
	 * as the record exports.
	 */
	public Results exportBatchExchange(){
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page= new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		List<CardExchangeBatch> list = cardExchangeBatchDao.searchByPage(searchParams);
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		
		String fileName = CouponCardTools.produceFileName();
		String filePath = DownLoadPath.getFileDownPath()+fileName;
		
		try
		{
			if(list!=null && list.size()>0)
				CouponCardTools.huaChenExchangeBatchWriteToFile(filePath, list);
			for (int i = currentPage+1; i <= totalPage ; i++) {
				list = searchExchangeBatchByPage(i);
				CouponCardTools.huaChenExchangeBatchWriteToFile(filePath, list);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			logger.error(e+"");
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(), HuaChenExchangeConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		
		Map map = new HashMap();
		map.put("filePath", filePath);
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc(), map);
	
	}
	
	// fetches one export page of records by row offset
    private List<CardExchangeRecord> searchExchangeByPage(Long exchangeBatchId,String ptableName,int currentPage)
    {
        // Zero-based row offset, sent as a string. If the page size were 1000, page 3 would give
        // "2000".
        String beginrow = String.valueOf((currentPage - 1) * CouponCardConstants.EXPORT_PAGE_SIZE);
        Map<String, Object> searchParams = new HashMap<String, Object>();
        searchParams.put("exchangeBatchId", exchangeBatchId);
        searchParams.put("ptableName", ptableName);
        searchParams.put("beginRow", beginrow);
        searchParams.put("pageSize", CouponCardConstants.EXPORT_PAGE_SIZE);
        List<CardExchangeRecord> list = cardExchangeRecordDao.searchByExport(searchParams);
        return list;
    }
    
    /**
     * Fetches one export page of records activated by a given rule, using the same offset
     * arithmetic as the unfiltered record page.
     */
    private List<CardExchangeRecord> searchExchangeByBatchRuleExport(Long exchangeBatchId, Long exchangeBatchAddid, String ptableName,int currentPage)
    {
        String beginrow = String.valueOf((currentPage - 1) * CouponCardConstants.EXPORT_PAGE_SIZE);
        Map<String, Object> searchParams = new HashMap<String, Object>();
        searchParams.put("exchangeBatchAddid", exchangeBatchAddid);
        searchParams.put("exchangeBatchId", exchangeBatchId);
        searchParams.put("ptableName", ptableName);
        searchParams.put("beginRow", beginrow);
        searchParams.put("pageSize", CouponCardConstants.EXPORT_PAGE_SIZE);
        List<CardExchangeRecord> list = cardExchangeRecordDao.searchByRuleExport(searchParams);
        return list;
    }
    
    // fetches one export page of batches by row offset
    private List<CardExchangeBatch> searchExchangeBatchByPage(int currentPage)
    {
        String beginrow = String.valueOf((currentPage - 1) * CouponCardConstants.EXPORT_PAGE_SIZE);
        Map<String, Object> searchParams = new HashMap<String, Object>();
        searchParams.put("beginRow", beginrow);
        searchParams.put("pageSize", CouponCardConstants.EXPORT_PAGE_SIZE);
        List<CardExchangeBatch> list = cardExchangeBatchDao.searchByPageExport(searchParams);
        return list;
    }
	
}
