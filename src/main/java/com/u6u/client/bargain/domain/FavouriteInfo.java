/*
 * One saved hotel from the favourites reply: its ID, name, main image and address.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class FavouriteInfo implements Serializable {
	private static final long serialVersionUID = -3305906530219418207L;

	public String hotelId;// 酒店ID
	public String name;// 酒店名称
	public String litpic;// 酒店主图
	public String address;// 酒店地址
}
