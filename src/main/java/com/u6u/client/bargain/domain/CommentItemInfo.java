package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class CommentItemInfo implements Serializable{
	private static final long serialVersionUID = 3846754120136977295L;
	
	public String userName;//用户名
	public String createTime;//时间
	public String sendTimeScore;//及时分
	public String heathScore;//卫生分
	public String serverScore;//服务分
	public String bargainScore;//价格分
	/**
	 * Same average as in CommentInfo but for one review, and also received rather than computed.
	 */
	public String averageScore;//以上四个分数的加总平均分
	public String content;//点评内容
	public String houseName;//房型
	public String hotelName;//酒店名称
}
