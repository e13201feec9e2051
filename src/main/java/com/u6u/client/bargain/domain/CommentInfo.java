/*
 * Carries review totals as text: a record count, four category scores and the average of those
 * four, all as strings.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class CommentInfo implements Serializable{
	private static final long serialVersionUID = -5142199020248394901L;
	
	public String count;//记录数
	public String sendTimeScore;//及时分
	public String heathScore;//卫生分
	public String serverScore;//服务分
	public String bargainScore;//价格分
	public String averageScore;//以上四个分数的加总平均分
}
