/*
 * Fetches the promotion list from the "active" module. getPromotions builds lat, lng and city form
 * fields from the given location and posts them to action getActive. It parses the reply with Gson
 * into GetPromotionsResult. No login token is sent, and a null reply or a parse failure yields
 * null.
 */
package com.u6u.client.bargain.http;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.http.response.GetPromotionsResult;
import com.u6u.client.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PromotionHttpTool extends AbstractHttpTool {

	private static PromotionHttpTool service = null;

	private static final String module = "active"; // 模块名称

	/** 单例模式 */
	public static synchronized PromotionHttpTool getSingleton() {

		if (service == null) {
			service = new PromotionHttpTool();
		}

		return service;
	}

	/**
	 * 获取活动列表
	 */
	public GetPromotionsResult getPromotions(LocationInfo locationInfo) {

		List<NameValuePair> parameters = new LinkedList<NameValuePair>();

		// With a location, each value is turned to text by String.valueOf, e.g. a latitude of 30.5
		// is sent as "30.5"; the lng field is filled from getLon.
		if (locationInfo != null) {
			parameters.add(new BasicNameValuePair("lat", String
					.valueOf(locationInfo.getLat())));
			parameters.add(new BasicNameValuePair("lng", String
					.valueOf(locationInfo.getLon())));
			parameters.add(new BasicNameValuePair("city", String
					.valueOf(locationInfo.getCity())));
		} else {
			// Without a location, fixed values are sent instead: "-1" for both coordinates and the
			// hard-coded city 成都, so the request is still made.
			parameters.add(new BasicNameValuePair("lat", "-1"));
			parameters.add(new BasicNameValuePair("lng", "-1"));
			parameters.add(new BasicNameValuePair("city", "成都"));
		}

		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=getActive", parameters);

		LogUtils.debug("HttpTool", "getPromotions====>" + result);

		if (result != null) {
			try {
				return new Gson().fromJson(result, GetPromotionsResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
