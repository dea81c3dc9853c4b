/*
 * Mapped row for one membership card: the batch and the addition it came from, its card number,
 * its password, a status and its creation time. Setters store values unchecked, and the creation
 * time is formatted in JSON at UTC+8.
 */
package com.jalsano.couponcard.membership.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class MembershipRecord extends DomainBase {

	/** 主键 */
	private Long id;

	/** 批次Id */
	private Long membershipBatchId;

	/** 增补批次Id */
	private Long membershipBatchAddid;

	/** 服务人员卡号 */
	private String membershipCode;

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

	public void setMembershipBatchId(Long membershipBatchId) {
		this.membershipBatchId = membershipBatchId;
	}

	public Long getMembershipBatchId() {
		return this.membershipBatchId;
	}

	/**
	 * Links the card to a MembershipBatchAdd row through that row's id, in addition to the
	 * original batch id held in membershipBatchId.
	 */
	public void setMembershipBatchAddid(Long membershipBatchAddid) {
		this.membershipBatchAddid = membershipBatchAddid;
	}

	public Long getMembershipBatchAddid() {
		return this.membershipBatchAddid;
	}

	public void setMembershipCode(String membershipCode) {
		this.membershipCode = membershipCode;
	}

	public String getMembershipCode() {
		return this.membershipCode;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getEncryption() {
		return this.encryption;
	}

	/**
	 * No status codes are defined in the code shown here, so any Integer is accepted.
	 */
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
	 * Jackson writes this date as yyyy-MM-dd HH:mm:ss in the GMT+08:00 zone.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCreateTime() {
		return this.createTime;
	}

	@Override
	public String toString() {
		// Prints every field by reflection.
		return ToStringBuilder.reflectionToString(this);
	}
}
