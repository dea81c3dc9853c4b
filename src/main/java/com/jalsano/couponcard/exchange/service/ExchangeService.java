/*
 * Manages batches of exchange codes that live in partitioned record tables. It can produce the
 * codes for a batch or for a supplement batch, freeze or reactivate them, extend their validity,
 * page through them, export them to a file and count them. Each operation gets the record table
 * name from the batch row and passes it as "ptableName" in a parameter Map, together with filter
 * and value keys, to the MyBatis mappers. Production stores that table name on the batch. Until it
 * has, the status, validity and count methods return COUPONCARD_BATCH_ERROR, and supplement
 * production has no table to write into.
 */
package com.jalsano.couponcard.exchange.service;

import static com.jalsano.couponcard.utils.CouponCardConstants.*;

import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchAddMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeBatch;
import com.jalsano.couponcard.exchange.domain.ExchangeBatchAdd;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.partitiontable.service.SchemaService;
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

@Service
public class ExchangeService {
	
	private static Logger logger = LoggerFactory.getLogger(ExchangeService.class);
	
	@Autowired
	private ExchangeRecordMapper exchangeRecordDao;
	
	@Autowired
	private ExchangeRuleMapper exchangeRuleDao;
	
	@Autowired
	private SchemaService schemaService;
	
	@Autowired
	private ExchangeBatchMapper exchangeBatchDao;
	
	@Autowired
	private ExchangeBatchAddMapper exchangeBatchAddDao;
	
	/**
	 * 根据制定的天数对该批次卡号的批量延期
	 * @param exchangeBatchId
	 * @param delayedDays  -在原有的失效日期上递延几天，负数为减。
	 * @return
	 */
	public Results modifyExchangeValidity(Long exchangeBatchId,Integer delayedDays){
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(exchangeBatchId);
		// Rejects a missing batch or one with no record table name; produceExchangeByBatchCount is
		// the method here that stores that name.
		if(null==exchangeBatch||exchangeBatch.getExchangeRecordTable()==null||"".equals(exchangeBatch.getExchangeRecordTable())){
			return new Results(API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName=exchangeBatch.getExchangeRecordTable();
		//根据批次ID去rule表把批次记录查出来，然后拿批次的失效日期修改
		ExchangeRule cr=exchangeRuleDao.findByBatchId(exchangeBatchId);
		// The shift starts from the rule's end date, not from each record's. The rule is saved
		// with the shifted date below, so a second call builds on the first: end date D with
		// delayedDays 5 becomes D+5, and another call with 5 gives D+10.
		Date effectiveEndDate=cr.getEffectiveEndDate();
		//加上递延天数
		Date finalEffectiveEndDate=ComUtil.Date2Days(effectiveEndDate, delayedDays);
		Map params=new HashMap();
		params.put("ptableName", ptableName);
		params.put("exchangeBatchId", exchangeBatchId);
		params.put("effectiveEndDate", finalEffectiveEndDate);
		params.put("status", COUPON_CARD_STATUS.CANCEL.value());
		//根据批次ID更新分区表相应批次的记录
		exchangeRecordDao.modifyExchangeValidity(params);
		//更新规则表失效日期
		Map ruleParams=new HashMap();
		// The rule is updated too because produceCoupon copies the rule's end date into new
		// records, so later supplement codes get the extended date.
		ruleParams.put("id", cr.getId());
		ruleParams.put("effectiveEndDate", finalEffectiveEndDate);
		exchangeRuleDao.modifyExchangeValidity(ruleParams);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
	 * 根据提交的批次ID，去处理该批次的优惠码，修改该批号状态无效。
	 * @param exchangeBatchId
	 * @return
	 */
	public Results batchExchangeInvalid(Long exchangeBatchId){
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(exchangeBatchId);
		if(null==exchangeBatch||exchangeBatch.getExchangeRecordTable()==null||"".equals(exchangeBatch.getExchangeRecordTable())){
			return new Results(API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName=exchangeBatch.getExchangeRecordTable();
		Map params=new HashMap();
		params.put("ptableName", ptableName);
		params.put("exchangeBatchId", exchangeBatchId);
		// Records are frozen rather than cancelled, which lets batchExchangeActivate restore them
		// later.
		params.put("status", COUPON_CARD_STATUS.FROZEN.value());
		//只允许激活状态的码可以被修改成已失效
		params.put("whereStatus1", COUPON_CARD_STATUS.ACTIVATE.value());
		// whereStatus2 carries the same ACTIVATE value as whereStatus1, so both filter slots name
		// one status.
		params.put("whereStatus2", COUPON_CARD_STATUS.ACTIVATE.value());
		//根据批次ID更新分区表相应批次的记录
		exchangeRecordDao.batchExchangeInvalid(params);
		//更新批次
		Map batchParams=new HashMap();
		batchParams.put("id", exchangeBatchId);
		batchParams.put("batchStatus", BATCH_STATUS.FROZEN.value());
		exchangeBatchDao.batchExchangeInvalid(batchParams);
		//更新增补批次
		Map batchAddParams=new HashMap();
		// Supplement batches are addressed by the parent batch ID, so they take the parent's new
		// status in the same call.
		batchAddParams.put("exchangeBatchId", exchangeBatchId);
		batchAddParams.put("batchStatus", BATCH_STATUS.FROZEN.value());
		exchangeBatchAddDao.batchExchangeInvalid(batchAddParams);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
	 * 批次激活
	 * @param exchangeBatchId
	 * @return
	 */
	public Results batchExchangeActivate(Long exchangeBatchId){
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(exchangeBatchId);
		if(null==exchangeBatch||exchangeBatch.getExchangeRecordTable()==null||"".equals(exchangeBatch.getExchangeRecordTable())){
			return new Results(API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName=exchangeBatch.getExchangeRecordTable();
		Map params=new HashMap();
		params.put("ptableName", ptableName);
		params.put("exchangeBatchId", exchangeBatchId);
		params.put("status", COUPON_CARD_STATUS.ACTIVATE.value());
		//只允许冻结状态的码被重新激活
		params.put("whereStatus1", COUPON_CARD_STATUS.FROZEN.value());
		//根据批次ID更新分区表相应批次的记录
		exchangeRecordDao.batchExchangeActivate(params);
		//更新批次
		Map batchParams=new HashMap();
		batchParams.put("id", exchangeBatchId);
		batchParams.put("batchStatus", BATCH_STATUS.ACTIVATE.value());
		// The batchExchangeInvalid mapper call acts as a plain status update, and the status
		// written comes from batchStatus, here ACTIVATE.
		exchangeBatchDao.batchExchangeInvalid(batchParams);
		
		//更新增补批次
		Map batchAddParams=new HashMap();
		batchAddParams.put("exchangeBatchId", exchangeBatchId);
		batchAddParams.put("batchStatus", BATCH_STATUS.ACTIVATE.value());
		exchangeBatchAddDao.batchExchangeInvalid(batchAddParams);
		
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
	 * 生产优惠码
	 * @param exchangeBatchId
	 * @return
	 */
	public Results produceExchangeByBatchCount(Long exchangeBatchId){
		//根据批次ID去rule表把批次记录查出来
		ExchangeRule cr=exchangeRuleDao.findByBatchId(exchangeBatchId);
		// A missing rule, or a produce count of zero or less, stops before any table lookup or
		// insert.
		if(null==cr||cr.getProduceCount()<1){
			return new Results(API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(),API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}
		
		//根据应用批次取分区表
		String ptableName=schemaService.getPartitionTable(TABLE_PREFIX.EXCHANGE_RECORD_.value());
		//组装16位卡号的时候需要放入明文中的表索引
		String tbIndex=ptableName.substring(ptableName.length()-2, ptableName.length());
		
		
		//判断该批次是否已经生产过了，如果表中已经有该应用批次的记录了则提示  已生产优惠码 
		//已生产过的批次在其卡号所在分区表中查询(最新分区表可能已换)
		ExchangeBatch producedBatch=exchangeBatchDao.findById(exchangeBatchId);
		Map params=new HashMap();
		// The duplicate check searches the table already recorded on the batch, if there is one,
		// because the current partition may have moved on since production. Otherwise it searches
		// the current partition.
		params.put("ptableName", (null==producedBatch||producedBatch.getExchangeRecordTable()==null||"".equals(producedBatch.getExchangeRecordTable())) ? ptableName : producedBatch.getExchangeRecordTable());
		// APP_BATCH_ID is the supplement ID that produceCoupon stamps on main-production records
		// (see the call below), so this count covers main codes only.
		params.put("batchId", APP_BATCH_ID);
		params.put("exchangeBatchId", exchangeBatchId);
		Float count =exchangeRecordDao.CountByBatchId(params);
		// A null count is treated the same as zero, so production goes ahead.
		if(count != null && count>0){
			return new Results(API_RETURN_STATUS.COUPON_PRODUCED.value(),API_RETURN_STATUS.COUPON_PRODUCED.desc());
		}
		//根据生产数量生产保密卡
		int produceCount=cr.getProduceCount();
		produceCoupon(produceCount, exchangeBatchId,APP_BATCH_ID, tbIndex, ptableName, cr);
		
		//更新批次
		ExchangeBatch exchangeBatch=new ExchangeBatch();
		exchangeBatch.setId(exchangeBatchId);
		exchangeBatch.setExchangeRecordTable(ptableName);
		//放开状态，保密卡可以签收
		exchangeBatch.setBatchStatus(BATCH_STATUS.ACTIVATE.value());
		
		exchangeBatchDao.update(exchangeBatch);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}
	
	
	
	/**
	 * 生产增补批次的优惠码
	 * @param exchangeBatchId 增补批次ID
	 * @return
	 */
	public Results produceAddExchangeByBatchCount(Long exchangeBatchId){
		//根据增补批次ID把增补批次记录查出来
		ExchangeBatchAdd eba=exchangeBatchAddDao.findById(exchangeBatchId);
		// A missing supplement row, or an add count of zero or less, is rejected before the parent
		// batch is read.
		if(null==eba||eba.getAddCount()<1){
			return new Results(API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(),API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(eba.getExchangeBatchId());
		// Supplement codes share the parent batch's table and table index, so the parent must
		// already have a record table.
		String ptableName=exchangeBatch.getExchangeRecordTable();
		//组装16位卡号的时候需要放入明文中的表索引
		String tbIndex=ptableName.substring(ptableName.length()-2, ptableName.length());
		
		//判断该批次是否已经生产过了，如果表中已经有该应用批次的记录了则提示  已生产优惠码 
		Map params=new HashMap();
		params.put("ptableName", ptableName);
		// Here batchId is the supplement ID, so the duplicate check counts only this supplement's
		// codes.
		params.put("batchId", exchangeBatchId);
		params.put("exchangeBatchId", eba.getExchangeBatchId());
		Float count =exchangeRecordDao.CountByBatchId(params);
		if(count != null && count>0){
			return new Results(API_RETURN_STATUS.COUPON_PRODUCED.value(),API_RETURN_STATUS.COUPON_PRODUCED.desc());
		}
		
		ExchangeRule cr=exchangeRuleDao.findByBatchId(eba.getExchangeBatchId());
		
		// Records carry the parent batch ID as their business batch and the supplement ID as their
		// supplement batch.
		produceCoupon(eba.getAddCount().intValue(), eba.getExchangeBatchId(),exchangeBatchId, tbIndex, ptableName, cr);
		
		//更新批次
		eba.setBatchStatus(BATCH_STATUS.ACTIVATE.value());
		exchangeBatchAddDao.update(eba);
		
		//更新生产表生产数量
		Map upparams=new HashMap();
		// The current count is re-read from the rule table instead of taken from cr, then
		// increased by the supplement: 1000 plus 200 added stores 1200.
		Integer produceCount=exchangeRuleDao.findProduceCount(eba.getExchangeBatchId());
		int produceCountAll =produceCount+eba.getAddCount().intValue();
		upparams.put("produceCount", produceCountAll);
		upparams.put("batchId", eba.getExchangeBatchId());
		//更新生产表生产数量为生产数量+增补数量
		exchangeRuleDao.updateProduceCount(upparams);
		
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
	 * 根据生产数量生产保密卡
	 * @param produceCount
	 * @param exchangeBatchId
	 * @param addExchangeBatchId
	 * @param tbIndex
	 * @param ptableName
	 * @param cr
	 */
	private void produceCoupon(int produceCount,Long exchangeBatchId,Long addExchangeBatchId,String tbIndex,String ptableName,ExchangeRule cr){
		// Builds records in memory and inserts them in chunks. A chunk is flushed once the list
		// passes 500 entries, that is at 501. For 1200 codes, chunks of 501 are inserted when i is
		// 500 and 1001, and the remaining 198 at the end.
		List<ExchangeRecord> list=new ArrayList<ExchangeRecord>();
		ExchangeRecord ep=null;
		for (int i = 0; i < produceCount; i++) {
			ep=new ExchangeRecord();
			//业务批次
			ep.setExchangeBatchId(exchangeBatchId);
			//增补批次
			ep.setExchangeBatchAddid(addExchangeBatchId);
			//优惠码（明文），含表索引
			ep.setExchangeCode(CouponCardTools.produceSixteenBitRandomCode(COUPON_CARD_RULE.EXCHANGE.value(),tbIndex));
			//生成时间
			ep.setCreateTime(new Date());
			//加密字段
			ep.setEncryption(CouponCardTools.produceSixBitRandomCode());
			//卡状态
			ep.setStatus(COUPON_CARD_STATUS.ACTIVATE.value());
			// Validity dates, price, channel and tenant are copied from the rule, so every code in
			// one call shares them.
			ep.setEffectiveEndDate(cr.getEffectiveEndDate());
			ep.setEffectiveStartDate(cr.getEffectiveStartDate());
			ep.setSalePrice(cr.getSalePrice());
			// A null channel stays null, and any other value is converted to Long.
			ep.setChannelId(cr.getChannelId()!=null ? Long.valueOf(cr.getChannelId()):null);
			ep.setTenantId(cr.getTenantId());
			
			list.add(ep);
			//超过五百条时入库一次
			if (list.size()>500){
				Map map=new HashMap();
				map.put("ptableName", ptableName);
				// 调用插入方法入库
				map.put("list",list);
				try {
					// The list is cleared only after a successful insert. On failure the catch
					// block clears it instead.
					exchangeRecordDao.saveBatch(map);
					list.clear();
				} catch (Exception e) {
					//生成过程中出现问题
					e.printStackTrace();
					logger.error(e+"");
					//入库失败时按未入库的数量重新生成
					int count=list.size();
					list.clear();
					produceCoupon(count, exchangeBatchId, addExchangeBatchId, tbIndex, ptableName, cr);
				}
				
			}
		}
		
		// Flushes the remainder that never reached the threshold, which is between 1 and 500
		// records.
		if(list.size()>0){
			Map map=new HashMap();
			map.put("ptableName", ptableName);
			// 调用插入方法入库
			map.put("list",list);
			try {
				exchangeRecordDao.saveBatch(map);
				list.clear();
			} catch (Exception e) {
				//生成过程中出现问题
				e.printStackTrace();
				logger.error(e+"");
				//入库失败时按未入库的数量重新生成
				int count=list.size();
				list.clear();
				produceCoupon(count, exchangeBatchId, addExchangeBatchId, tbIndex, ptableName, cr);
			}
		}
		
	}
	
	/**
	 * 根据业务批次ID分页查询卡号列表
	 * @param searchParams 查询条件，须包含 exchangeBatchId
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	public Results searchByPage(Map<String, Object> searchParams, int pageNumber, int pageSize) {
		PageParameter page=new PageParameter();
		page.setCurrentPage(pageNumber);
		page.setPageSize(pageSize);
		// The caller's map is changed: the page object and the table name are added to it.
		searchParams.put("page", page);
		// exchangeBatchId must be present in the map as a String. A value of another type fails
		// the cast, and a missing one makes Long.valueOf throw NumberFormatException.
		String exchangeBatchId=(String)searchParams.get("exchangeBatchId");
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(Long.valueOf(exchangeBatchId));
		searchParams.put("ptableName", exchangeBatch.getExchangeRecordTable());
		long startTime =System.currentTimeMillis();//返回的是毫秒
		List<ExchangeRecord> list=exchangeRecordDao.searchByPage(searchParams);
		// Elapsed milliseconds divided by 1000f gives seconds, so 1500 ms logs 1.5.
		logger.info("\r<br>执行耗时 : " + (System.currentTimeMillis() - startTime) / 1000f + " 秒 ");
		Map map=new HashMap();
		// The totals are read back from the same PageParameter after the query, which is where any
		// values set during the query appear.
		map.put("totalPage",page.getTotalPage());
		map.put("totalCount", page.getTotalCount());
		map.put("pageSize", page.getPageSize());
		map.put("currentPage", page.getCurrentPage());
		map.put("list", list);
		logger.debug(new JacksonUtil().getJson(page));
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
	}

	/**
	 * 导出该批次的卡号
	 * @param exchangeBatchId
	 * @return
	 */
	public Results exportBatchExchange(Long exchangeBatchId) {
		//需要查出记录总数，方便执行分页
		Map<String, Object> searchParams=new HashMap<String, Object>();
		PageParameter page=new PageParameter();
		// The first page goes through searchByPage with a PageParameter so that the total page
		// count is known. Later pages use searchExchangeByPage with explicit offsets.
		page.setCurrentPage(1);
		page.setPageSize(EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		searchParams.put("exchangeBatchId", exchangeBatchId);
		// Filtering on APP_BATCH_ID limits the export to main-production codes and leaves
		// supplement codes out.
		searchParams.put("exchangeBatchAddid", APP_BATCH_ID);
		//根据批次ID找到对应的分区表名
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(exchangeBatchId);
		searchParams.put("ptableName", exchangeBatch.getExchangeRecordTable());
		List<ExchangeRecord> list=exchangeRecordDao.searchByPage(searchParams);
		//获取总页数和当前页数
		int totalPage=page.getTotalPage();
		int currentPage=page.getCurrentPage();
		//产生文件名
		String fileName=CouponCardTools.produceFileName();
		//文件路径+文件名称
		String filePath=DownLoadPath.getFileDownPath()+fileName;
		try {
			// Every page is written to the same filePath. An empty first page writes nothing, and
			// the loop below then runs only if totalPage exceeds currentPage.
			if(list !=null && list.size()>0){
				CouponCardTools.exchangeWriteToFile(filePath,list);
			}
			//从当前页数+1开始逐页导出
			for(int i=currentPage+1;i<=totalPage;i++){
				list=searchExchangeByPage(exchangeBatchId,APP_BATCH_ID,exchangeBatch.getExchangeRecordTable(),i);
				CouponCardTools.exchangeWriteToFile(filePath,list);
			}
		} catch (Exception e) {
			// 写文件出现异常
			e.printStackTrace();
			logger.error(e+"");
            // Any exception while querying or writing returns EXPORT_FILE_ERROR instead of the
            // file path.
            return new Results(API_RETURN_STATUS.EXPORT_FILE_ERROR.value(),API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		Map map=new HashMap();
		map.put("filePath", filePath);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
	}
	/**
	 * 导出该增补批次的卡号
	 * @param exchangeBatchId 增补批次ID
	 * @return
	 */
	public Results exportAddBatchExchange(Long exchangeBatchId) {
		//需要查出记录总数，方便执行分页
		Map<String, Object> searchParams=new HashMap<String, Object>();
		PageParameter page=new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		// The first-page filter uses only the supplement ID, while later pages also pass the
		// parent batch ID through searchExchangeByPage.
		searchParams.put("exchangeBatchAddid", exchangeBatchId);
		//根据批次ID找到对应的分区表名
		ExchangeBatchAdd eba=exchangeBatchAddDao.findById(exchangeBatchId);
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(eba.getExchangeBatchId());
		searchParams.put("ptableName", exchangeBatch.getExchangeRecordTable());
		List<ExchangeRecord> list=exchangeRecordDao.searchByPage(searchParams);
		//获取总页数和当前页数
		int totalPage=page.getTotalPage();
		int currentPage=page.getCurrentPage();
		//产生文件名
		String fileName=CouponCardTools.produceFileName();
		//文件路径+文件名称
		String filePath=DownLoadPath.getFileDownPath()+fileName;
		try {
			if(list !=null && list.size()>0){
				CouponCardTools.exchangeWriteToFile(filePath,list);
			}
			//从当前页数+1开始逐页导出
			for(int i=currentPage+1;i<=totalPage;i++){
				// Passes the parent batch ID and the supplement ID, so pages after the first are
				// limited to this supplement's codes within the parent's table.
				list=searchExchangeByPage(exchangeBatch.getId(),exchangeBatchId,exchangeBatch.getExchangeRecordTable(),i);
				CouponCardTools.exchangeWriteToFile(filePath,list);
			}
		} catch (Exception e) {
			// 写文件出现异常
			e.printStackTrace();
			logger.error(e+"");
            return new Results(API_RETURN_STATUS.EXPORT_FILE_ERROR.value(),API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		Map map=new HashMap();
		map.put("filePath", filePath);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),map);
	}
	
	
	/**
	 * 根据业务批次、增补批次、当前页数按起始行查询导出数据
	 * @param exchangeBatchId
	 * @param exchangeBatchAddid
	 * @param ptableName
	 * @param currentPage
	 * @return
	 */
	private List<ExchangeRecord> searchExchangeByPage(Long exchangeBatchId,Long exchangeBatchAddid,String ptableName,int currentPage){
		// The offset of a 1-based page: page 3 with an EXPORT_PAGE_SIZE of 1000 gives "2000". It
		// is passed as a String.
		String beginrow=String.valueOf(((currentPage-1)*EXPORT_PAGE_SIZE));
		Map<String, Object> searchParams=new HashMap<String, Object>();
		searchParams.put("exchangeBatchId", exchangeBatchId);
		searchParams.put("exchangeBatchAddid", exchangeBatchAddid);
		searchParams.put("ptableName", ptableName);
		searchParams.put("beginRow", beginrow);
		searchParams.put("pageSize", EXPORT_PAGE_SIZE);
		List<ExchangeRecord> list= exchangeRecordDao.searchByExport(searchParams);
		return list;
	}
	
	/**
	 * 统计业务批次优惠码数量
	 * @param exchangeBatchId
	 * @return results
	 */
	public Results exchangeCount(Long exchangeBatchId) {
		//根据批次ID把批次记录查出来
		ExchangeBatch exchangeBatch=exchangeBatchDao.findById(exchangeBatchId);
		// Uses the same missing-batch or missing-table rejection as the status methods.
		if(null==exchangeBatch||exchangeBatch.getExchangeRecordTable()==null||"".equals(exchangeBatch.getExchangeRecordTable())){
			return new Results(API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.value(),API_RETURN_STATUS.COUPONCARD_BATCH_ERROR.desc());
		}
		String ptableName=exchangeBatch.getExchangeRecordTable();
		Map params=new HashMap();
		params.put("ptableName", ptableName);
		//查询该业务批次下码的统计数量
		params.put("exchangeBatchId", exchangeBatchId);
		//统计结果对象
		Map rmap=exchangeRecordDao.exchangeCount(params);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	
	
	
}
