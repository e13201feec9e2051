/*
 * Banner list reply: status and msg alongside the banners, each a title and a relative image path.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.BannerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is a bare JSON array of banners.
 */
public class GetBannersResult implements Serializable {

	private static final long serialVersionUID = 5536012377294612703L;

	public int status;
	public String msg;
	public List<BannerInfo> data;
}
