/*
 * One area entry from the area list reply, Serializable so it can be passed in an Intent or
 * Bundle.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class AreaInfo implements Serializable {
	private static final long serialVersionUID = 3190264480572390187L;

	public String areaId;// 区域ID，"0"表示不限
	public String areaName;// 区域名称
}
