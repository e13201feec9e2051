/*
 * Wraps the server's demand actions as blocking calls that each return a parsed result object or
 * null. Every public method except getSingleton first asks BaseHttpTool's singleton for the stored
 * login data. If there is none, it returns null without sending anything. Otherwise it puts the
 * login token first in a form-parameter list, adds its own fields, and posts to SERVER_HOSTS with
 * m=demand and an action name. The inherited doPost returns the reply text, which is logged and
 * parsed by a new Gson into the method's result class; a null reply or a parse exception also
 * gives null.
 */
package com.u6u.client.bargain.http;

import android.content.Context;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetBidQuotesResult;
import com.u6u.client.bargain.http.response.GetBidsResult;
import com.u6u.client.bargain.http.response.GetBillDetailResult;
import com.u6u.client.bargain.http.response.GetDemandResult;
import com.u6u.client.bargain.http.response.GetQuoteDetailResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.http.response.SendDemandResult;
import com.u6u.client.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DemandHttpTool extends AbstractHttpTool{
	/**
	 * Module name placed after ?m= in every URL built in this class; changing it sends all of
	 * these calls to a different server module.
	 */
	private static final String module = "demand";
	
	/**
	 * Lazily created shared instance, written only inside the synchronized getSingleton.
	 */
	private static DemandHttpTool service = null;
	
	/**
	 * 获取servie实例（单例模式，确保只有一个实例对象）
	 * @return
	 */
	public static synchronized DemandHttpTool getSingleton() {
		// The null check and the assignment both run under the class lock, so two threads calling
		// at once cannot each create an instance.
		if(service == null)
			service = new DemandHttpTool();
		
		return service;
	}
	
	/**
	 * 获取需求
	 * @param context
	 * @return
	 */
	public GetDemandResult getDemand(Context context) {
		// 首先判断是否已经登录
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		// With no stored login there is no token to send, so the method returns null before any
		// network work. Callers therefore get the same null for not logged in, no reply and
		// unparsable reply.
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// The token is the only parameter, so the request carries nothing beyond the login
		// identity.
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getDemand";
		
		// doPost, inherited from AbstractHttpTool, returns the reply text. A null result skips
		// parsing and falls through to the final return null.
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getDemand====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				// Gson maps JSON fields by name onto GetDemandResult. A malformed body throws, is
				// caught and printed below, and the method then returns null.
				GetDemandResult result = gson.fromJson(jsonStr, GetDemandResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 发布需求
	 * @param context
	 * @param hotelList 意向酒店列表
	 * @param startDay 入住
	 * @param endDay 离店
	 * @param nums 房晚数
	 * @param price 最高接受总价
	 * @param money 预付金额
	 * @param breakfast 早餐
	 * @param houseType 房型
	 * @return
	 */
	public SendDemandResult sendDemand(Context context, List<DemandHotelInfo> hotelList, String startDay, String endDay,
			String nums, String price, String money, String breakfast, String houseType, String isTicket, String isCredit) {
		// The hotel list is turned into one JSON array string up front, so the same text is both
		// logged and sent as the single hotel parameter.
		String hotelListJsonStr = new Gson().toJson(hotelList);
		// Arguments are logged before the login check, so they appear in the log even when the
		// call ends without a request.
		LogUtils.debug("HttpTool", "sendDemand参数，hotelList=" + hotelListJsonStr
				+ "，startDay=" + startDay
				+ "，endDay=" + endDay
				+ "，nums=" + nums
				+ "，price=" + price
				+ "，money=" + money
				+ "，breakfast=" + breakfast
				+ "，houseType=" + houseType
				+ "，isCredit=" + isCredit);
		
		// 首先判断是否已经登录
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// Fields follow the token in a fixed order. nums, price and money are passed on as the
		// caller's strings, with no conversion or range check here.
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		nameValuePairs.add(new BasicNameValuePair("hotel", hotelListJsonStr));
		nameValuePairs.add(new BasicNameValuePair("startDay", startDay));
		nameValuePairs.add(new BasicNameValuePair("endDay", endDay));
		nameValuePairs.add(new BasicNameValuePair("nums", nums));
		nameValuePairs.add(new BasicNameValuePair("price", price));
		nameValuePairs.add(new BasicNameValuePair("money", money));
		nameValuePairs.add(new BasicNameValuePair("isTicket", isTicket));
		nameValuePairs.add(new BasicNameValuePair("isCredit", isCredit));
		// breakfast and houseType are optional: a null value leaves the key out entirely. The
		// fields above are added even when their value is null.
		if(breakfast != null)
			nameValuePairs.add(new BasicNameValuePair("breakfast", breakfast));
		if(houseType != null)
			nameValuePairs.add(new BasicNameValuePair("houseType", houseType));
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=sendDemand";
		
		// Same post, log and parse path as getDemand, but the reply is read as SendDemandResult.
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "sendDemand====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				SendDemandResult result = gson.fromJson(jsonStr, SendDemandResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 取消需求
	 * @param context
	 * @param demandId 需求Id
	 * @return
	 */
	public CommonResult cancelDemand(Context context, String demandId) {
		// 首先判断是否已经登录
		LogUtils.debug("HttpTool", "cancelDemand参数，demandId=" + demandId);
		// The demandId is logged before the login check, so it is recorded even if no request
		// follows.
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		// demandId is sent unchecked to the cancelDemand action. cancelBid below posts the same
		// two parameters to newCancelDemand instead.
		nameValuePairs.add(new BasicNameValuePair("demandId", demandId));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=cancelDemand";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "cancelDemand====>" + jsonStr);
		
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
	 * 获取报价详情详情
	 * @param context
	 * @param quoteId
	 * @return
	 */
	public GetQuoteDetailResult getQuoteDetail(Context context, String quoteId) {
		// 首先判断是否已经登录
		LogUtils.debug("HttpTool", "getQuoteDetail参数，quoteId=" + quoteId);
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		// The quote id is the only field besides the token, and it is sent to the getQuoteById
		// action.
		nameValuePairs.add(new BasicNameValuePair("quoteId", quoteId));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getQuoteById";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getQuoteDetail====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetQuoteDetailResult result = gson.fromJson(jsonStr, GetQuoteDetailResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 确认订单
	 * @param context
	 * @param billId
	 * @return
	 */
	public GetBillDetailResult confirmQuote(Context context, String billId) {
		// 首先判断是否已经登录
		LogUtils.debug("HttpTool", "confirmQuote参数，billId=" + billId);
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		// A billId is posted to the sendDemandPay action, and the reply is parsed as bill details
		// rather than a plain status.
		nameValuePairs.add(new BasicNameValuePair("billId", billId));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=sendDemandPay";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "confirmQuote====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetBillDetailResult result = gson.fromJson(jsonStr, GetBillDetailResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取竞价列表
	 * @param context
	 * @return
	 */
	public GetBidsResult getUserBids(Context context) {
		// 首先判断是否已经登录
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		// Same token-only body as getDemand, but it is sent to the getDemands action and the reply
		// is read as GetBidsResult.
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getDemands";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getUserBids====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetBidsResult result = gson.fromJson(jsonStr, GetBidsResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取某个需求的列表
	 * @param context
	 * @param demandId
	 * @return
	 */
	public GetBidQuotesResult getBidQuotes(Context context, String demandId) {
		// 首先判断是否已经登录
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		// The demandId is sent to the getDemandInfo action, and the reply is parsed into
		// GetBidQuotesResult.
		nameValuePairs.add(new BasicNameValuePair("demandId", demandId));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getDemandInfo";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "getBidQuotes====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				GetBidQuotesResult result = gson.fromJson(jsonStr, GetBidQuotesResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 取消竞价需求
	 * @param context
	 * @param demandId
	 * @return
	 */
	public CommonResult cancelBid(Context context, String demandId) {
		// 首先判断是否已经登录
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		// Same token and demandId pair as cancelDemand, but it goes to the newCancelDemand action.
		nameValuePairs.add(new BasicNameValuePair("demandId", demandId));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=newCancelDemand";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "cancelBid====>" + jsonStr);
		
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
	 * 再次竞价
	 * @param context
	 * @param quoteId
	 * @param quotePrice
	 * @return
	 */
	public CommonResult rebid(Context context, String quoteId, String quotePrice) {
		// 首先判断是否已经登录
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData == null)
			return null;
						
		// 设置参数
		List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", loginData.token));
		nameValuePairs.add(new BasicNameValuePair("quoteId", quoteId));
		// quotePrice is sent under the key price, as the caller's string, to the resetQuotePrice
		// action.
		nameValuePairs.add(new BasicNameValuePair("price", quotePrice));
	
		// 发出请求
		String url = BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=resetQuotePrice";
		
		String jsonStr = doPost(url, nameValuePairs);
		LogUtils.debug("HttpTool", "rebid====>" + jsonStr);
		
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
}
