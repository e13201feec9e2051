/*
 * One user profile, including chat login and password and, for salespeople, the hotel they belong
 * to.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -1375108563021640926L;

	public String id;// 用户ID
	public String login;// 环信登录名
	public String pwd;// 环信密码
	public String tel;// 手机号
	public String name;// 姓名
	public String face;// 头像
	public String hotelId;// 销售员所属酒店ID
	public String hotelName;// 销售员所属酒店名称
}
