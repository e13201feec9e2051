/*
 * Wraps the server's "mine" module for the signed-in user. Each public method reads the stored
 * login token and posts it, with any extra form fields, to SERVER_HOSTS with the query
 * m=mine&a=<action>. It then logs the raw reply and parses it with Gson into a response class.
 * Every method returns null in three cases: no login data, a null reply from doPost, or an
 * exception while parsing. No per-request state is kept, so calls only depend on the user having
 * logged in first.
 */
package com.u6u.client.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetFavouritesResult;
import com.u6u.client.bargain.http.response.GetHotelMessagesResult;
import com.u6u.client.bargain.http.response.GetPersonalInfoResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MineHttpTool extends AbstractHttpTool {

	/**
	 * Lazily created shared instance; it is only assigned inside the synchronized getSingleton, so
	 * concurrent first calls still end up with one object.
	 */
	private static MineHttpTool service = null;

	/**
	 * Value of the m query parameter, so every URL below is built as SERVER_HOSTS + "?m=mine&a=" +
	 * action, e.g. SERVER_HOSTS + "?m=mine&a=index" for getPersonalInfo.
	 */
	private static final String module = "mine"; // 模块名称

	/** 单例模式 */
	public static synchronized MineHttpTool getSingleton() {

		if (service == null) {
			service = new MineHttpTool();
		}

		return service;
	}

	/**
	 * 个人中心
	 */
	public GetPersonalInfoResult getPersonalInfo(Context context) {

		// The token comes from BaseHttpTool's stored login info; without it no request is sent,
		// and callers cannot tell this null apart from a network or parse failure.
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));

		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=index", parameters);

		LogUtils.debug("HttpTool", "getPersonalInfo====>" + result);

		// A null reply skips parsing; malformed JSON makes fromJson throw, the trace is printed,
		// and the method falls through to null as well.
		if (result != null) {
			try {
				return new Gson().fromJson(result, GetPersonalInfoResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 修改昵称
	 */
	public CommonResult updateName(Context context, String name) {

		// The name is logged before the login check, so it shows up in the log even when no
		// request is sent.
		LogUtils.debug("HttpTool", "updateName参数，name=" + name);

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));
		parameters.add(new BasicNameValuePair("name", name));

		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=setName", parameters);

		LogUtils.debug("HttpTool", "updateName====>" + result);

		if (result != null) {
			try {
				// Parsed into the same CommonResult type that setFace, setTel and delHotel replies
				// use.
				return new Gson().fromJson(result, CommonResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 修改头像地址
	 */
	public CommonResult updatePortrait(Context context, String portrait) {

		// The log label says name, but the value printed is the portrait argument.
		LogUtils.debug("HttpTool", "updatePortrait参数，name=" + portrait);

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));
		// The portrait value goes to the server under the field name faceUrl for action setFace.
		parameters.add(new BasicNameValuePair("faceUrl", portrait));

		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=setFace", parameters);

		LogUtils.debug("HttpTool", "updatePortrait====>" + result);

		if (result != null) {
			try {
				return new Gson().fromJson(result, CommonResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 修改手机号码
	 */
	public CommonResult updatePhone(Context context, String phone, String code) {

		// the verification code is not written to the log
		LogUtils.debug("HttpTool", "updatePhone参数，phone=" + phone + "，code="
				+ "******");

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));
		parameters.add(new BasicNameValuePair("tel", phone));
		// The code is posted unmasked in the "coder" field; only the log line above hides it.
		parameters.add(new BasicNameValuePair("coder", code));

		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=setTel", parameters);

		LogUtils.debug("HttpTool", "updatePhone====>" + result);

		if (result != null) {
			try {
				return new Gson().fromJson(result, CommonResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取我的收藏
	 */
	public GetFavouritesResult getFavourites(Context context) {

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));

		// Action getHotels returns the favourites, which are parsed into GetFavouritesResult.
		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=getHotels", parameters);

		LogUtils.debug("HttpTool", "getFavourites====>" + result);

		if (result != null) {
			try {
				return new Gson().fromJson(result,
						GetFavouritesResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除收藏
	 */
	public CommonResult deleteFavourite(Context context, String hotelId) {

		LogUtils.debug("HttpTool", "deleteFavourite参数，hotelId=" + hotelId);

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));
		// No check is made on hotelId here; whatever is passed is posted, and the server's reply
		// decides the outcome.
		parameters.add(new BasicNameValuePair("hotelId", hotelId));

		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=delHotel", parameters);

		LogUtils.debug("HttpTool", "deleteFavourite====>" + result);

		if (result != null) {
			try {
				return new Gson().fromJson(result, CommonResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取我的消息
	 */
	public GetHotelMessagesResult getHotelMessages(Context context) {

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData == null) { // 没有登录信息
			return null;
		}
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		parameters.add(new BasicNameValuePair("token", loginData.token));

		// Action getMessages; the reply is parsed into GetHotelMessagesResult, with the same null
		// rules as the other methods.
		String result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module
				+ "&a=getMessages", parameters);

		LogUtils.debug("HttpTool", "getHotelMessages====>" + result);

		if (result != null) {
			try {
				return new Gson().fromJson(result,
						GetHotelMessagesResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
