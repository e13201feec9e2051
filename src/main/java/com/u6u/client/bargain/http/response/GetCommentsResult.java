/*
 * Reply for comments where data is an object holding a list field, so the JSON reads data.list;
 * status and msg sit beside it.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.CommentItemInfo;

import java.io.Serializable;
import java.util.List;

public class GetCommentsResult implements Serializable {

	private static final long serialVersionUID = 537827032806217906L;
	
	public int 	status;
	public String msg;
	public CommentItemObj data;
	
	/**
	 * 评论列表
	 *
	 */
	public class CommentItemObj implements Serializable {

		private static final long serialVersionUID = -5198555245361835840L;
		
		public List<CommentItemInfo>				list;//评论列表
	}
}
