/*
 * Pairs a hotel with one of its room types, with names, prices and breakfast copied as text into a
 * single flat object.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

/**
 * Every field is a String; tuanNum is parsed as an int by BidActivity.
 */
public class DemandHotelInfo implements Serializable {
	private static final long serialVersionUID = 1650253014880946337L;

	public String hotelId;// 酒店ID
	public String hotelName;// 酒店名称
	public String hotelShortName;// 酒店简称
	public String tuanNum;// 最少间夜数
	public String houseId;// 房型ID
	public String houseName;// 房型名称
	public String houseType;// 房型
	public String housePrice;// 门市价
	public String houseVipPrice;// 会员价
	public String breakfast;// 早餐情况
}
