/*
 * Jackson binding target for one hall record from the cinema platform. It holds the hall's cinema,
 * number and name, type, seat count, source, platform and delete flag. Every field is a boxed
 * type, so a key missing from the reply leaves null instead of 0, and unknown keys are ignored.
 */
package com.jalsano.couponcard.verify.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 影院影厅信息(影院平台接口返回)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CinemaHallBean {

	/** 影院id */
	private Long cinemaId;

	/** 删除标记 */
	private Integer del;

	/** 影厅名称 */
	private String hallName;

	/** 影厅编号 */
	private String hallNo;

	/** 影厅类型 */
	private Integer hallType;

	/** 主键 */
	private Long id;

	/** 平台(院线)id */
	private Long platform;

	/** 座位数 */
	private Integer seatCount;

	/** 来源 */
	private Integer source;

	public Long getCinemaId() {
		return cinemaId;
	}

	public void setCinemaId(Long cinemaId) {
		this.cinemaId = cinemaId;
	}

	public Integer getDel() {
		return del;
	}

	public void setDel(Integer del) {
		this.del = del;
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}

	/**
	 * hallNo is a String here, just as in Data, so the two can be matched with equals.
	 */
	public String getHallNo() {
		return hallNo;
	}

	public void setHallNo(String hallNo) {
		this.hallNo = hallNo;
	}

	public Integer getHallType() {
		return hallType;
	}

	public void setHallType(Integer hallType) {
		this.hallType = hallType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPlatform() {
		return platform;
	}

	public void setPlatform(Long platform) {
		this.platform = platform;
	}

	/**
	 * Null when the reply omits the count; unbox only after a null check.
	 */
	public Integer getSeatCount() {
		return seatCount;
	}

	public void setSeatCount(Integer seatCount) {
		this.seatCount = seatCount;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

}
