package com.u6u.client.bargain.domain;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable{
	/**
	 * 类名：AuthInfo.java
	 */
	private static final long serialVersionUID = 4557243356372782586L;
	
	/**
	 * Status codes 1 to 4 are strings, so compare them as text.
	 */
	public String status;//1提交 2审核中 3已通过 4已拒绝
	
	public String comName;//公司名称
	public String comTel;//公司电话
	public String comType;//公司类型
	public String comUserName;//公司联系人
	public List<String> comFiles;//资质文件1
}
