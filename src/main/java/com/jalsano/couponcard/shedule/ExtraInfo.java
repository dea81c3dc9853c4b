/*
 * Holds three string values as a mutable bean, each exposed through a plain getter and setter,
 * with no validation or defaults, so every field stays null until set.
 */
package com.jalsano.couponcard.shedule;

public class ExtraInfo {
	private String linkId;
	private String sectionId;
	private String showSeqno;

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getShowSeqno() {
		return showSeqno;
	}

	public void setShowSeqno(String showSeqno) {
		this.showSeqno = showSeqno;
	}

}
