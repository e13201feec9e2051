/*
 * Wraps the server's hotel module for areas, hotel search and detail, pay types, comments, daily
 * room prices and banners. Each method builds a form-parameter list and posts it with the
 * inherited doPost to SERVER_HOSTS, using m=hotel and an action name. It then logs the reply and
 * parses it with a new Gson into a result class. It returns null when the reply is null or fails
 * to parse. Only getHotelPayType and submitHotelComment look up the login token through
 * BaseHttpTool; they return null before any request if none is stored.
 */
package com.u6u.client.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetAreasResult;
import com.u6u.client.bargain.http.response.GetBannersResult;
import com.u6u.client.bargain.http.response.GetCommentsResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.GetHotelsResult;
import com.u6u.client.bargain.http.response.GetHoursePriceResult;
import com.u6u.client.bargain.http.response.GetPayTypeResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotelHttpTool extends AbstractHttpTool{
	/**
	 * Module name used after ?m= in every URL built in this class.
	 */
	private static final String module = "hotel";
	
	/**
	 * Lazily created shared instance, assigned only inside the synchronized getSingleton.
	 */
	private static HotelHttpTool service = null;
	
	/**
	 * 获取servie实例（单例模式，确保只有一个实例对象）
	 * @return
	 */
	public static synchronized HotelHttpTool getSingleton() {
		if(service == null)
			service = new HotelHttpTool();
		
		return service;
	}
	
	/**
	 * 获取地址列表
	 * @return
	 */
	public GetAreasResult getAreas() {							
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// cityId is a fixed literal that getHotels also sends, so both calls always use the same
		// value; changing it means editing both places.
		nameValuePairs.add(new BasicNameValuePair("cityId", "558243afb33494041f000029"));
		
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getArea";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getAreas====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetAreasResult result = gson.fromJson(jsonStr, GetAreasResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取酒店列表
	 * @param startDay
	 * @param endDay
	 * @param houseNums
	 * @param areaId
	 * @param star
	 * @param price
	 * @param sort
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public GetHotelsResult getHotels(String startDay, String endDay, String houseNums, String areaId,
			String star, String price, String sort, String page, String pageSize, String lat, String lng, String key) {	
		// Every argument is logged before the list is built, including nulls, which print as the
		// text null.
		LogUtils.debug("HttpTool", "getHotels参数，startDay=" + startDay
				+ "，endDay=" + endDay
				+ "，houseNums=" + houseNums
				+ "，areaId=" + areaId
				+ "，star=" + star
				+ "，price=" + price
				+ "，sort=" + sort
				+ "，page=" + page
				+ "，pageSize=" + pageSize
				+ "，lat=" + lat
				+ "，lng=" + lng
				+ "，key=" + key);
		
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cityId", "558243afb33494041f000029"));
		nameValuePairs.add(new BasicNameValuePair("startDay", startDay));
		nameValuePairs.add(new BasicNameValuePair("endDay", endDay));
		// Filter and paging values are strings passed on as given, null included; nothing here
		// validates page or pageSize.
		nameValuePairs.add(new BasicNameValuePair("houseNums", houseNums));
		nameValuePairs.add(new BasicNameValuePair("areaId", areaId));
		nameValuePairs.add(new BasicNameValuePair("star", star));
		nameValuePairs.add(new BasicNameValuePair("price", price));
		nameValuePairs.add(new BasicNameValuePair("sort", sort));
		nameValuePairs.add(new BasicNameValuePair("page", page));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize));
		// Coordinates are sent only as a pair. If either lat or lng is null both are left out, so
		// a single coordinate is never sent.
		if(lat != null && lng != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", lat));
			nameValuePairs.add(new BasicNameValuePair("lng", lng));
		}
		// key is optional and omitted when null.
		if(key != null)
			nameValuePairs.add(new BasicNameValuePair("key", key));
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getHotel";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getHotels====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetHotelsResult result = gson.fromJson(jsonStr, GetHotelsResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取酒店详情
	 * @param hotelId
	 * @return
	 */
	public GetHotelDetailResult getHotelDetail(String hotelId, String startDay, String endDay) {
		LogUtils.debug("HttpTool", "getHotelDetail参数，hotelId=" + hotelId);
		
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// startDay and endDay go with the hotel id, although only the id is logged above.
		nameValuePairs.add(new BasicNameValuePair("hotelId", hotelId));
		nameValuePairs.add(new BasicNameValuePair("startDay", startDay));
		nameValuePairs.add(new BasicNameValuePair("endDay", endDay));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getHotelItem";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getHotelDetail====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetHotelDetailResult result = gson.fromJson(jsonStr, GetHotelDetailResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取支付类型
	 * @param hotelId
	 * @return
	 */
	public GetPayTypeResult getHotelPayType(Context context, String hotelId) {	
		LogUtils.debug("HttpTool", "getHotelPayType参数，hotelId=" + hotelId);
		
		// Pay type is one of the two hotel calls that need login. It returns null with no request
		// when no login data is stored.
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
							
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// Token first, then the hotel id, posted to the getHotelPayType action.
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		nameValuePairs.add(new BasicNameValuePair("hotelId", hotelId));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getHotelPayType";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getHotelPayType====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetPayTypeResult result = gson.fromJson(jsonStr, GetPayTypeResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取酒店评论
	 * @param context
	 * @param hotelId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public GetCommentsResult getHotelComment(Context context, String hotelId, int page, int pageSize) {
		LogUtils.debug("HttpTool", "getHotelComment参数，hotelId=" + hotelId);
									
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// The Context argument is not used and no token is sent. page and pageSize are ints turned
		// into decimal text; for example, page 2 and pageSize 10 become "2" and "10".
		nameValuePairs.add(new BasicNameValuePair("hotelId", hotelId));
		nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getHotelComment";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getHotelComment====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetCommentsResult result = gson.fromJson(jsonStr, GetCommentsResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 提交评论
	 * @param context
	 * @param billId
	 * @return
	 */
	public CommonResult submitHotelComment(Context context, String billId, float bargainScore, float sendTimeScore,
			float healthScore, float serviceScore, String content) {												
		// Submitting a comment needs login; a missing login returns null before any parameters are
		// built.
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
		
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		nameValuePairs.add(new BasicNameValuePair("billId", billId));
		// Scores are floats sent through String.valueOf, so 4 becomes "4.0" and 4.5 stays "4.5".
		nameValuePairs.add(new BasicNameValuePair("bargainScore", String.valueOf(bargainScore)));
		nameValuePairs.add(new BasicNameValuePair("sendTimeScore", String.valueOf(sendTimeScore)));
		// The request keys differ from the parameter names: the health score goes under heathScore
		// and the service score under serverScore, exactly as written.
		nameValuePairs.add(new BasicNameValuePair("heathScore", String.valueOf(healthScore)));
		nameValuePairs.add(new BasicNameValuePair("serverScore", String.valueOf(serviceScore)));
		nameValuePairs.add(new BasicNameValuePair("content", content));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=sendHotelComment";
		
		// The reply is parsed as CommonResult, and a null reply or bad JSON gives null.
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "submitHotelComment====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				CommonResult result = gson.fromJson(jsonStr, CommonResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 根据日期获取房型价格
	 * @param context
	 * @param hotelId
	 * @param houseId
	 * @param day
	 * @return
	 */
	public GetHoursePriceResult getHoursePrice(Context context, String hotelId, String houseId, String day) {												
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// No login or token: the lookup sends only hotel id, house id and the day string to the
		// getHousePriceByDay action.
		nameValuePairs.add(new BasicNameValuePair("hotelId", hotelId));
		nameValuePairs.add(new BasicNameValuePair("houseId", houseId));
		nameValuePairs.add(new BasicNameValuePair("day", day));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getHousePriceByDay";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getHoursePrice====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetHoursePriceResult result = gson.fromJson(jsonStr, GetHoursePriceResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取Banner列表
	 * @param context
	 * @return
	 */
	public GetBannersResult getBanners(Context context) {												
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();

		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getBanners";
		
		// The empty parameter list is still posted, so getBanners is a POST with no form fields.
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getBanners====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetBannersResult result = gson.fromJson(jsonStr, GetBannersResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
