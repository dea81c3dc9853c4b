/*
 * Argument holder for the verify calls. Each constructor serves one kind of call, fills only the
 * fields that call needs and leaves the rest null. Setters let the same object be completed or
 * changed after construction.
 */
package com.jalsano.couponcard.verify;

/**
 * 验证接口参数
 */
public class ParamBean {

	/** 排期(场次)id */
	private String planId;

	/** 渠道id */
	private String channelId;

	/** 券码/卡号/兑换码 */
	private String couponCode;

	/** 订单号 */
	private String orderNo;

	/** 订单中张数 */
	private Integer orderNumber;

	/** 活动id */
	private Long activityId;

	/**
	 * Leaves all six fields null.
	 */
	public ParamBean() {
	}

	/** 详情、查询 */
	public ParamBean(String couponCode) {
		// The other five fields stay null.
		this.couponCode = couponCode;
	}

	/** 规则验证 */
	public ParamBean(String planId, String channelId, String couponCode, Integer orderNumber) {
		// orderNo and activityId stay null here; orderNumber is boxed, so null is allowed.
		this.planId = planId;
		this.channelId = channelId;
		this.couponCode = couponCode;
		this.orderNumber = orderNumber;
	}

	/** 验证(使用/取消) */
	public ParamBean(String planId, String channelId, String couponCode, String orderNo, Integer orderNumber) {
		// Only activityId stays null.
		this.planId = planId;
		this.channelId = channelId;
		this.couponCode = couponCode;
		this.orderNo = orderNo;
		this.orderNumber = orderNumber;
	}

	/** 退款 */
	public ParamBean(String couponCode, String orderNo) {
		// planId, channelId, orderNumber and activityId stay null.
		this.couponCode = couponCode;
		this.orderNo = orderNo;
	}

	/** 绑定 */
	public ParamBean(Long activityId) {
		// Only activityId is set.
		this.activityId = activityId;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

}
