/*
 * MyBatis mapper taking parameter maps to list tables by prefix, return a count for one named
 * table, and create a table.
 */
package com.jalsano.couponcard.partitiontable.dao.mybatis;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

@MyBatisRepository
public interface SchemaMapper {
	public List<Map> showTables(Map params);
	
	public int tableCount(Map params);
	
	public void createTable(Map params);
	
}
