package com.u6u.client.bargain.domain;

import java.io.Serializable;

/**
 * Unlike most info classes here, counts and amounts are int fields, and receivers is a plain
 * array.
 */
public class BargainInfo implements Serializable{
	private static final long serialVersionUID = -4912528006605014091L;
	//酒店ID
	public String hotelId;
	//开始日期
	public String checkTime;
	//结束日期
	public String leaveTime;
	//地区
	public String area;
	//房间数
	public int num;
	//入住人数
	public int price;
	//价格
	public int money;
	//床型
	public String bed;
	//自定义房间名称
	public String hourseName;
	//自定义房型ID
	public String hourseId;
	//入住人
	public String[] receivers;
}
