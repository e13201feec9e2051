/*
 * Holds a request with a hotel ID, check-in and leave dates as strings, three int counts and an
 * array of occupant names.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class GrabInfo implements Serializable{
	private static final long serialVersionUID = -2339736080232388782L;
	//酒店ID
	public String hotelId;
	//开始日期
	public String checkTime;
	//结束日期
	public String leaveTime;
	//房间数
	public int num;
	//入住人数
	public int price;
	//价格
	public int money;
	//入住人
	public String[] receivers;
}
