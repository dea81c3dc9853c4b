/*
 * Holds one coupon activity row: the batch it hands out, its status, its own start and end, and
 * how long each coupon stays valid once issued. Coupon validity can be stored two ways, as a fixed
 * range in couponcardUtimeStart and couponcardUtimeEnd or as a day count in couponcardUtimeDay,
 * and couponcardUtimeType records which one applies. Nothing in this class checks that the fields
 * matching the chosen type are filled. Each Date getter is marked for Jackson, so JSON shows these
 * times as text rather than epoch numbers.
 */
package com.jalsano.couponcard.activity.domain;

import com.fasterxml.jackson.annotation.JsonFormat;

import core.domain.DomainBase;
import core.mybatis.MyBatisDomain;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@MyBatisDomain
public class CouponcardActivity extends DomainBase {

	/** 主键 */
	private Long id;

	/** 优惠券批次Id */
	private Long couponBatchId;

	/** 活动状态 1初始 2启用 3暂停 4结束 5删除 */
	private Integer status;

	/** 活动开始时间 */
	private Date activityTimeStart;

	/** 活动结束时间 */
	private Date activityTimeEnd;

	/** 券有效期类型：时间段或绑定后天数 */
	private Integer couponcardUtimeType;

	/** 券有效期开始时间 */
	private Date couponcardUtimeStart;

	/** 券有效期结束时间 */
	private Date couponcardUtimeEnd;

	/** 绑定后有效天数 */
	private Integer couponcardUtimeDay;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setCouponBatchId(Long couponBatchId) {
		this.couponBatchId = couponBatchId;
	}

	public Long getCouponBatchId() {
		return this.couponBatchId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setActivityTimeStart(Date activityTimeStart) {
		this.activityTimeStart = activityTimeStart;
	}

	/**
	 * Jackson writes this value as "yyyy-MM-dd HH:mm:ss" in UTC+8 whatever the server's own zone
	 * is, so an instant of 00:30 UTC appears as 08:30. The other Date getters in this class use
	 * the same format.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getActivityTimeStart() {
		return this.activityTimeStart;
	}

	public void setActivityTimeEnd(Date activityTimeEnd) {
		this.activityTimeEnd = activityTimeEnd;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getActivityTimeEnd() {
		return this.activityTimeEnd;
	}

	public void setCouponcardUtimeType(Integer couponcardUtimeType) {
		this.couponcardUtimeType = couponcardUtimeType;
	}

	public Integer getCouponcardUtimeType() {
		return this.couponcardUtimeType;
	}

	public void setCouponcardUtimeStart(Date couponcardUtimeStart) {
		this.couponcardUtimeStart = couponcardUtimeStart;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCouponcardUtimeStart() {
		return this.couponcardUtimeStart;
	}

	public void setCouponcardUtimeEnd(Date couponcardUtimeEnd) {
		this.couponcardUtimeEnd = couponcardUtimeEnd;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	public Date getCouponcardUtimeEnd() {
		return this.couponcardUtimeEnd;
	}

	public void setCouponcardUtimeDay(Integer couponcardUtimeDay) {
		this.couponcardUtimeDay = couponcardUtimeDay;
	}

	public Integer getCouponcardUtimeDay() {
		return this.couponcardUtimeDay;
	}

	@Override
	public String toString() {
		// Builds the text by reflection from the object's fields, so fields added later appear
		// without any change to this method.
		return ToStringBuilder.reflectionToString(this);
	}
}
