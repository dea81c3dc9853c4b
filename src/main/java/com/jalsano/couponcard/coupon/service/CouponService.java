/*
 * Manages coupon codes for a batch whose codes live in a partition table named on the batch
 * record. Generation reads the batch's rule or an add-on batch, refuses if codes already exist for
 * it, builds codes in memory and inserts them in chunks, then marks the batch active and stores
 * the table name. Later operations read that table name back from the batch and pass it as
 * ptableName in every record query. So a batch must be generated before it can be frozen,
 * activated, counted, searched or exported. Status changes update the records, then the batch,
 * then its add-on batches, and the class-level @Transactional runs each public method in one
 * Spring transaction.
 */
package com.jalsano.couponcard.coupon.service;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponBatchAddMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponBatchMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleMapper;
import com.jalsano.couponcard.coupon.domain.CouponBatch;
import com.jalsano.couponcard.coupon.domain.CouponBatchAdd;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.partitiontable.service.SchemaService;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.mybatis.PageParameter;
import core.utils.ComUtil;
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
import org.springframework.transaction.annotation.Transactional;

/**
 * 卡券业务类
 * 
 */
@Service
@Transactional
public class CouponService{
	private static Logger logger = LoggerFactory.getLogger(CouponService.class);
	/**
	 * Every record query takes the target partition table as ptableName in its parameter map,
	 * because a batch's codes sit in the table stored on its CouponBatch.
	 */
	@Autowired
	private CouponRecordMapper couponRecordDao;
	@Autowired
	private CouponRuleMapper couponRuleDao;
	/**
	 * Used only to pick the newest partition table when a batch is generated for the first time.
	 */
	@Autowired
	private SchemaService schemaService;
	@Autowired
	private CouponBatchMapper couponBatchDao;
	@Autowired
	private CouponBatchAddMapper couponBatchAddDao;
	
	
	/**
	 * 根据批次ID批量更新卡券
	 */
	@SuppressWarnings("unchecked")
	public Results modifyCouponValidity(Long couponBatchId, Integer delayedDays) {
		// The batch supplies the partition table. A missing batch or an empty table name means
		// codes were never generated, and the method returns COUPONCARD_BATCH_ERROR before
		// anything is written.
		CouponBatch couponBatch = this.couponBatchDao.findById(couponBatchId);
		if(couponBatch == null || couponBatch.getCouponRecordTable() == null || "".equals(couponBatch.getCouponRecordTable())){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		//更新分表
		String ptableName = couponBatch.getCouponRecordTable();
		Map params = new HashMap();
		CouponRule cr = this.couponRuleDao.findByBatchId(couponBatchId);
		Date effectiveEndDate = cr.getEffectiveEndDate();
		// The new end date is computed from the rule's current end date and delayedDays by
		// ComUtil.Date2Days. The same value is written to both the records and the rule, so the
		// two stay equal.
		Date finalEffectiveEndDate = ComUtil.Date2Days(effectiveEndDate, delayedDays);
		//更新券码结束时间
		params.put("ptableName", ptableName);
		params.put("couponBatchId", couponBatchId);
		params.put("effectiveEndDate", finalEffectiveEndDate);
		params.put("status", CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value()); //增加卡券修改后卡券状态注销，不可用
		this.couponRecordDao.modifyCuponValidity(params);
		//更新规则结束时间
		Map ruleParams = new HashMap();
		// The rule is updated by its own id, found through the batch. Add-on batches generated
		// later copy their end date from this rule, so they pick up the extended date.
		ruleParams.put("id", cr.getId());
		ruleParams.put("effectiveEndDate", finalEffectiveEndDate);
		this.couponRuleDao.modifyCuponValidity(ruleParams);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
	/**
	 * 批量修改券码状态未冻结
	 * @param couponBatchId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Results batchCouponInvalid(Long couponBatchId) {
		// Same guard as modifyCouponValidity: without a recorded partition table nothing is
		// frozen.
		CouponBatch couponBatch = this.couponBatchDao.findById(couponBatchId);
		if(couponBatch == null || couponBatch.getCouponRecordTable() == null || "".equals(couponBatch.getCouponRecordTable())){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName = couponBatch.getCouponRecordTable();
		Map params = new HashMap();
		params.put("ptableName",ptableName);
		params.put("couponBatchId", couponBatchId);
		params.put("status", CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value());
		// Both where-status parameters carry ACTIVATE; the record update receives them as the
		// statuses to match before writing FROZEN.
		params.put("whereStatus1",CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
		params.put("whereStatus2", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
		//将当前批次的可分配券码冻结
		this.couponRecordDao.batchCouponInvalid(params);
		// The batch and its add-on batches are set to FROZEN after the records, so all three
		// levels end the transaction in the same state.
		Map batchParams = new HashMap();
		batchParams.put("id",couponBatchId);
		batchParams.put("batchStatus", CouponCardConstants.BATCH_STATUS.FROZEN.value());
		//将当前批次修改成冻结
		this.couponBatchDao.batchCouponInvalid(batchParams);
		//将当前批次下的追加批次冻结
		Map batchAddParams = new HashMap();
		batchAddParams.put("couponBatchId", couponBatchId);
		batchAddParams.put("batchStatus", CouponCardConstants.BATCH_STATUS.FROZEN.value());
		this.couponBatchAddDao.batchCouponInvalid(batchAddParams);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}	
	/**
	 * 批量修改券码状态未激活
	 * @param couponBatchId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Results batchCouponActivate(Long couponBatchId) {
		// Same guard as the other status methods: a batch without a partition table cannot be
		// activated.
		CouponBatch couponBatch = this.couponBatchDao.findById(couponBatchId);
		if(couponBatch == null || couponBatch.getCouponRecordTable() == null || "".equals(couponBatch.getCouponRecordTable())){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName = couponBatch.getCouponRecordTable();
		Map params = new HashMap();
		params.put("ptableName", ptableName);
		params.put("couponBatchId", couponBatchId);
		params.put("status", CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
		// Only whereStatus1 is supplied here, carrying FROZEN. This mirrors batchCouponInvalid,
		// which matches ACTIVATE codes.
		params.put("whereStatus1", CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value());
		this.couponRecordDao.batchCouponActivate(params);
		// The batch mappers' batchCouponInvalid statements are reused here with ACTIVATE as
		// batchStatus, for both the batch and its add-on batches.
		Map batchParams = new HashMap();
		batchParams.put("id",couponBatchId);
		batchParams.put("batchStatus", CouponCardConstants.BATCH_STATUS.ACTIVATE.value());
		//将当前批次修改成激活
		this.couponBatchDao.batchCouponInvalid(batchParams);
		//将当前批次下的追加批次激活
		Map batchAddParams = new HashMap();
		batchAddParams.put("couponBatchId", couponBatchId);
		batchAddParams.put("batchStatus", CouponCardConstants.BATCH_STATUS.ACTIVATE.value());
		this.couponBatchAddDao.batchCouponInvalid(batchAddParams);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}	
	
	/**
	 * 查询当前批次券码使用情况
	 * @param couponBatchId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Results couponCount(Long couponBatchId) {
		// A batch without a recorded partition table has no codes to count and returns
		// COUPONCARD_BATCH_ERROR.
		CouponBatch couponBatch = this.couponBatchDao.findById(couponBatchId);
		if(couponBatch == null || couponBatch.getCouponRecordTable() == null || "".equals(couponBatch.getCouponRecordTable())){
			return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName = couponBatch.getCouponRecordTable();
		Map params = new HashMap();
		params.put("ptableName",ptableName);
		params.put("couponBatchId", couponBatchId);
		// The map returned by couponCount is passed unchanged as the result data.
		Map rmap = couponRecordDao.couponCount(params);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	
	/**
	 * 根据规则批次生成指定的卡券数量
	 */
	@SuppressWarnings("unchecked")
	public Results produceCouponByBatchCount(Long couponBatchId) {
		//检查卡券规则的数量是否大于等于1
		CouponRule cr = this.couponRuleDao.findByBatchId(couponBatchId);
		// A missing rule or a produceCount below 1 stops generation with PRODUCE_COUNT_ERROR.
		if(cr == null || cr.getProduceCount() < 1){
			return new Results(CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}else{
			//在分区表中查询是否该批次券码已经生成
			String ptableName = this.schemaService.getPartitionTable(CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value());
			// The last two characters of the current table name become tbIndex, which is handed to
			// the code generator. For example, a table name ending in "07" gives "07".
			String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
			//已生成过的批次在其券码所在分表中查询(最新分表可能已换)
			CouponBatch producedBatch = couponBatchDao.findById(couponBatchId);
			Map params = new HashMap();
			// The duplicate check looks in the table already recorded on the batch, if there is
			// one, because the newest partition table may have changed since. Otherwise it checks
			// the current table.
			params.put("ptableName", (producedBatch == null || producedBatch.getCouponRecordTable() == null || "".equals(producedBatch.getCouponRecordTable())) ? ptableName : producedBatch.getCouponRecordTable());
			// APP_BATCH_ID in the batchId slot selects codes of the original batch; add-on batches
			// use their own id in this slot.
			params.put("batchId", CouponCardConstants.APP_BATCH_ID);
			params.put("couponBatchId", couponBatchId);
			Float count = couponRecordDao.CountByBatchId(params);
			if(count != null && count > 0){
				return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.value(),CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.desc());
			}
			//提交本次券码生成任务到数据库
			int produceCount = cr.getProduceCount();
			// New codes always go into the current partition table. That table is then stored on
			// the batch with ACTIVATE status, so every later operation finds the codes there.
			produceCoupon(produceCount, couponBatchId, CouponCardConstants.APP_BATCH_ID,tbIndex,ptableName,cr);
			CouponBatch couponBatch = new CouponBatch();
			couponBatch.setId(couponBatchId);
			couponBatch.setCouponRecordTable(ptableName);
			couponBatch.setBatchStatus(CouponCardConstants.BATCH_STATUS.ACTIVATE.value());
			couponBatchDao.update(couponBatch);
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}

	/**
	 * 追加券码批次，根据批次量生成指定的卡券数量
	 */
	@SuppressWarnings("unchecked")
	public Results produceAddCouponByBatchCount(Long addCouponBatchId) {
		//检查卡券追加规则的数量是否大于等于1
		CouponBatchAdd cba = couponBatchAddDao.findById(addCouponBatchId);
		// A missing add-on batch, or an add count (a Long) below 1, returns PRODUCE_COUNT_ERROR.
		if(cba == null || cba.getAddCount() < 1L){
			return new Results(CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}else{
			//在分区表中查询是否该批次券码已经生成
			CouponBatch couponBatch = couponBatchDao.findById(cba.getCouponBatchId());
			// Add-on codes are written to the parent batch's table, not the newest one. This keeps
			// all of one batch's codes in a single table, and tbIndex is taken from that same
			// table.
			String ptableName = couponBatch.getCouponRecordTable();
			String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
			Map params = new HashMap();
			params.put("ptableName", ptableName);
			// The duplicate check is keyed by the add-on batch id, so each add-on batch can be
			// generated only once.
			params.put("batchId", cba.getId());
			params.put("couponBatchId", cba.getCouponBatchId());
			Float count = couponRecordDao.CountByBatchId(params);
			if(count != null && count > 0){
				return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.value(),CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.desc());
			}
			//提交本次券码生成任务到数据库
			CouponRule cr = couponRuleDao.findByBatchId(cba.getCouponBatchId());
			// Records carry the parent batch id plus the add-on id, and take their dates and value
			// from the parent's rule.
			produceCoupon(cba.getAddCount().intValue(), cba.getCouponBatchId(), cba.getId(),tbIndex,ptableName,cr);
			cba.setBatchStatus(CouponCardConstants.BATCH_STATUS.ACTIVATE.value());
			couponBatchAddDao.update(cba);
			//重新设置卡券规则的总生存数量
			Map upparams = new HashMap();
			// The rule's total is read back and increased by the add count. For example, 1000
			// existing plus an add count of 200 stores 1200.
			Integer produceCount = this.couponRuleDao.findProduceCount(cba.getCouponBatchId());
			int produceCountAll = produceCount+cba.getAddCount().intValue();
			upparams.put("produceCount", produceCountAll);
			upparams.put("couponBatchId", cba.getCouponBatchId());
			this.couponRuleDao.updateProduceCount(upparams);
		}
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}

	
	/**
	 * Builds produceCount records, each with a random code, a six-character encryption value,
	 * ACTIVATE status and the rule's dates, value, tenant and channel. The records are inserted
	 * into ptableName through saveBatch. addCouponBatchId is APP_BATCH_ID for an original batch or
	 * the add-on batch's id.
	 */
	private void produceCoupon(int produceCount,Long couponBatchId, Long addCouponBatchId, String tbIndex,String ptableName,CouponRule cr){
		List<CouponRecord> list = new ArrayList<CouponRecord>();
		CouponRecord cp = null;
		for(int i=0;i<produceCount;i++){
			cp = new CouponRecord();
			cp.setCouponBatchId(couponBatchId);
			cp.setCouponBatchAddid(addCouponBatchId);
			// The code comes from produceSixteenBitRandomCode, given the COUPON rule type and
			// tbIndex.
			cp.setCouponCode(CouponCardTools.produceSixteenBitRandomCode(CouponCardConstants.COUPON_CARD_RULE.COUPON.value(),tbIndex));
			cp.setCreateTime(new Date());
			cp.setEncryption(CouponCardTools.produceSixBitRandomCode());
			cp.setStatus(CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());
			cp.setEffectiveEndDate(cr.getEffectiveEndDate());
			cp.setEffectiveStartDate(cr.getEffectiveStartDate());
			cp.setCouponValue(cr.getCouponValue());
			// The verify value starts equal to the coupon value.
			cp.setCouponVerifyValue(cr.getCouponValue());
			cp.setTenantId(cr.getTenantId());
			// The rule's channelId is converted with Long.valueOf; a null channel stays null.
			cp.setChannelId((cr.getChannelId() != null)?Long.valueOf(cr.getChannelId()):null);
			list.add(cp);
			//超过500条写入一次
			if(list.size() > 500){
				Map map = new HashMap();
				map.put("ptableName", ptableName);
				map.put("list", list);
				try {
					this.couponRecordDao.saveBatch(map);
					list.clear();
				} catch (Exception e) {
					// A failed insert discards the chunk and calls this method again for the same
					// number of records, which builds fresh codes. The loop then carries on with
					// an empty list.
					e.printStackTrace();
					logger.error(e+"");
					int count = list.size();
					list.clear();
					produceCoupon(count,couponBatchId,addCouponBatchId, tbIndex, ptableName,cr);
				}
			}
		}
		//处理剩余的数据
		if(list.size() > 0){
			// Writes whatever is left below the threshold. An exception here is handled the same
			// way, by regenerating that many records.
			Map map = new HashMap();
			map.put("ptableName", ptableName);
			map.put("list", list);
			try {
				this.couponRecordDao.saveBatch(map);
				list.clear();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e+"");
				int count = list.size();
				list.clear();
				produceCoupon(count,couponBatchId,addCouponBatchId, tbIndex, ptableName,cr);
			}
		}
	}
	
	/**
	 * 分页检索卡券数据
	 * @param searchParams
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Results searchByPage(Map<String,Object> searchParams,int pageNumber,int pageSize){
		// The PageParameter is put into the parameters so the paged query can fill in its totals,
		// which are read back after searchByPage.
		PageParameter page = new PageParameter();
		page.setCurrentPage(pageNumber);
		page.setPageSize(pageSize);
		searchParams.put("page", page);
		// couponBatchId must be present in searchParams as a String; it is parsed to find the
		// batch and its partition table.
		String couponBatchId = (String) searchParams.get("couponBatchId");
		CouponBatch couponBatch = couponBatchDao.findById(Long.valueOf(couponBatchId));
		searchParams.put("ptableName", couponBatch.getCouponRecordTable());
		List<CouponRecord> list = couponRecordDao.searchByPage(searchParams);
		Map map = new HashMap();
		map.put("totalPage", page.getTotalPage());
		map.put("totalCount", page.getTotalCount());
		map.put("pageSize", page.getPageSize());
		map.put("currentPage", page.getCurrentPage());
		map.put("list", list);
		logger.debug(new JacksonUtil().getJson(page));
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
	}
	
	/**
	 * 导出某个规则批次下的卡券
	 * @param couponBatchId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Results exportBatchCoupon(Long couponBatchId) {
		// The first page uses searchByPage, whose PageParameter yields totalPage. The remaining
		// pages use searchCouponByPage with explicit row offsets.
		Map<String,Object> searchParams = new HashMap<String,Object>();
		PageParameter page = new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		searchParams.put("couponBatchId", couponBatchId);
		// Filtering on APP_BATCH_ID limits the export to codes of the original batch, leaving out
		// add-on batches.
		searchParams.put("couponBatchAddid", CouponCardConstants.APP_BATCH_ID);
		CouponBatch couponBatch = couponBatchDao.findById(couponBatchId);
		searchParams.put("ptableName", couponBatch.getCouponRecordTable());
		List<CouponRecord> list = this.couponRecordDao.searchByPage(searchParams);
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		//导出到文件中
		String fileName = CouponCardTools.produceFileName(); 
		String filePath = DownLoadPath.getFileDownPath()+fileName;
		try {
			// An empty first page writes nothing. Each later page is passed to the same filePath
			// in turn.
			if(list != null && list.size() > 0){
				CouponCardTools.couponWriteToFile(filePath, list);
			}
			for(int i = currentPage+1; i <= totalPage; i++) {
				list = searchCouponByPage(couponBatchId,CouponCardConstants.APP_BATCH_ID,couponBatch.getCouponRecordTable(),i);
				CouponCardTools.couponWriteToFile(filePath, list);
			}
		} catch (Exception e) {
			// Any failure while writing returns EXPORT_FILE_ERROR without a file path.
			e.printStackTrace();
			logger.error(e+"");
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		Map map = new HashMap();
		map.put("filePath", filePath);
		// The download URL is only logged; the result carries the local file path.
		logger.info(DownLoadPath.getFileDownURL()+fileName);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
	}
	
	
	/**
	 * Exports the codes of one add-on batch. The couponBatchId parameter here is the add-on batch
	 * id and is used as the couponBatchAddid filter, while the parent batch supplies the partition
	 * table.
	 */
	@SuppressWarnings("unchecked")
	public Results exportAddBatchCoupon(Long couponBatchId) {
		Map<String,Object> searchParams = new HashMap<String,Object>();
		PageParameter page = new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		searchParams.put("couponBatchAddid", couponBatchId);
		CouponBatchAdd cba = couponBatchAddDao.findById(couponBatchId);
		CouponBatch couponBatch = couponBatchDao.findById(cba.getCouponBatchId());
		searchParams.put("ptableName", couponBatch.getCouponRecordTable());
		List<CouponRecord> list = this.couponRecordDao.searchByPage(searchParams);
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		//导出到文件中
		String fileName = CouponCardTools.produceFileName(); 
		String filePath = DownLoadPath.getFileDownPath()+fileName;
		try {
			if(list != null && list.size() > 0){
				CouponCardTools.couponWriteToFile(filePath, list);
			}
			for(int i = currentPage+1; i <= totalPage; i++) {
				// Later pages filter by both the parent batch id and the add-on id, while the
				// first page filters by the add-on id only.
				list = searchCouponByPage(couponBatch.getId(),couponBatchId,couponBatch.getCouponRecordTable(),i);
				CouponCardTools.couponWriteToFile(filePath, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e+"");
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(),CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		Map map = new HashMap();
		map.put("filePath", filePath);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(),CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
	}
	
	/**
	 * 根据当前页从数据库搜索数据
	 * @param couponBatchId
	 * @param couponBatchAddId
	 * @param ptableName
	 * @param currentPage
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<CouponRecord> searchCouponByPage(Long couponBatchId,Long couponBatchAddId,String ptableName,int currentPage){
		// beginRow is the zero-based offset (currentPage - 1) * EXPORT_PAGE_SIZE, passed as a
		// String. If the page size were 5000, page 3 would start at row 10000.
		String beginrow = String.valueOf(((currentPage - 1) * CouponCardConstants.EXPORT_PAGE_SIZE)); 
		Map<String,Object> searchParams = new HashMap<String,Object>();
		searchParams.put("couponBatchId", couponBatchId);
		searchParams.put("couponBatchAddid", couponBatchAddId);
		searchParams.put("ptableName", ptableName);
		searchParams.put("beginRow", beginrow);
		searchParams.put("pageSize", CouponCardConstants.EXPORT_PAGE_SIZE);
		// searchByExport receives beginRow and pageSize directly rather than a PageParameter.
		List<CouponRecord> list = couponRecordDao.searchByExport(searchParams);
		return list;
	}
	
}
