/*
 * Jackson binding target for one screening returned by the schedule service, found as the data
 * field of SheduleInfo. The class-level ignoreUnknown lets the reply carry keys not declared here
 * without failing the parse, and the same annotation on extraInfo gives the nested object that
 * tolerance too. Values are stored as received; nothing is converted or checked.
 */
package com.jalsano.couponcard.shedule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 排期(场次)信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

	/** 影院id */
	private Long cinemaId;

	/** 影院名称 */
	private String cinemaName;

	/** 影厅编号 */
	private String hallNo;

	/** 影片id */
	private String movieId;

	/** 影片名称 */
	private String movieName;

	/** 放映类型(2D/3D/IMAX等) */
	private String screenType;

	/** 放映开始时间 */
	private String starttime;

	/** 影院售价 */
	private Float price;

	/** 结算价(成本价) */
	private Float cost;

	/** 扩展信息 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private ExtraInfo extraInfo;

	public Long getCinemaId() {
		return cinemaId;
	}

	public void setCinemaId(Long cinemaId) {
		this.cinemaId = cinemaId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getHallNo() {
		return hallNo;
	}

	public void setHallNo(String hallNo) {
		this.hallNo = hallNo;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getScreenType() {
		return screenType;
	}

	public void setScreenType(String screenType) {
		this.screenType = screenType;
	}

	/**
	 * Kept as the raw string from the reply; parse it with a format that matches the service's
	 * text before comparing times.
	 */
	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * Price and cost are Float, so JSON numbers bind as binary floating point, and absent keys
	 * leave them null.
	 */
	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getCost() {
		return cost;
	}

	public void setCost(Float cost) {
		this.cost = cost;
	}

	public ExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(ExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}

}
