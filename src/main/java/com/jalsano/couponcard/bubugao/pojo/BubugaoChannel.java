/*
 * Carries one channel's id, username, signing key and display name as a plain object. It extends
 * no base class and has no mapper annotation, unlike the domain classes, so values reach it only
 * through the constructor or the setters.
 */
package com.jalsano.couponcard.bubugao.pojo;

/**
 * 步步高渠道信息
 */
public class BubugaoChannel {

	/** 渠道Id */
	private Long id;

	/** 渠道用户名 */
	private String username;

	/** 签名密钥 */
	private String secretKey;

	/** 渠道名称 */
	private String channelName;

	/**
	 * Declaring this constructor removes Java's implicit no-argument constructor, so every
	 * instance must be created with all four values at once. Null is accepted for any of them.
	 */
	public BubugaoChannel(Long id, String username, String secretKey, String channelName) {
		this.id = id;
		this.username = username;
		this.secretKey = secretKey;
		this.channelName = channelName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return this.username;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSecretKey() {
		return this.secretKey;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return this.channelName;
	}
}
