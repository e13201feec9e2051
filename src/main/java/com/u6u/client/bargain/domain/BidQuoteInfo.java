package com.u6u.client.bargain.domain;

import java.io.Serializable;

/**
 * Every field is a String, so prices and seconds must be parsed by callers.
 */
public class BidQuoteInfo implements Serializable{
	private static final long serialVersionUID = -1152971481983077064L;
	
	public String billId;//竞价单ID
	public String createTime;//竞价单创建时间
	public String huanLogin;//环信登录名
	public String expireSeconds;//还有xxx秒过期
	public String quoteId;//报价单ID
	/**
	 * Only "1" restricts booking to credit stays.
	 */
	public String isCredit;//是否只在信用住预定 1表示只信用住
	public String expireTime;//过期时间
	public String hotelId;//酒店ID
	public String hotelName;//酒店名称
	public String housePrice;//我们门市价	
	public String houseVipPrice;//会员价(协议价)		
	public String houseArea;//房间面积	
	public String houseBed;//床型	
	public String houseBreakfast;//早餐情况	
	public String saleName;//销售员姓名	
	public String saleFace;//销售员头像	
	public String quotePrice;//竞价单报价	
	public String price;//竞价单价格
	public String saleTel;//销售员手机号
	public String memo;//竞价单备注
	/**
	 * Status is a string code; "1" means terminated.
	 */
	public String status;//竞价单状态 0，1已终止 
	public String houseName;//房型
	public String housePic;//规格
	public String houseId;//房型ID
}
