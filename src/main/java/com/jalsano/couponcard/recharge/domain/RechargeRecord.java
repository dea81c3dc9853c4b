/*
 * Row object for one generated top-up code. It holds the code, its secret in encryption, a status
 * and a creation time, and links to its batch through rechargeBatchId and to an add batch through
 * rechargeBatchAddid. Only getCreateTime carries a JSON format; the other accessors are plain.
 */
package com.jalsano.couponcard.recharge.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class RechargeRecord extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long rechargeBatchId;

	/** 增补批次Id */
	private Long rechargeBatchAddid;

	/** 充值码 */
	private String rechargeCode;

	/** 密码 */
	private String encryption;

	/** 状态 */
	private Integer status;

	/** 生成时间 */
	private Date createTime;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setRechargeBatchId(Long rechargeBatchId) {
		this.rechargeBatchId = rechargeBatchId;
	}

	public Long getRechargeBatchId() {
		return this.rechargeBatchId;
	}

	public void setRechargeBatchAddid(Long rechargeBatchAddid) {
		this.rechargeBatchAddid = rechargeBatchAddid;
	}

	public Long getRechargeBatchAddid() {
		return this.rechargeBatchAddid;
	}

	public void setRechargeCode(String rechargeCode) {
		this.rechargeCode = rechargeCode;
	}

	public String getRechargeCode() {
		return this.rechargeCode;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getEncryption() {
		return this.encryption;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Jackson writes createTime as text in this pattern in the GMT+08:00 zone, not as epoch
	 * milliseconds, whatever the server's own time zone is.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		// The reflection output lists every field, encryption included.
		return ToStringBuilder.reflectionToString(this);
	}
}
