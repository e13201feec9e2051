/*
 * Unlike the other domain types, versionNum and isMust are ints, so they can be compared directly
 * without parsing.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1146361563573924390L;

	public int versionNum;// 版本号
	public String versionName;// 版本名称
	public String content;// 更新说明
	public int isMust;// 1表示强制更新
	public String url;// 下载地址

	public String getVersionName() {
		return versionName;
	}

	public String getUrl() {
		return url;
	}
}
