/*
 * Outer envelope of the schedule service's JSON reply: an error code and message plus one Data
 * entry, with unknown keys ignored so extra reply fields do not break binding.
 */
package com.jalsano.couponcard.shedule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 排期(场次)接口返回信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SheduleInfo {

	/** 错误码 0为成功 */
	private Integer errCode;

	/** 错误信息 */
	private String errMsg;

	/** 场次信息 */
	private Data data;

	public Integer getErrCode() {
		return errCode;
	}

	public void setErrCode(Integer errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

}
