/*
 * Holds the door price, the member price and the remaining bookable count, each as a string.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class PriceInfo implements Serializable{
	private static final long serialVersionUID = -1548737902242325091L;
	
	public String price;//门市价
	public String vipPrice;//会员价
	public String depotNum;//剩余可预定数量
}
