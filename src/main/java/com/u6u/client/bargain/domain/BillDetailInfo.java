/*
 * Full detail of one hotel order, adding room, price, guest and salesperson fields to what
 * BillInfo carries. Every value arrives as a String, codes and counts included. Codes such as
 * status and payType are therefore compared as strings, and counts such as nums must be parsed
 * before use.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class BillDetailInfo implements Serializable {
	private static final long serialVersionUID = -8313460253207126414L;

	public String billId;// 订单ID
	public String billCoder;// 订单号
	public String createTime;// 下单时间 年-月-日 时:分:秒
	public String status;// 0待支付 2已确认 3已过期 4已取消 5已满房 6向酒店询房
	public String payType;// 1到店付 2支付宝 5信用住
	public String isCredit;// 1表示只能信用住
	public String isTicket;// 是否报销单 0否 1是
	public String isComment;// 0未点评 1已点评
	public String expireSeconds;// 还有xxx秒过期
	public String limitTime;// 最晚到店时间
	public String hotelId;// 酒店ID
	public String hotelName;// 酒店名称
	public String address;// 酒店地址
	public String lat;// 纬度
	public String lng;// 经度
	public String houseName;// 房型
	public String houseBreakfast;// 早餐情况
	public String startDay;// 入住日期 年-月-日
	public String endDay;// 离店日期 年-月-日
	public String nums;// 房间数
	public String money;// 总价
	public String saler;// 销售员
	public String salerLogin;// 销售员环信登录名
	public String salerName;// 销售员姓名
	public String salerFace;// 销售员头像
	public String salerTel;// 销售员手机号
	public ContactInfo contact;// 联系人
	public String[] use;// 入住人

	/**
	 * ContactInfo is a non-static inner class, so each instance is tied to an enclosing
	 * BillDetailInfo and cannot be created without one.
	 */
	public class ContactInfo implements Serializable {
		private static final long serialVersionUID = 6470781343712086035L;

		public String name;// 联系人姓名
		public String contactTel;// 联系人电话
	}
}
