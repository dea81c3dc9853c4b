/*
 * Declares the MyBatis operations for ExchangeRecord, the stored exchange codes. They cover single
 * and bulk insert, status changes for refunds, invalidation, activation and use, price and
 * validity edits, lookups by id, batch or code, counts, and paged or export listings. Every method
 * except save, findById and delete takes a Map<String,Object> instead of typed arguments. The
 * method name picks the bound statement and the map supplies its named parameters, so the compiler
 * cannot check the key names and callers must spell each key exactly as the statement reads it.
 */
package com.jalsano.couponcard.exchange.dao.mybatis;

import com.jalsano.couponcard.exchange.domain.ExchangeRecord;

import core.mybatis.MyBatisRepository;

import java.util.List;
import java.util.Map;

/**
 * findById and findByExchangeCode return a single object, so their queries must yield at most one
 * row; MyBatis throws TooManyResultsException if such a statement returns several. The count
 * methods return different types: CountByBatchId gives a Float, countByBatchIdFromExchangeCodes
 * gives an Integer, and exchangeCount gives a raw Map whose keys come from the bound statement.
 * Each caller must unpack the result to match.
 */
@MyBatisRepository
public interface ExchangeRecordMapper {
   
	/**
	 * 保存实体
	 * @param exchangeRecord
	 */
	public void save(ExchangeRecord exchangeRecord);
	
	/**
	 * 
	 * 方法描述:批量插入
	 * 输入参数:包含List<ExchangeRecord>
	 */
	public void saveBatch(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:退票修改兑换码状态
	 * 输入参数:包含List<exchangeCode>
	 */
	public void updateExchangeRecordForRefund(Map<String,Object> param);
	/**
	 * 
	 * 方法描述:影院退票，修改券的状态
	 * 输入参数:包含List<exchangeCode>、ids
	 */
	public void updateExchangeRecordForCinemaRefund(Map<String,Object> param);
	/**
	 * 
	 * 方法描述:修改兑换码有效期
	 * 输入参数:包含String<exchangeBatchId>、startDate、endDate
	 */
	public void modifyExchangeValidity(Map<String,Object> param);
	/**
	 * 
	 * 方法描述:修改兑换码列表状态为无效 exchangeInvalidStatusId
	 */
	public void batchExchangeInvalid(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:批量修改规则对应的未过期且过期时间可修改的兑换码为"未使用"
	 * 输入参数:Map params{"exchangeRuleId","exchangeCodeStatus","startDate","nowDate"}
	 * 输出参数:无返回值
	 */
	public void batchExchangeActivate(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:更新兑换码的状态或者是销售价
	 */
	public void update(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:根据兑换码的id，修改状态为已使用
	 */
	public void updateExchangeStatusToUsedByIds(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:修改兑换码的销售价格
	 */
	public void updateSalePrice(Map<String,Object> param);

    /**
     *
     * 方法描述:修改兑换码的补票价\选座费
     * 输入参数: Map<String,Object> params:包含 id/batchId/writePrice/additionalPrice/ticketPrice;
     */
    public void updateForPrices(Map<String,Object> param);

    /**
     * 根据兑换码Id使兑换码无效
     * 输入参数:params:包含 id(兑换码id);
     * 输出参数:无
     */
    public void exchangeInvalidById(Map<String,Object> param);
	/**
     * 根据Id查询数据
     * @param id
     * @return
     */
	public ExchangeRecord findById(Long id);

	/**
	 * 
	 * 方法描述:根据条件查询符合条件所有记录集合
	 * 输入参数:Param(包括batchId,exchangeCode,exchangeHallId,exchangeStatusId)
	 * 输出参数:List<ExchangeRecord>
	 */
	public List<ExchangeRecord> findByBatchId(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:根据兑换码编码，批次id查询数据，批次id条件必传入
	 * 输入参数:Param(包括batchId,exchangeCode,exchangeHallId,exchangeStatusId)
	 * 输出参数:ExchangeRecord
	 */
	public ExchangeRecord findByExchangeCode(Map<String,Object> param);

	/**
	 * 方法描述：多个兑换码集合查询兑换码
	 * @param param
	 * @return
	 */
	public List<ExchangeRecord> findByExchangeCodes(Map<String, Object> param);
	
	/**
	 * 
	 * 方法描述:依据batchId，流量卡面值查询入库量
	 * 输入参数:参数param(空，存批量id，存类型num：1X卡 ，2XX卡，3XXX卡(X为数字))
	 */
	public Float CountByBatchId(Map<String,Object> param);
	
	/**
	 * 
	 * 方法描述:根据兑换码列表查询入库量
	 * 输入参数:Map<String,Object> params
	 * 输出参数:Integer
	 */
	public Integer countByBatchIdFromExchangeCodes(Map<String,Object> param);

	/**
     * 
     * 方法描述:后台的分页查询所有数据的方法，
     * 输入参数:Params(需传入一个参数值，此参数是根据哪个数据库键值去查询的)
     * 输出参数:List<ExchangeRecord>集合。
     */
    public List<ExchangeRecord> searchByPage(Map<String,Object> params);
    
    /**
     * 
     * 方法描述:导出兑换码，返回数据和后台分页查询一样
     */
    public List<ExchangeRecord> searchByExport(Map<String, Object> params);
    
    /**
     * 
     * 方法描述:根据条件查询符合条件的兑换码个数
     * 输入参数:Params(需传入一个参数值，此参数是根据哪个数据库键值去查询的)
     * 输出参数:map
     */
    public Map exchangeCount(Map<String,Object> params);
    
	/**
     * 
     * 方法描述:根据ID删除数据
     */
	public void delete(Long id);



}
