/*
 * A notice posted by a hotel, with text, a timestamp string and image paths relative to the
 * server.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class HotelMessageInfo implements Serializable {
	private static final long serialVersionUID = 4216839581206534731L;

	public String hotelId;// 酒店ID
	public String hotelName;// 酒店名称
	public String title;// 标题
	public String content;// 内容
	public String createTime;// 时间 年-月-日 时:分:秒
	public String[] imgs;// 图片（相对路径）
}
