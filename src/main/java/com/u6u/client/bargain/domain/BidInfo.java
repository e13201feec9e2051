package com.u6u.client.bargain.domain;

import java.io.Serializable;
import java.util.List;

public class BidInfo implements Serializable{
	private static final long serialVersionUID = -2693740298009804307L;
	public String demandId;//竞价单ID
	public String startDay;//入店日期 年-月-日
	public String endDay;//离店日期 年-月-日
	public String nums;//房间数
	public String breakType;//早负	
	public String houseType;//房间类型  大床/双床	
	public String isCredit;//首选酒店	
	public String price;//架梯价
	public String isTicket;//是否报销单
	public String createTime;//添加时间
	public List<String> sendHotels;//发送酒店
	/**
	 * Status is text, so compare with "0" to "3" as strings.
	 */
	public String status;//0待处理 1已成功 2已拒绝 3已失效
	public List<String> chooseHotels;//已选择的酒店
	
	/**
	 * Only the exact value "1" means shown; any other value means hidden. The bid list calls
	 * equals on it, so it must not be null.
	 */
	public String showSign;//是否展示 1表示展示 其他的表示不展示
}
