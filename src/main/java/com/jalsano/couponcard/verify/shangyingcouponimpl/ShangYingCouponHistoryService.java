/*
 * Imports legacy coupon data into the platform and translates legacy codes at request time.
 * produceCoupon and produceExchange look up a batch rule, read the history file through
 * ReadHistoryCouponFile, then write platform records and correspondence rows in paired chunks.
 * historyCouponSaveBatch writes only correspondence rows. couponHistoryHandle later uses those
 * correspondence rows to swap legacy card numbers for the platform codes built at import time.
 * Because the class is @Transactional, each public call runs in one transaction, so all chunks
 * written by a call commit together or roll back together on a runtime exception.
 */
package com.jalsano.couponcard.verify.shangyingcouponimpl;

import com.jalsano.couponcard.coupon.dao.mybatis.CouponBatchMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponHistoryCorrespondMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRecordMapper;
import com.jalsano.couponcard.coupon.dao.mybatis.CouponRuleMapper;
import com.jalsano.couponcard.coupon.domain.CouponHistoryCorrespond;
import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.coupon.domain.CouponRule;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeBatchMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRecordMapper;
import com.jalsano.couponcard.exchange.dao.mybatis.ExchangeRuleMapper;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRule;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.Results;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 历史优惠券
 **/
@Service("shangYingCouponHistoryService")
@Transactional
public class ShangYingCouponHistoryService {
    
    @Autowired
    private CouponRuleMapper couponRuleDao;
    @Autowired
    private CouponRecordMapper couponRecordDao;
    @Autowired
    private CouponBatchMapper couponBatchDao;
    @Autowired
    private CouponHistoryCorrespondMapper couponHistoryCorrespondDao;
    @Autowired
    private ExchangeRuleMapper exchangeRuleDao;
    @Autowired
    private ExchangeRecordMapper exchangeRecordDao;
    @Autowired
    private ExchangeBatchMapper exchangeBatchDao;
    
    
    /**
     * 将旧券转换为新券码
     * @param couponCode
     */
    public Results couponHistoryHandle(String couponCode) {
    	 Map<String,Object> rparams = new HashMap<String, Object>();
    	 List<String> couponCodeList = new ArrayList<String>();
    	 String rcouponCode = "";
    	 String[] couponCodes = couponCode.split(",");
    	 for(int i=0;i<couponCodes.length;i++){
    		 // Only tokens exactly HISTORY_CARD_LENGTH characters long count as legacy codes;
    		 // every other token is copied unchanged into the result. For "AB12,0000000001",
    		 // "AB12" passes through and "0000000001" is looked up.
    		 if(couponCodes[i].length()==UtilTools.HISTORY_CARD_LENGTH){
    			 couponCodeList.add(couponCodes[i]);
    		 }else{
    			 if("".equals(rcouponCode)){
 				    rcouponCode = rcouponCode + couponCodes[i];
 				}else{
 					rcouponCode = rcouponCode + ","+couponCodes[i];
 				}
    		 }
    	 }
    	 // With nothing to translate, the pass-through string is returned as is; for empty input
    	 // that is "" because "".split(",") yields one empty token.
    	 if(couponCodeList.size()==0){
    		 rparams.put("couponCode", rcouponCode);
    		 return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rparams);
    	 }
    	 Map<String,Object> params = new HashMap<String, Object>();
    	 params.put("list", couponCodeList);
         List<CouponHistoryCorrespond> cclist = couponHistoryCorrespondDao.findByHistoryCouponCode(params);
         // Any legacy code without a stored row makes the counts differ, and the whole request
         // fails instead of returning a partial translation.
         if(cclist.size()!=couponCodeList.size()){
 	    	return new Results(CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.value(), CouponCardConstants.API_RETURN_STATUS.COUPONCARD_NOT_EXISTS.desc());
 	    }

    	// Converted codes are appended after all pass-through tokens, in the order the mapper
    	// returns rows, so output order may differ from input order.
    	for(CouponHistoryCorrespond chc:cclist){
 			String prefixAndHisCouponCode = chc.getType()+chc.getTableIndex()+chc.getFillCode()+chc.getHistoryCouponCode();
 			if("".equals(rcouponCode)){
 				rcouponCode = rcouponCode + prefixAndHisCouponCode;
 			}else{
 				rcouponCode = rcouponCode + ","+prefixAndHisCouponCode;
 			}
     	}
		 rparams.put("couponCode", rcouponCode);
	     return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc(),rparams);
	}

    /**
     * 读出历史优惠券并写入我们平台的优惠券表和对照表
     * @param couponBatchId
     * @return 处理结果
     */
	public Results produceCoupon(Long couponBatchId) {
		CouponRule cr = couponRuleDao.findByBatchId(couponBatchId);
		
		String ptableName = "coupon_record_01";
		// The last two characters of the table name, here "01", become the table index embedded in
		// each new code.
		String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
		//设置热线文件路径
		String fileName = "D:/data/shangyin_history_coupon.txt";
		Integer type = Integer.valueOf(CouponCardConstants.COUPON_CARD_RULE.COUPON.value());
		Integer status = CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value();
		// Throws NullPointerException if no rule exists for the batch id, before the file is read.
		Long batchId = cr.getCouponBatchId();
		// The fill code becomes the middle part of every new code, between the table index and the
		// history card number.
		String fillCode = "321";
		List<CouponHistoryCorrespond> hclist = ReadHistoryCouponFile.readFileByLinesToList(fileName, tbIndex, type, status, fillCode, batchId);
		produceCoupon(hclist,ptableName,cr);
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
	
	/**
     * 读出历史会员券并写入我们平台的电子券表和对照表
     * @param exchangeBatchId
     * @param fileName
     * @return 处理结果
     */
	public Results produceExchange(Long exchangeBatchId,String fileName) {
		ExchangeRule cr = exchangeRuleDao.findByBatchId(exchangeBatchId);
		
		String ptableName = "exchange_record_01";
		String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
		Integer type = Integer.valueOf(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value());
		Long batchId = cr.getExchangeBatchId();
		String fillCode = "321";
		// Follows the same flow as produceCoupon but with the caller's file path and the exchange
		// type, so the new codes begin with that type's value.
		List<CouponHistoryCorrespond> hclist = ReadHistoryCouponFile.readFileByLinesToList(fileName, tbIndex, type, null, fillCode, batchId);
		produceExchange(hclist,ptableName,cr);
		
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
    
	/**produceExchange
	 * @param hclist
	 * @param ptableName
	 * @param cr
	 */
	private void produceExchange(List<CouponHistoryCorrespond> hclist,String ptableName,ExchangeRule cr){
		List<ExchangeRecord> list = new ArrayList<ExchangeRecord>();
		List<CouponHistoryCorrespond> saveList = new ArrayList<CouponHistoryCorrespond>();
		ExchangeRecord ep = null;
		for(CouponHistoryCorrespond cc:hclist){
			saveList.add(cc);
			ep = new ExchangeRecord();
			ep.setExchangeBatchId(cc.getBatchId());
			ep.setExchangeBatchAddid(CouponCardConstants.APP_BATCH_ID);
			ep.setExchangeCode(cc.getCouponCode());
			ep.setCreateTime(new Date());
			ep.setEncryption(cc.getEncryption());
			// The status comes from statusConvert at read time, while the rule's dates and sale
			// price apply alike to every record in the batch.
			ep.setStatus(cc.getStatus());
			ep.setEffectiveEndDate(cr.getEffectiveEndDate());
			ep.setEffectiveStartDate(cr.getEffectiveStartDate());
			ep.setSalePrice(cr.getSalePrice());
			list.add(ep);
			// Flushes when the buffer passes 500, that is at 501 records; 1200 rows give batches
			// of 501, 501 and 198. Both lists grow together, so each flush writes the same rows to
			// the record table and the correspondence table.
			if(list.size()>500){
				Map map=new HashMap();
				map.put("ptableName",ptableName);
				map.put("list",list);
				Map hismap=new HashMap();
				hismap.put("list",saveList);
		        exchangeRecordDao.saveBatch(map);
		        list.clear();
		        couponHistoryCorrespondDao.saveBatch(hismap);
		        saveList.clear();
			}
		}
		// Writes the remainder left after the last full batch; an empty input list writes nothing.
		if(list.size()>0){
			Map map=new HashMap();
			map.put("ptableName",ptableName);
			map.put("list",list);
			Map hismap=new HashMap();
			hismap.put("list",saveList);
	        exchangeRecordDao.saveBatch(map);
	        list.clear();
	        couponHistoryCorrespondDao.saveBatch(hismap);
	        saveList.clear();
		}
	}
    
	/**produceCoupon
	 * @param hclist
	 * @param ptableName
	 * @param cr
	 */
	private void produceCoupon(List<CouponHistoryCorrespond> hclist,String ptableName,CouponRule cr){
		List<CouponRecord> list = new ArrayList<CouponRecord>();
		List<CouponHistoryCorrespond> saveList = new ArrayList<CouponHistoryCorrespond>();
		CouponRecord cp = null;
		for(CouponHistoryCorrespond cc:hclist){
			saveList.add(cc);
			cp = new CouponRecord();
			cp.setCouponBatchId(cc.getBatchId());
			cp.setCouponBatchAddid(CouponCardConstants.APP_BATCH_ID);
			cp.setCouponCode(cc.getCouponCode());
			cp.setCreateTime(new Date());
			cp.setEncryption(cc.getEncryption());
			cp.setStatus(cc.getStatus());
			cp.setEffectiveEndDate(cr.getEffectiveEndDate());
			cp.setEffectiveStartDate(cr.getEffectiveStartDate());
			cp.setCouponValue(cr.getCouponValue());
			// The rule's coupon value is used as both the face value and the verify value of every
			// imported coupon.
			cp.setCouponVerifyValue(cr.getCouponValue());
			list.add(cp);
			if(list.size()>500){
				Map map=new HashMap();
				map.put("ptableName",ptableName);
				map.put("list",list);
				Map hismap=new HashMap();
				hismap.put("list",saveList);
		        couponRecordDao.saveBatch(map);
		        list.clear();
		        couponHistoryCorrespondDao.saveBatch(hismap);
		        saveList.clear();
			}
		}
		if(list.size()>0){
			Map map=new HashMap();
			map.put("ptableName",ptableName);
			map.put("list",list);
			Map hismap=new HashMap();
			hismap.put("list",saveList);
	        couponRecordDao.saveBatch(map);
	        list.clear();
	        couponHistoryCorrespondDao.saveBatch(hismap);
	        saveList.clear();
		}
	}

	/**
	 * Writes only correspondence rows, with a fixed batch id, table index "01" and the exchange
	 * type, and no matching platform records; the whole file goes to the mapper in one unchunked
	 * saveBatch call.
	 */
	public Results historyCouponSaveBatch() {
		String fileName = "D:/data/shangyin_history_coupon.txt";
		Integer type = Integer.valueOf(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value());
		Integer status = CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value();
		Long batchId = 11l;
		String fillCode = "321";
		String tbIndex = "01";
		List<CouponHistoryCorrespond> hclist = ReadHistoryCouponFile.readFileByLinesToList(fileName, tbIndex, type, status, fillCode, batchId);
		Map hismap = new HashMap();
		hismap.put("list", hclist);
		couponHistoryCorrespondDao.saveBatch(hismap);
		return new Results(CouponCardConstants.API_RETURN_STATUS.NORMAL.value(), CouponCardConstants.API_RETURN_STATUS.NORMAL.desc());
	}
    
}
