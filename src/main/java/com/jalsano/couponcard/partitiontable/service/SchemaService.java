/*
 * Picks the partition table that new records should go to. It lists the tables matching a prefix,
 * takes the one whose name sorts last, and asks the mapper for that table's count. When the count
 * is above CouponCardConstants.TABLE_COUNT, it creates the next table, numbered one higher in its
 * two-digit suffix, and returns that name instead. Because of the class-level @Transactional, each
 * public method runs in a Spring transaction.
 */
package com.jalsano.couponcard.partitiontable.service;

import com.jalsano.couponcard.partitiontable.dao.mybatis.SchemaMapper;
import com.jalsano.couponcard.utils.CouponCardConstants;

import core.utils.jackson.JacksonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SchemaService {

	private static Logger logger = LoggerFactory.getLogger(SchemaService.class);
	
	@Autowired
	private SchemaMapper schemaDao;

	private List<Map> showTables(String tablePrefix)  {

		Map map = new HashMap();
		map.put("tablePrefix", tablePrefix);
		
		return schemaDao.showTables(map);
	}
	
	
	/**
	 * Every value of every returned row map is taken as a table name. There must be at least one,
	 * or get(0) throws.
	 */
	private String getPartitionTablesByCount(String tablePrefix) {
		List listt = new ArrayList();
		
		List<Map> lists = showTables(tablePrefix);
		logger.debug(new JacksonUtil().getJson(lists));
		
		for (Map map : lists) {
		      Iterator<String> iter = map.keySet().iterator();

		      while (iter.hasNext()) {
		          String key = iter.next();
		          
		          listt.add(map.get(key));
		      }
		  }
		
		//按表名倒序排列，第一个即最新的分表
		Collections.sort(listt, new PartitionTableOrder());
		
		String ptableName = (String) listt.get(0);
		
		return ptableName;
	}
	
	public String getPartitionTable(String tablePrefix)  {
		String ptableName = getPartitionTablesByCount(tablePrefix);
		String newPartTableName = ptableName;
		
		Map map = new HashMap();
		map.put("ptableName", ptableName);
		
		int tableCount  = schemaDao.tableCount(map);
		
		if(tableCount > CouponCardConstants.TABLE_COUNT){
			// Assumes the name ends in two digits. "..._07" gives 7, which becomes 8 and is padded
			// to "08"; "..._09" becomes "10" with no padding needed.
			String tbIndex = ptableName.substring(ptableName.length()-2, ptableName.length());
	    	
			int index = Integer.valueOf(tbIndex);
			index = index + 1;
			
			String ntbIndex = "";
			if(index < 10){
				ntbIndex = "0" + index;
			}else{
				ntbIndex = "" + index;
			}
			
			newPartTableName = tablePrefix + ntbIndex;
			
			Map ctmap = new HashMap();
			ctmap.put("newTableName", newPartTableName);
			ctmap.put("likeTableName", ptableName);
			schemaDao.createTable(ctmap);
		}
		
		return newPartTableName;
	}
	
	/**
	 * Sorts names in descending, case-insensitive order, so with two-digit suffixes "X_12" sorts
	 * ahead of "X_03".
	 */
	class PartitionTableOrder implements Comparator {
		public int compare(Object arg0, Object arg1) {
			String t1 = (String) arg0;
			String t2 = (String) arg1;
			
			return t2.compareToIgnoreCase(t1);
		}
		
	}
}
