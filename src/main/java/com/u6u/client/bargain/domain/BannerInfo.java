/*
 * One banner from the banner list reply: a title plus an image path relative to the server.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class BannerInfo implements Serializable {
	private static final long serialVersionUID = -6201537358126641946L;

	public String title;// 标题
	public String img;// 图片地址（相对路径）
}
