/*
 * Gathers a hotel's summary, its phone and payment arrays, and its nested images, facilities,
 * score and room list in one Serializable object. The whole hotel can therefore be passed between
 * screens as a single Intent extra.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Numbers (prices, tuanNum, lat/lng, distance) are strings, parsed by the callers.
 */
public class HotelInfo implements Serializable {
	private static final long serialVersionUID = -7390232545712716357L;

	public String hotelId;// 酒店ID
	public String name;// 酒店名称
	public String star;// 星级
	public String litpic;// 主图
	public String address;// 地址
	public String area;// 区域
	public String lat;// 纬度
	public String lng;// 经度
	public String distance;// 距离（米）
	public String price;// 网络价
	public String vipPrice;// 会员价
	public String tuanNum;// 最少间夜数
	public String tip;// 提示
	public String vipInfo;// 会员说明
	public String circumInfo;// 周边信息
	public String content;// 酒店介绍（HTML）
	public String[] tels;// 酒店电话
	public String[] payType;// 支持的支付方式
	public ImageInfo imgs;// 酒店图片
	public FacilityInfo facility;// 酒店设施
	public CommentInfo comment;// 评分
	public List<HourseInfo> house;// 房型
}
