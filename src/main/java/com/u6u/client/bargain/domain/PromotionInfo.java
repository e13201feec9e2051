/*
 * Describes a promotion item: an id whose note reads as the click action, plus a title,
 * description, link and image.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class PromotionInfo implements Serializable{
	private static final long serialVersionUID = 874158107211121325L;
	
	public String id;//0表示不点击，1表示网页，2表示图集
	public String title;//标题
	public String des;//描述
	public String url;//链接
	public String img;//主图
}
