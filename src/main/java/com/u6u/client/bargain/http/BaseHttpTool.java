/*
 * Wraps the account calls for the "passport" and "system" server modules and keeps the signed-in
 * session in a private SharedPreferences table. saveLoginInfo writes a login result to that table,
 * getLoginInfo reads it back, and deleteLoginInfo clears it. Every token-bearing request calls
 * getLoginInfo first and sends nothing when no token is stored. Each request posts form fields
 * through the inherited doPost to BargainApplication.SERVER_HOSTS with "?m=<module>&a=<action>"
 * appended, logs the raw reply and parses it with Gson into a response type. A null reply or a
 * failed parse makes the method return null, so callers must check for null.
 */
package com.u6u.client.bargain.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetAuthorityResult;
import com.u6u.client.bargain.http.response.GetConfigResult;
import com.u6u.client.bargain.http.response.GetUserByLoginResult;
import com.u6u.client.bargain.http.response.GetUsersByLoginResult;
import com.u6u.client.bargain.http.response.GetVersionResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.http.response.ObtainSmsCodeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpTool extends AbstractHttpTool{
    /**
     * Shared instance, created on the first getSingleton call and reused after that.
     */
    private static BaseHttpTool service = null;
    /**
     * Module name for the account actions; getVersion and getConfig use "system" instead.
     */
    private static final String module = "passport";

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * and keep a separate instance.
     */
    public static synchronized BaseHttpTool getSingleton() {
        if (service == null)
            service = new BaseHttpTool();
        return service;
    }
    
    /**
     * Always returns the same fixed address and logs it. The request methods below build their
     * URLs from BargainApplication.SERVER_HOSTS, not from this value.
     */
    public String getHost() {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "mapi"));
		String result = "http://host.example/";
		LogUtils.debug("HttpTool", "getHost====>" + result);
		return result;
    }

    /**
     * Rebuilds the session from stored values. It returns null when the token is missing or empty,
     * and every token-bearing method in this file and in BillHttpTool reads that null as signed
     * out.
     */
    public LoginResult.LoginData getLoginInfo(Context context) {
        LoginResult.LoginData ret = null;
        SharedPreferences preferences = context.getSharedPreferences(CommonUtils.PRE_LOGIN_TAB,
                Context.MODE_PRIVATE);
        String token = preferences.getString(CommonUtils.PRE_TOKEN, null);
        // An empty token counts as signed out, just like a missing one. After deleteLoginInfo the
        // token reads back as null, so this branch is skipped.
        if (token != null && !token.isEmpty()) {
            UserInfo userInfo = new UserInfo();
            userInfo.id = preferences.getString(CommonUtils.PRE_ID, null);
            userInfo.tel = preferences.getString(CommonUtils.PRE_PHONE, null);
            userInfo.login = preferences.getString(CommonUtils.PRE_LOGIN, null);
            userInfo.pwd = preferences.getString(CommonUtils.PRE_PWD, null);
            userInfo.name = preferences.getString(CommonUtils.PRE_NAME, null);
            userInfo.face = preferences.getString(CommonUtils.PRE_FACE, null);
            // LoginData is an inner class of LoginResult, so it needs an enclosing LoginResult
            // instance to be created.
            ret = new LoginResult().new LoginData();
            ret.token = token;
            ret.info = userInfo;
            // When a result is returned, auth is always non-null, but any of its fields can still
            // be null if they were never saved.
            ret.auth = new AuthInfo();
            ret.auth.status = preferences.getString(CommonUtils.PRE_AUTH, null);
            ret.auth.comName = preferences.getString(CommonUtils.PRE_AUTH_NAME, null);
            ret.auth.comUserName = preferences.getString(CommonUtils.PRE_AUTH_DEPART, null);
            ret.auth.comTel = preferences.getString(CommonUtils.PRE_AUTH_TEL, null);
        }
        return ret;
    }
    
    /**
     * info, info.info and info.auth must all be non-null, or the matching putString line throws a
     * NullPointerException. The keys mirror getLoginInfo; note that comUserName is stored under
     * PRE_AUTH_DEPART.
     */
    public void saveLoginInfo(Context context, LoginResult.LoginData info){
        SharedPreferences preferences = context.getSharedPreferences(
                CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CommonUtils.PRE_TOKEN, info.token);
        editor.putString(CommonUtils.PRE_ID, info.info.id);
        editor.putString(CommonUtils.PRE_LOGIN, info.info.login);
        editor.putString(CommonUtils.PRE_PHONE, info.info.tel);
        editor.putString(CommonUtils.PRE_PWD, info.info.pwd);
        editor.putString(CommonUtils.PRE_NAME, info.info.name);
        editor.putString(CommonUtils.PRE_FACE, info.info.face);
        editor.putString(CommonUtils.PRE_AUTH, info.auth.status);
        editor.putString(CommonUtils.PRE_AUTH_NAME, info.auth.comName);
        editor.putString(CommonUtils.PRE_AUTH_DEPART, info.auth.comUserName);
        editor.putString(CommonUtils.PRE_AUTH_TEL, info.auth.comTel);
        // commit writes synchronously and returns only once the values are stored, so a
        // getLoginInfo call right after it sees the new token.
        editor.commit();
    }
    
    /**
     * In SharedPreferences, putString with a null value removes the key. After this runs,
     * getLoginInfo finds no token and returns null.
     */
    public void deleteLoginInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(
                CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CommonUtils.PRE_TOKEN, null);
        editor.putString(CommonUtils.PRE_ID, null);
        editor.putString(CommonUtils.PRE_LOGIN, null);
        editor.putString(CommonUtils.PRE_PHONE, null);
        editor.putString(CommonUtils.PRE_PWD, null);
        editor.putString(CommonUtils.PRE_NAME, null);
        editor.putString(CommonUtils.PRE_FACE, null);
        editor.putString(CommonUtils.PRE_AUTH, null);
        editor.putString(CommonUtils.PRE_AUTH_NAME, null);
        editor.putString(CommonUtils.PRE_AUTH_DEPART, null);
        editor.putString(CommonUtils.PRE_AUTH_TEL, null);
        editor.commit();
    }
    
    /**
     * Sends the image verification code to checkImgCoder. No token is needed, so it works before
     * sign-in.
     */
    public CommonResult checkVerifyCode(String code) {
        LogUtils.debug("HttpTool", "checkVerifyCode参数，code=" + code);
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("code", code));
        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=checkImgCoder",
                params);
        LogUtils.debug("HttpTool", "checkVerifyCode====>" + result);
        // A null reply skips parsing and falls through to return null.
        if (result != null) {
            // If the reply does not match the type, Gson throws. The exception is printed and
            // swallowed, and the method returns null.
            try {
                CommonResult ret = new Gson().fromJson(result,
                        CommonResult.class);
                return ret;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Posts the phone number as "tel" together with the image code as "imgCode" to the getSmsInfo
     * action. No session is needed.
     */
    public ObtainSmsCodeResult obtainSmsCode(String phoneNum, String code) {
        LogUtils.debug("HttpTool", "obtainSmsCode参数，phone=" + phoneNum + "，imgCode=" + code);
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("tel", phoneNum));
        params.add(new BasicNameValuePair("imgCode", code));
        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getSmsInfo",
                params);
        LogUtils.debug("HttpTool", "obtainSmsCode====>" + result);
        if (result != null) {
            try {
                ObtainSmsCodeResult ret = new Gson().fromJson(result,
                        ObtainSmsCodeResult.class);
                return ret;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only sends the request and parses the reply; nothing is stored here, since keeping the
     * session is saveLoginInfo's job.
     */
    public LoginResult login(String phoneNum, String msgCode, String channel, String deviceId) {
        // The SMS code is masked as *** in the log, while the phone, channel and device id are
        // logged in full.
        LogUtils.debug("HttpTool", "loginBySms参数，phone=" + phoneNum + "，code=***"
                                    + "，channel=" + channel + "，deviceId=" + deviceId);
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("tel", phoneNum));
        // The SMS code travels under the key "coder", not "code".
        params.add(new BasicNameValuePair("coder", msgCode));
        params.add(new BasicNameValuePair("channel", channel));
        // deviceType is always "Android", and the caller's deviceId is sent as clientSign.
        params.add(new BasicNameValuePair("deviceType", "Android"));
        params.add(new BasicNameValuePair("clientSign", deviceId));
        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=loginBySms",
                params);
        LogUtils.debug("HttpTool", "login====>" + result);
        if (result != null) {
            try {
                LoginResult ret = new Gson().fromJson(result,
                        LoginResult.class);
                return ret;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends no fields to the system module's getVersion action and needs no session.
     */
    public GetVersionResult getVersion() {
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + "system" + "&a=getVersion",
                params);
        LogUtils.debug("HttpTool", "getVersion====>" + result);
        if (result != null) {
            try {
                GetVersionResult ret = new Gson().fromJson(result,
                        GetVersionResult.class);
                return ret;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Posts the stored token to loginOut only when a session exists; otherwise it returns null
     * without any request. The stored values are left in place, and only deleteLoginInfo removes
     * them.
     */
    public CommonResult logout(Context context){
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Reads the session through the shared instance, the same way as the other token-bearing
        // methods.
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if(info != null){
	        params.add(new BasicNameValuePair("token", info.token));
	        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=loginOut",
	                params);
	        LogUtils.debug("HttpTool", "logout====>" + result);
	        if (result != null) {
	            try {
	                CommonResult ret = new Gson().fromJson(result,
	                        CommonResult.class);
	                return ret;
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
        }
        return null;
    }
    
    /**
     * The list is serialised with Gson into one "login" field. For example, the list a, b becomes
     * the text ["a","b"], sent to getUserByLogins.
     */
    public GetUsersByLoginResult getUsersByLogin(Context context, List<String> login){
    	LogUtils.debug("HttpTool", "getUserByLogin参数，login=" + login);
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if(info != null){
        	params.add(new BasicNameValuePair("token", info.token));
        	params.add(new BasicNameValuePair("login", new Gson().toJson(login)));
	        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getUserByLogins",
	                params);
	        LogUtils.debug("HttpTool", "getUsersByLogin====>" + result);
	        if (result != null) {
	            try {
	            	GetUsersByLoginResult ret = new Gson().fromJson(result,
	            			GetUsersByLoginResult.class);
	                return ret;
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
        }
        return null;
    }
    
    /**
     * Unlike getUsersByLogin, the single login goes as a plain string, and the action name has no
     * trailing "s".
     */
    public GetUserByLoginResult getUserByLogin(Context context, String login){
    	LogUtils.debug("HttpTool", "getUserByLogin参数，login=" + login);
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if(info != null){
        	params.add(new BasicNameValuePair("token", info.token));
        	params.add(new BasicNameValuePair("login", login));
	        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getUserByLogin",
	                params);
	        LogUtils.debug("HttpTool", "getUserByLogin====>" + result);
	        if (result != null) {
	            try {
	            	GetUserByLoginResult ret = new Gson().fromJson(result,
	            			GetUserByLoginResult.class);
	                return ret;
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
        }
        return null;
    }
    
    /**
     * The whole AuthInfo object is turned into JSON with Gson and sent as "data", so its field
     * names become the JSON keys. The stored PRE_AUTH values are not updated from the reply here.
     */
    public GetAuthorityResult submitAuthority(Context context, AuthInfo authInfo){
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if(info != null){
	        params.add(new BasicNameValuePair("token", info.token));
	        params.add(new BasicNameValuePair("data", new Gson().toJson(authInfo)));
	        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=setComAuth",
	                params);
	        LogUtils.debug("HttpTool", "submitAuthority====>" + result);
	        if (result != null) {
	            try {
	                // setComAuth, getComAuth and reSetComAuth all reply in the same
	                // GetAuthorityResult shape.
	                GetAuthorityResult ret = new Gson().fromJson(result,
	                        GetAuthorityResult.class);
	                return ret;
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
        }
        return null;
    }
    
    /**
     * Fetches the company authorisation with only the token, via getComAuth.
     */
    public GetAuthorityResult getAuthority(Context context){
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if(info != null){
	        params.add(new BasicNameValuePair("token", info.token));
	        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=getComAuth",
	                params);
	        LogUtils.debug("HttpTool", "getAuthority====>" + result);
	        if (result != null) {
	            try {
	                GetAuthorityResult ret = new Gson().fromJson(result,
	                        GetAuthorityResult.class);
	                return ret;
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
        }
        return null;
    }
    
    /**
     * Sends only the token to reSetComAuth and parses the reply the same way as getAuthority.
     */
    public GetAuthorityResult cancelAuthority(Context context){
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        LoginResult.LoginData info = BaseHttpTool.getSingleton().getLoginInfo(context);
        if(info != null){
	        params.add(new BasicNameValuePair("token", info.token));
	        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + module + "&a=reSetComAuth",
	                params);
	        LogUtils.debug("HttpTool", "cancelAuthority====>" + result);
	        if (result != null) {
	            try {
	                GetAuthorityResult ret = new Gson().fromJson(result,
	                        GetAuthorityResult.class);
	                return ret;
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
        }
        return null;
    }
    
    /**
     * Sends no fields to the system module's getIni action and needs no session.
     */
    public GetConfigResult getConfig(){
        String result = null;
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        result = doPost(BargainApplication.SERVER_HOSTS + "?m=" + "system" + "&a=getIni",
                params);
        LogUtils.debug("HttpTool", "getConfig====>" + result);
        if (result != null) {
            try {
                GetConfigResult ret = new Gson().fromJson(result,
                        GetConfigResult.class);
                return ret;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
}
