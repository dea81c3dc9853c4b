/*
 * Generates recharge codes for a batch or for an add-on batch, pages through them, and exports
 * them to a downloadable file. Generation picks a partition table and uses its two-digit suffix as
 * a segment of every code. It stops if codes already exist for the batch, otherwise saves the
 * codes in chunks and then marks the batch activated. Original-batch records carry
 * CouponCardConstants.APP_BATCH_ID as their add-on id, while an add-on batch's records carry its
 * own id and go into the original batch's table. Exports read the first page with the paged query
 * and the rest with explicit row offsets, writing every page to the same file path.
 */
package com.jalsano.couponcard.recharge.service;

import com.jalsano.couponcard.partitiontable.service.SchemaService;
import com.jalsano.couponcard.recharge.dao.mybatis.RechargeBatchAddMapper;
import com.jalsano.couponcard.recharge.dao.mybatis.RechargeBatchMapper;
import com.jalsano.couponcard.recharge.dao.mybatis.RechargeRecordMapper;
import com.jalsano.couponcard.recharge.dao.mybatis.RechargeRuleMapper;
import com.jalsano.couponcard.recharge.domain.RechargeBatch;
import com.jalsano.couponcard.recharge.domain.RechargeBatchAdd;
import com.jalsano.couponcard.recharge.domain.RechargeRecord;
import com.jalsano.couponcard.recharge.domain.RechargeRule;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.mybatis.PageParameter;
import core.utils.DownLoadPath;
import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RechargeService {

	private static Logger logger = LoggerFactory.getLogger(RechargeService.class);
	
	@Autowired
	private RechargeRecordMapper rechargeRecordDao;
	
	@Autowired
	private RechargeRuleMapper rechargeRuleDao;
	
	@Autowired
	private RechargeBatchMapper rechargeBatchDao;
	
	@Autowired
	private SchemaService schemaService;
	
	@Autowired
	private RechargeBatchAddMapper rechargeBatchAddDao;
	
	/**
	 * Generates the codes of an original batch from its rule. Returns PRODUCE_COUNT_ERROR when
	 * there is no rule or it asks for fewer than one code, COUPON_PRODUCED when the batch already
	 * has codes, and NORMAL after generating.
	 */
	public Results produceRechargeByBatchCount(Long rechargeBatchId){
		RechargeRule cr = rechargeRuleDao.findByBatchId(rechargeBatchId);
		
		if(cr == null || cr.getProduceCount() < 1){
			return new Results(CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}
		
		
		//取分表表名末两位作为生成充值码的码段
		String ptableName = schemaService.getPartitionTable(CouponCardConstants.TABLE_PREFIX.RECHARGE_RECORD_.value());
		// getPartitionTable may have just created a new table. For a name ending in "_05", tbIndex
		// is "05".
		String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
		
		//已生成过的批次在其充值码所在分表中查询(最新分表可能已换)
		RechargeBatch producedBatch = rechargeBatchDao.findById(rechargeBatchId);
		Map params = new HashMap();
		// Falls back to the latest table when the batch row is missing or its recorded table name
		// is null or empty.
		params.put("ptableName", (producedBatch == null || producedBatch.getRechargeRecordTable() == null || "".equals(producedBatch.getRechargeRecordTable())) ? ptableName : producedBatch.getRechargeRecordTable());
		// batchId carries the add-on id; APP_BATCH_ID is the value produceRecharge below stores
		// for original-batch records.
		params.put("batchId", CouponCardConstants.APP_BATCH_ID);
		params.put("rechargeBatchId", rechargeBatchId);
		
		Float count = rechargeRecordDao.CountByBatchId(params);
		// Any existing record means a second call returns COUPON_PRODUCED instead of producing
		// again.
		if(count != null && count > 0){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.value(),
					CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.desc());
		}
		
		int produceCount = cr.getProduceCount();
		
		// The codes go into the latest table, and the batch row is then pointed at that table so
		// later lookups and exports read from it.
		produceRecharge(produceCount, rechargeBatchId, CouponCardConstants.APP_BATCH_ID,
				tbIndex, ptableName);
		
		//更新充值批次表信息
		RechargeBatch rechargeBatch = new RechargeBatch();
		rechargeBatch.setId(rechargeBatchId);
		rechargeBatch.setRechargeRecordTable(ptableName);
		rechargeBatch.setBatchStatus(CouponCardConstants.BATCH_STATUS.ACTIVATE.value());
		
		rechargeBatchDao.update(rechargeBatch);
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * Here rechargeBatchId is the id of an add-on batch, not the original batch; the original is
	 * reached through rba.getRechargeBatchId().
	 */
	public Results produceAddRechargeByBatchCount(Long rechargeBatchId){
		RechargeBatchAdd rba = rechargeBatchAddDao.findById(rechargeBatchId);
		
		if(rba == null || rba.getAddCount() < 1){
			return new Results(CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}
		
		RechargeBatch rechargeBatch = rechargeBatchDao.findById(rba.getRechargeBatchId());
		// Add-on codes go into the original batch's table, so that batch must already have been
		// produced and have a table name recorded.
		String ptableName = rechargeBatch.getRechargeRecordTable();
		
		//取分表表名末两位作为生成充值码的码段
		String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
		
		Map params = new HashMap();
		params.put("ptableName", ptableName);
		// Counts records of this original batch that carry this add-on id, so a given add-on is
		// generated only once.
		params.put("batchId", rechargeBatchId);
		params.put("rechargeBatchId", rba.getRechargeBatchId());
		
		Float count = rechargeRecordDao.CountByBatchId(params);
		if(count != null && count > 0){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.value(),
					CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.desc());
		}
				
		produceRecharge(rba.getAddCount().intValue(), rba.getRechargeBatchId(), rechargeBatchId,
				tbIndex, ptableName);
		
		//更新充值码批次表信息
		rba.setBatchStatus(CouponCardConstants.BATCH_STATUS.ACTIVATE.value());
		
		rechargeBatchAddDao.update(rba);
		//更新规则表（原批次）已充值码数量
		Map upparams = new HashMap();
		
		// Adds the add-on count to the rule's stored total after the codes are saved: a rule of
		// 1000 plus an add-on of 200 is stored as 1200.
		Integer produceCount = rechargeRuleDao.findProduceCount(rba.getRechargeBatchId());
		
		int produceCountAll = produceCount + rba.getAddCount().intValue();
		
		upparams.put("produceCount", produceCountAll);
		upparams.put("batchId", rba.getRechargeBatchId());
		rechargeRuleDao.updateProduceCount(upparams);
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
		
	/**
	 * Builds produceCount records and inserts them into ptableName. Each record is tagged with the
	 * batch and add-on ids and gets a code made from the RECHARGE rule value and tbIndex, a
	 * separate code from produceSixBitRandomCode stored as its encryption, the current time and
	 * ACTIVATE status.
	 */
	private void produceRecharge(int produceCount, Long rechargeBatchId,
			Long rechargeBatchAddid, String tbIndex, String ptableName){
		
		List<RechargeRecord> list = new ArrayList();
		
		RechargeRecord ep = null;
		for (int i = 0; i < produceCount; i++) {
			ep = new RechargeRecord();
			
			ep.setRechargeBatchId(rechargeBatchId);			
			
			ep.setRechargeBatchAddid(rechargeBatchAddid);
			
			ep.setRechargeCode(CouponCardTools.produceSixteenBitRandomCode(
					CouponCardConstants.COUPON_CARD_RULE.RECHARGE.value(), tbIndex));
			ep.setCreateTime(new Date());
			
			ep.setEncryption(CouponCardTools.produceSixBitRandomCode());
			ep.setStatus(CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
			
			list.add(ep);
			
			// Flushes whenever the buffer passes 500, that is at 501 records. For 1200 codes,
			// saves happen at 501 and 1002, and the remaining 198 are saved after the loop.
			if(list.size() > 500){
				Map map = new HashMap();
				map.put("ptableName", ptableName);
				
				map.put("list", list);	
				try {
					rechargeRecordDao.saveBatch(map);
					list.clear();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e + "");
					//保存失败时清空本批数据，按相同数量重新生成并保存
					int count = list.size();
					list.clear();
					produceRecharge(count, rechargeBatchId, rechargeBatchAddid, tbIndex, ptableName);
					
				}
			}
		}
		
		// Saves the remainder left after the last full chunk; a produceCount of 0 leaves the list
		// empty and saves nothing.
		if(list.size() > 0){
			Map map = new HashMap();
			map.put("ptableName", ptableName);
			
			map.put("list", list);	
			try {
				rechargeRecordDao.saveBatch(map);
				list.clear();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e + "");
				//保存失败时清空本批数据，按相同数量重新生成并保存
				int count = list.size();
				list.clear();
				produceRecharge(count, rechargeBatchId, rechargeBatchAddid, tbIndex, ptableName);
			}
		}	
	}
	
	/**
     * 分页查询充值码
     */
    public Results searchByPage(Map<String, Object> searchParams,
    		int pageNumber,  int pageSize) {
    	// The PageParameter goes into the query parameters, and its totals are read back only
    	// after searchByPage has run, so the query must come first.
    	PageParameter page = new PageParameter();
    	page.setCurrentPage(pageNumber);
    	page.setPageSize(pageSize);
    	
    	searchParams.put("page", page);
    	
    	// Must be a String: a missing value makes Long.valueOf throw NumberFormatException, and
    	// another type causes a ClassCastException.
    	String rechargeBatchId = (String)searchParams.get("rechargeBatchId");
    	
    	RechargeBatch rechargeBatch = rechargeBatchDao.findById(Long.valueOf(rechargeBatchId));
    	// Queries the partition table where this batch's codes were saved.
    	searchParams.put("ptableName", rechargeBatch.getRechargeRecordTable());
 
    	List<RechargeRecord> list = rechargeRecordDao.searchByPage(searchParams);
    	Map map = new HashMap();
    	map.put("totalPage", page.getTotalPage());
    	map.put("totalCount", page.getTotalCount());
    	map.put("pageSize", page.getPageSize());
    	map.put("currentPage", page.getCurrentPage());
    	map.put("list", list);
    	
    	logger.debug(new JacksonUtil().getJson(page));
    	
    	return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
    			CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
    }
	
    /**
     * Exports only the original batch's codes (add-on id APP_BATCH_ID) and returns the download
     * URL. Returns EXPORT_FILE_ERROR if a write or a later page query throws.
     */
    public Results exportBatchRecharge(Long rechargeBatchId){
    	Map<String, Object> searchParams = new HashMap<String, Object>();
    	PageParameter page = new PageParameter();
    	page.setCurrentPage(1);
    	page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
    	
    	searchParams.put("page", page);
    	
    	searchParams.put("rechargeBatchId", rechargeBatchId);
    	searchParams.put("rechargeBatchAddid", CouponCardConstants.APP_BATCH_ID);
    	
    	RechargeBatch rechargeBatch = rechargeBatchDao.findById(rechargeBatchId);
    	
    	searchParams.put("ptableName", rechargeBatch.getRechargeRecordTable());
    	
    	// Page 1 comes from the paged query; totalPage is read from the same PageParameter
    	// afterwards.
    	List<RechargeRecord> list = rechargeRecordDao.searchByPage(searchParams);
    	
    	int totalPage = page.getTotalPage();
    	int currentPage = page.getCurrentPage();
    	
    	String fileName = CouponCardTools.produceFileName();
    	String filePath = DownLoadPath.getFileDownPath() + fileName;
    	
    	try {
    		// An empty first page writes nothing, and the URL is still returned when no page had
    		// records.
    		if(list != null && list.size() > 0){
    			CouponCardTools.rechargeWriteToFile(filePath, list);
    		}  		
		
    		// Pages 2 to totalPage use offset queries; with totalPage 3 this fetches pages 2 and
    		// 3.
    		for (int i = currentPage + 1; i <= totalPage; i++) {
    			list = searchRechargeByPage(rechargeBatchId, CouponCardConstants.APP_BATCH_ID, 
    					rechargeBatch.getRechargeRecordTable(),i);
    			
    			CouponCardTools.rechargeWriteToFile(filePath, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e + "");
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		
		Map map = new HashMap();
		map.put("filePath", DownLoadPath.getFileDownURL() + fileName);
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
    }
    
    /**
     * Here rechargeBatchId is an add-on batch id; the file holds that add-on's codes, read from
     * the original batch's table.
     */
    public Results exportAddBatchRecharge(Long rechargeBatchId){
    	Map<String, Object> searchParams = new HashMap<String, Object>();
    	PageParameter page = new PageParameter();
    	page.setCurrentPage(1);
    	page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
    	
    	searchParams.put("page", page);
    	
    	// Page 1 is filtered by add-on id alone, while later pages also filter by the original
    	// batch id.
    	searchParams.put("rechargeBatchAddid", rechargeBatchId);
    	
    	RechargeBatchAdd rba = rechargeBatchAddDao.findById(rechargeBatchId);
    	
    	RechargeBatch rechargeBatch = rechargeBatchDao.findById(rba.getRechargeBatchId());
    	
    	searchParams.put("ptableName", rechargeBatch.getRechargeRecordTable());
    	
    	List<RechargeRecord> list = rechargeRecordDao.searchByPage(searchParams);
    	
    	int totalPage = page.getTotalPage();
    	int currentPage = page.getCurrentPage();
    	
    	String fileName = CouponCardTools.produceFileName();
    	String filePath = DownLoadPath.getFileDownPath() + fileName;
    	
    	try {
    		if(list != null && list.size() > 0){
    			CouponCardTools.rechargeWriteToFile(filePath, list);
    		}  		
		
    		for (int i = currentPage + 1; i <= totalPage; i++) {
    			list = searchRechargeByPage(rba.getRechargeBatchId(), rechargeBatchId, 
    					rechargeBatch.getRechargeRecordTable(),i);
    			
    			CouponCardTools.rechargeWriteToFile(filePath, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e + "");
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(),
					CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		
		Map map = new HashMap();
		map.put("filePath", DownLoadPath.getFileDownURL() + fileName);
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),
				CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
    }
    
    
    /**
     * Fetches one export page by explicit offset: beginRow = (currentPage - 1) * EXPORT_PAGE_SIZE,
     * passed as a String. If EXPORT_PAGE_SIZE were 1000, page 3 would start at "2000".
     */
    private List<RechargeRecord> searchRechargeByPage(Long rechargeBatchId, Long rechargeBatchAddid,
    		String ptableName, int currentPage){
    	String beginrow = String.valueOf((currentPage-1)*CouponCardConstants.EXPORT_PAGE_SIZE);
    	
    	Map<String, Object> searchParams = new HashMap<String, Object>();
    	searchParams.put("rechargeBatchId", rechargeBatchId);
    	searchParams.put("rechargeBatchAddid", rechargeBatchAddid);
    	searchParams.put("ptableName", ptableName);
    	searchParams.put("beginRow", beginrow);
    	searchParams.put("pageSize", CouponCardConstants.EXPORT_PAGE_SIZE);
    	
    	List<RechargeRecord> list = rechargeRecordDao.searchByExport(searchParams);
    	return list;
    	
    }
}
