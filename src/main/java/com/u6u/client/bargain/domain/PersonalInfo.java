/*
 * Carries a user's profile (login, face, phone and name) plus four order and bill counts, all held
 * as strings.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class PersonalInfo implements Serializable{
	/**
	 * 类名：PersonalInfo.java
	 */
	private static final long serialVersionUID = -2650396830566124518L;
	
	public String login;
	public String face;
	public String tel;
	public String name;
	public String noPayNum;//待付款订单数
	public String commentBills;//待点评订单数
	public String billNums;//账单数
	public String billTempNums;//待开账单数
}
