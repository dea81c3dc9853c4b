/*
 * Generates, lists and exports membership card records that live in partitioned tables. Producing
 * a batch reads its rule count and picks the current partition through SchemaService. It refuses
 * to run when records already exist for the batch, otherwise inserts random-coded cards in chunks
 * and stores the chosen table on the batch, so later reads go to the same partition. Supplementary
 * batches reuse the parent batch's table and raise the rule's produce count by the added amount.
 * Paging and export look up the batch first to learn which table to query, so a batch must have
 * been produced before it can be listed or exported.
 */
package com.jalsano.couponcard.membership.service;

import com.jalsano.couponcard.membership.dao.mybatis.MembershipBatchAddMapper;
import com.jalsano.couponcard.membership.dao.mybatis.MembershipBatchMapper;
import com.jalsano.couponcard.membership.dao.mybatis.MembershipRecordMapper;
import com.jalsano.couponcard.membership.dao.mybatis.MembershipRuleMapper;
import com.jalsano.couponcard.membership.domain.MembershipBatch;
import com.jalsano.couponcard.membership.domain.MembershipBatchAdd;
import com.jalsano.couponcard.membership.domain.MembershipRecord;
import com.jalsano.couponcard.membership.domain.MembershipRule;
import com.jalsano.couponcard.partitiontable.service.SchemaService;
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

/**
 * <dl>
 * <dd>描述:服务人员卡服务类</dd>
 * </dl>
 */
@Service
public class MembershipService {

	private static Logger logger = LoggerFactory.getLogger(MembershipService.class);
	
	@Autowired
	private MembershipRecordMapper membershipRecordDao;

	@Autowired
	private MembershipRuleMapper membershipRuleDao;
	
	/**
	 * Supplies the current partition table for a prefix; it is consulted only when producing an
	 * original batch.
	 */
	@Autowired
	private SchemaService schemaService;

	@Autowired
	private MembershipBatchMapper membershipBatchDao;

	@Autowired
	private MembershipBatchAddMapper membershipBatchAddDao;
	

	/**
	 * <dl>
	 * <dd>描述:生成服务人员卡 根据规则</dd>
	 * </dl>
	 * @param membershipBatchId  批次id
	 * @return
	 */
	public Results produceMembershipByBatchCount(Long membershipBatchId){
		MembershipRule cr = this.membershipRuleDao.findByBatchId(membershipBatchId);
		// A missing rule or a produce count below 1 ends in PRODUCE_COUNT_ERROR before any table
		// lookup.
		if(cr!=null && cr.getProduceCount()>=1){
			// New cards always go into the partition that SchemaService reports as current for the
			// membership-record prefix.
			String ptableName = this.schemaService.getPartitionTable(CouponCardConstants.TABLE_PREFIX.MEMBERSHIP_RECORD_.value());
			// The last two characters of the table name are handed to the code generator, so the
			// name must be at least two characters long; a name ending in 07 gives "07".
			String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
			//已生成过的批次在其卡所在分表中查询(最新分表可能已换)
			MembershipBatch producedBatch = this.membershipBatchDao.findById(membershipBatchId);
			Map<String, Object> params = new HashMap<String, Object>();
			// Counts in the table stored on the batch when one is recorded, else in the current
			// partition, so a batch produced before the current partition changed is still found.
			params.put("ptableName",(producedBatch==null || producedBatch.getMembershipRecordTable()==null || "".equals(producedBatch.getMembershipRecordTable())) ? ptableName : producedBatch.getMembershipRecordTable());
			// batchId gets APP_BATCH_ID, the same value the cards produced below receive as their
			// add-batch id.
			params.put("batchId",CouponCardConstants.APP_BATCH_ID);
			params.put("membershipBatchId",membershipBatchId);
			Float count = membershipRecordDao.CountByBatchId(params);
			// Any existing record returns COUPON_PRODUCED and inserts nothing, so calling this
			// again for a produced batch is harmless.
			if(count!=null&&count>0){
				return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.value(), CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.desc());
			}else{
				// Cards are generated before the batch row is updated; if the update then failed,
				// the cards would exist without the batch recording their table.
				produceMembership(cr.getProduceCount(), membershipBatchId,CouponCardConstants.APP_BATCH_ID,tbIndex,ptableName);
				MembershipBatch membershipBatch = new MembershipBatch();
				membershipBatch.setId(membershipBatchId);
				// Later paging, export and supplementary production read this stored table name to
				// find these cards.
				membershipBatch.setMembershipRecordTable(ptableName);
				membershipBatch.setBatchStatus(CouponCardConstants.BATCH_STATUS.ACTIVATE.value());//初始化后激活
				this.membershipBatchDao.update(membershipBatch);
				return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
			}
		}else{
			return new Results(CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}
	}
	
	/**
	 * <dl>
	 * <dd>描述:生成补加的服务人员卡 根据规则</dd>
	 * </dl>
	 * @param membershipBatchId  补加批次id
	 * @return
	 */
	public Results produceAddMembershipByBatchCount(Long membershipBatchId){
		// The id here is the supplementary batch id, and its add count must be at least 1, else
		// PRODUCE_COUNT_ERROR is returned.
		MembershipBatchAdd mba = this.membershipBatchAddDao.findById(membershipBatchId);
		if(mba!=null && mba.getAddCount()>=1){
			MembershipBatch mb = this.membershipBatchDao.findById(mba.getMembershipBatchId());
			// Supplementary cards share the parent batch's table, so the parent must already have
			// been produced and hold a table name.
			String ptableName = mb.getMembershipRecordTable();
			String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ptableName",ptableName);
			// Unlike the original-batch check, batchId carries the supplementary id here, with the
			// parent id as membershipBatchId; a positive count returns COUPON_PRODUCED.
			params.put("batchId",membershipBatchId);
			params.put("membershipBatchId",mba.getMembershipBatchId());
			Float count = membershipRecordDao.CountByBatchId(params);
			if(count!=null&&count>0){
				return new Results(CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.value(), CouponCardConstants.API_RETURN_STATUS.COUPON_PRODUCED.desc());
			}else{
				// Cards get the parent id as batch id and the supplementary id as add-batch id,
				// and their codes use the parent table's two-character suffix.
				produceMembership(mba.getAddCount().intValue(), mba.getMembershipBatchId(),membershipBatchId,tbIndex,ptableName);
				mba.setBatchStatus(CouponCardConstants.BATCH_STATUS.ACTIVATE.value());//初始化后激活
				this.membershipBatchAddDao.update(mba);
				Map<String, Object> upparams = new HashMap<String, Object>();
				Integer produceCount = this.membershipRuleDao.findProduceCount(mba.getMembershipBatchId());
				// The rule total grows by the add count: a stored produce count of 1000 with 200
				// added is written back as 1200. A null stored count throws on unboxing.
				int produceCountAll = produceCount + mba.getAddCount().intValue();
				upparams.put("produceCount", produceCountAll);
				upparams.put("batchId", mba.getMembershipBatchId());
				this.membershipRuleDao.updateProduceCount(upparams);
				return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
			}
		}else{
			return new Results(CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.PRODUCE_COUNT_ERROR.desc());
		}
	}

	/**
	 * <dl>
	 * <dd>描述:生成服务人员卡</dd>
	 * </dl>
	 * @param produceCount
	 * @param membershipBatchId
	 * @param addMembershipBatchId
	 * @param tbIndex
	 * @param ptableName
	 */
	private void produceMembership(int produceCount,Long membershipBatchId,Long addMembershipBatchId,String tbIndex,String ptableName){
		// Builds records in memory and flushes them with saveBatch. The check fires once the list
		// passes 500, so full chunks hold 501 records; for example, 1200 cards are saved as 501,
		// 501 and a final 198.
		List<MembershipRecord> list = new ArrayList<MembershipRecord>();
		MembershipRecord ep = null;
		for(int i=0;i<produceCount;i++){
			ep = new MembershipRecord();
			ep.setMembershipBatchId(membershipBatchId);
			ep.setMembershipBatchAddid(addMembershipBatchId);
			// Each code comes from the membership rule prefix and the table suffix, with a fresh
			// random code per record.
			ep.setMembershipCode(CouponCardTools.produceSixteenBitRandomCode(CouponCardConstants.COUPON_CARD_RULE.MEMBERSHIP.value(),tbIndex));
			ep.setCreateTime(new Date());
			ep.setEncryption(CouponCardTools.produceSixBitRandomCode());
			ep.setStatus(CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value());//生成后即激活 即可发放使用
			list.add(ep);
			if(list.size()>500){
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("ptableName", ptableName);
				map.put("list", list);			
				try {
					// The list is cleared only after a successful insert, and the same list object
					// is reused for the next chunk.
					membershipRecordDao.saveBatch(map);
					list.clear();
				}catch (Exception e) {
					e.printStackTrace();					
					logger.error(e+"");
					int count = list.size();
					list.clear();
					// On an insert failure the chunk is discarded, and the same number of cards is
					// regenerated with new codes by a recursive call into the same table.
					produceMembership(count, membershipBatchId,addMembershipBatchId,tbIndex,ptableName);
				}
			}
		}
		// Flushes the remainder left after the last full chunk, with the same
		// regenerate-on-failure handling.
		if(list.size()>0){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("ptableName", ptableName);
			map.put("list", list);
			try {
				membershipRecordDao.saveBatch(map);
				list.clear();
			}catch (Exception e) {
				e.printStackTrace();					
				logger.error(e+"");
				int count = list.size();
				list.clear();
				produceMembership(count, membershipBatchId,addMembershipBatchId,tbIndex,ptableName);
			}
		}
		
	}
	
	/**
	 * <dl>
	 * <dd>描述:服务人员卡分页</dd>
	 * </dl>
	 * @param searchParams
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	public Results searchByPage(final Map<String, Object> searchParams, int pageNumber, int pageSize) {
		// The PageParameter is put into the caller's map, so searchParams is changed by this call
		// and the page totals are read back from this same object after the query.
		PageParameter page=new PageParameter();
		page.setCurrentPage(pageNumber);
		page.setPageSize(pageSize);
		searchParams.put("page", page);
		// membershipBatchId must arrive as a String holding a number; another type fails the cast,
		// and a non-numeric string fails Long.valueOf.
		String membershipBatchId = (String)searchParams.get("membershipBatchId");
		MembershipBatch membershipBatch = membershipBatchDao.findById(Long.valueOf(membershipBatchId));
		// The partition table is taken from the batch, so the query targets the table its cards
		// were written to.
		searchParams.put("ptableName", membershipBatch.getMembershipRecordTable());
		List<MembershipRecord> list = membershipRecordDao.searchByPage(searchParams);
		Map<String,Object> map = new HashMap<String,Object>();
		// Totals are copied only after searchByPage has run on the same page object.
		map.put("totalPage", page.getTotalPage());
		map.put("totalCount", page.getTotalCount());
		map.put("pageSize", page.getPageSize());
		map.put("currentPage", page.getCurrentPage());
		map.put("list", list);
		logger.debug(new JacksonUtil().getJson(page));
        return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),map);
	}
	
	/**
	 * <dl>
	 * <dd>描述:导出批次服务人员卡</dd>
	 * </dl>
	 * @param membershipBatchId  批次id
	 * @return
	 */
	public Results exportBatchMembership(Long membershipBatchId) {
		// Export reads the first page through the paging query, which also yields totalPage. It
		// then fetches the remaining pages by offset through searchMembershipByPage, writing each
		// page to the same file path.
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page = new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		searchParams.put("membershipBatchId", membershipBatchId);
		// Matches the add-batch id given to cards made by produceMembershipByBatchCount.
		searchParams.put("membershipBatchAddid", CouponCardConstants.APP_BATCH_ID);
		MembershipBatch membershipBatch = membershipBatchDao.findById(membershipBatchId);
		searchParams.put("ptableName", membershipBatch.getMembershipRecordTable());
		List<MembershipRecord> list = membershipRecordDao.searchByPage(searchParams);
		// currentPage is 1, so the loop below starts at page 2; with a totalPage of 1 or 0 it does
		// not run.
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		String fileName = CouponCardTools.produceFileName();
		String filePath = DownLoadPath.getFileDownPath() + fileName;
		try {
			// An empty first page writes nothing, yet the download URL is still built and returned
			// below.
			if (list != null && list.size() > 0) {
				CouponCardTools.membershipWriteToFile(filePath, list);// 生成文件
			}
			for (int i = currentPage + 1; i <= totalPage; i++) {
				// Later pages use offset queries with the same batch id, add-batch id and table as
				// the first page.
				list = this.searchMembershipByPage(membershipBatchId, CouponCardConstants.APP_BATCH_ID, membershipBatch.getMembershipRecordTable(), i);
				CouponCardTools.membershipWriteToFile(filePath, list);// 生成文件
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e + "");
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The caller gets the download URL built from the same file name, not the local file path.
		map.put("filePath", DownLoadPath.getFileDownURL() + fileName);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
	}
	
	/**
	 * <dl>
	 * <dd>描述:导出批次补加的服务人员卡</dd>
	 * </dl>
	 * @param membershipBatchId  补加批次id
	 * @return
	 */
	public Results exportAddBatchMembership(Long membershipBatchId) {
		Map<String, Object> searchParams = new HashMap<String, Object>();
		PageParameter page = new PageParameter();
		page.setCurrentPage(1);
		page.setPageSize(CouponCardConstants.EXPORT_PAGE_SIZE);
		searchParams.put("page", page);
		// Filters by the supplementary id only; membershipBatchId is not set for this first-page
		// query, while later pages pass the parent id as well.
		searchParams.put("membershipBatchAddid", membershipBatchId);
		MembershipBatchAdd mba = this.membershipBatchAddDao.findById(membershipBatchId);
		// The table comes from the parent batch, since supplementary cards were written there.
		MembershipBatch membershipBatch = membershipBatchDao.findById(mba.getMembershipBatchId());
		searchParams.put("ptableName", membershipBatch.getMembershipRecordTable());
		List<MembershipRecord> list = membershipRecordDao.searchByPage(searchParams);
		int totalPage = page.getTotalPage();
		int currentPage = page.getCurrentPage();
		String fileName = CouponCardTools.produceFileName();
		String filePath = DownLoadPath.getFileDownPath() + fileName;
		try {
			if (list != null && list.size() > 0) {
				CouponCardTools.membershipWriteToFile(filePath, list);// 生成文件
			}
			for (int i = currentPage + 1; i <= totalPage; i++) {
				// The parent id and the supplementary id together select this supplementary
				// batch's cards on each later page.
				list = this.searchMembershipByPage(mba.getMembershipBatchId(), membershipBatchId, membershipBatch.getMembershipRecordTable(), i);
				CouponCardTools.membershipWriteToFile(filePath, list);// 生成文件
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e + "");
			return new Results(CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.value(), CouponCardConstants.API_RETURN_STATUS.EXPORT_FILE_ERROR.desc());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("filePath", DownLoadPath.getFileDownURL() + fileName);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(), map);
	}
	
	private List<MembershipRecord> searchMembershipByPage(Long membershipBatchId, Long membershipBatchAddid, String ptableName, int currentPage) {		
		// Offsets are zero-based: page i starts at row (i-1) times EXPORT_PAGE_SIZE, so with a
		// page size of 1000 page 3 begins at row 2000. The offset is passed as a String.
		String beginrow = String.valueOf((currentPage - 1) * CouponCardConstants.EXPORT_PAGE_SIZE);
		Map<String, Object> searchParams = new HashMap<String, Object>();
		searchParams.put("membershipBatchId", membershipBatchId);
		searchParams.put("membershipBatchAddid", membershipBatchAddid);
		searchParams.put("ptableName", ptableName);
		searchParams.put("beginRow", beginrow);
		searchParams.put("pageSize", CouponCardConstants.EXPORT_PAGE_SIZE);
		// searchByExport takes an explicit beginRow and pageSize instead of a PageParameter, so
		// nothing here updates page totals.
		List<MembershipRecord> list = membershipRecordDao.searchByExport(searchParams);
		return list;
	}
}
