/*
 * Parses a comma-separated history file into CouponHistoryCorrespond rows, one per line, for the
 * service in this package to write into the platform tables. readFileByLinesToList takes each
 * line's ten fields and copies them onto a new row. It adds the caller's table index, type, fill
 * code and batch id, and maps the history status through statusConvert. It then builds the
 * platform coupon code from these prefix parts plus the history card number. No state is kept
 * between calls.
 */
package com.jalsano.couponcard.verify.shangyingcouponimpl;

import com.jalsano.couponcard.coupon.domain.CouponHistoryCorrespond;
import com.jalsano.couponcard.utils.CouponCardConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadHistoryCouponFile {
	private static Logger logger =  LoggerFactory.getLogger(ReadHistoryCouponFile.class);
	
	
	/**
	 * Maps a history status string to a platform status value; a string that matches none of the
	 * known history statuses falls through to the USED value, so an unknown status never stops the
	 * import.
	 */
	private static int statusConvert(String status){
		if(status.equals(CouponCardConstants.SHANGYIN_HISTORY_STATUSED.ACTIVATED.value())){
			return CouponCardConstants.COUPON_CARD_STATUS.ACTIVATE.value();
		}else if(status.equals(CouponCardConstants.SHANGYIN_HISTORY_STATUSED.BIND.value())){
			return CouponCardConstants.COUPON_CARD_STATUS.USED.value();
		}else if(status.equals(CouponCardConstants.SHANGYIN_HISTORY_STATUSED.UNACTIVATED.value())
				||status.equals(CouponCardConstants.SHANGYIN_HISTORY_STATUSED.CANCEL.value())){
			return CouponCardConstants.COUPON_CARD_STATUS.FROZEN.value();
		}else if(status.equals(CouponCardConstants.SHANGYIN_HISTORY_STATUSED.USED.value())){
			return CouponCardConstants.COUPON_CARD_STATUS.CANCEL.value();
		}else{
			return CouponCardConstants.COUPON_CARD_STATUS.USED.value();
		}
	}
	
	/**
	 * 以行为单位读取文件，常用于读面向行的格式化文件  
	 * GROUP_ID,CARD_SN,PASSWORD,VALID_BEGIN,VALID_END,IS_FREEZE,STATUSED,ORDER_ID,USER_ID,GROUP_COMPANY
	 */
	public static List<CouponHistoryCorrespond> readFileByLinesToList(String fileName,String tableIndex,Integer type,
			Integer status,String fillCode,Long batchId) {
	    File file = new File(fileName);
	    BufferedReader reader = null;
	    List<CouponHistoryCorrespond> list = new ArrayList<CouponHistoryCorrespond>();
	    try {
	        System.out.println("以行为单位读取文件内容，一次读一整行：");
	        reader = new BufferedReader(new FileReader(file));
	        String tempString = null;
	        int line = 0;
	        CouponHistoryCorrespond his = null;
	        String GROUP_ID, CARD_SN ,PASSWORD,VALID_BEGIN,VALID_END,IS_FREEZE,STATUSED,ORDER_ID,USER_ID,GROUP_COMPANY;
	        // 一次读入一行，直到读入null为文件结束
	        while ((tempString = reader.readLine()) != null) {
	        	// The -1 limit keeps trailing empty fields, so a line such as "g,c,p,b,e,f,s,,,"
	        	// still yields ten entries; a line with fewer than ten fields throws
	        	// ArrayIndexOutOfBoundsException, which is not caught here and aborts the whole
	        	// read.
	        	String[] coupons = tempString.split(",", -1);
	        	GROUP_ID = coupons[0];
	        	CARD_SN = coupons[1];
	        	PASSWORD = coupons[2];
	        	VALID_BEGIN = coupons[3];
	        	VALID_END = coupons[4];
	        	IS_FREEZE = coupons[5];
	        	STATUSED = coupons[6];
	        	ORDER_ID = coupons[7];
	        	USER_ID = coupons[8];
	        	GROUP_COMPANY = coupons[9];
	        	his = new CouponHistoryCorrespond();
	        	his.setValidBegin(VALID_BEGIN);
	        	his.setValidEnd(VALID_END);
	        	his.setIsFreeze(IS_FREEZE);
	        	his.setStatused(STATUSED);//热线状态
	        	his.setOrderId(ORDER_ID);
	        	his.setUserId(USER_ID);
	        	his.setGroupCompany(GROUP_COMPANY);
	        	
	        	his.setHistoryCouponCode(CARD_SN);
	        	his.setGroupId(GROUP_ID);
	        	his.setEncryption(PASSWORD);
	        	
	        	his.setTableIndex(tableIndex);
	        	his.setType(type);
	        	his.setStatus(statusConvert(STATUSED));//使用我们平台的优惠券状态
	        	his.setFillCode(fillCode);
	        	his.setCreateTime(new Date());
	        	his.setBatchId(batchId);
	        	// The code is a plain string join of type, table index, fill code and history card
	        	// number: type 2, "01", "321" and "0000000001" give "2013210000000001".
	        	// couponHistoryHandle rebuilds the same code from stored rows, and the UtilTools
	        	// table-name helpers read characters 1 and 2 of it as the table index.
	        	his.setCouponCode(his.getType()+his.getTableIndex()+his.getFillCode()+his.getHistoryCouponCode());
	        	//统计行数
	        	line++;
	        	list.add(his);
	        }
	        logger.info("lines="+line);
	        reader.close();
	    } catch (IOException e) {
	        // A missing or unreadable file surfaces as an unchecked exception, so callers never
	        // get a partial list.
	        throw new UncheckedIOException(e);
	    } finally {
	        if (reader != null) {
	            try {
	                reader.close();
	            } catch (IOException e1) {
	            }
	        }
	    }
		return list;
	}
}
