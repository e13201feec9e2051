/*
 * Summary of one order as shown in an order list: hotel, position, check-in day and status codes,
 * all Strings using the same codes as BillDetailInfo.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class BillInfo implements Serializable {
	private static final long serialVersionUID = 2516270451928380312L;

	public String billId;// 订单ID
	public String hotelId;// 酒店ID
	public String hotelName;// 酒店名称
	public String address;// 酒店地址
	public String lat;// 纬度
	public String lng;// 经度
	public String startDay;// 入住日期 年-月-日
	public String status;// 0待支付 2已确认 3已过期 4已取消 5已满房 6向酒店询房
	public String payType;// 1到店付 2支付宝 5信用住
	public String expireSeconds;// 还有xxx秒过期
	public String limitTime;// 最晚到店时间
	public String isComment;// 0未点评 1已点评
}
