/*
 * Pairs an order ID with its description, both as plain public strings.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	private static final long serialVersionUID = -2773679389704030460L;
	//订单ID
	public String orderId;
	//订单描述
	public String orderName;
}
