/*
 * Describes a room type in a hotel's room list and also serves as a quote. In a quote, billId
 * names the bill and isValid "0" marks it as not yet confirmed.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

/**
 * A room type. Numbers (prices, depotNum) are strings; depotNum is parsed as an int.
 */
public class HourseInfo implements Serializable {
	private static final long serialVersionUID = -2940412938017634985L;

	public String houseId;// 房型ID
	public String name;// 房型名称
	public String price;// 网络价
	public String vipPrice;// 会员价
	public String depotNum;// 剩余可预定数量
	public String breakfast;// 早餐情况
	public String bed;// 床型
	public String area;// 面积
	public String floor;// 楼层
	public String persion;// 可住人数
	public String content;// 描述（HTML）
	public String[] imgs;// 图片（相对路径）
	public String billId;// 报价对应的订单ID
	public String isValid;// 0表示报价待确认（确认后生成订单）
}
