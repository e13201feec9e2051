/*
 * Holds configuration values as strings. sendPriceDiss starts at "0.5" and activityCount at "0",
 * so reading them before any assignment gives those strings rather than null.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class ConfigInfo implements Serializable {
	/**
	 * 类名：ConfigInfo.java
	 */
	private static final long serialVersionUID = -2285884468648258790L;

	public String defaultHotelId;// 推荐酒店
	
	public String sendPriceDiss = "0.5";//加价折数
	
	public String activityCount = "0";//活动个数
}
