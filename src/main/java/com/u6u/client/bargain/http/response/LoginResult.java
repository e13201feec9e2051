/*
 * Login reply carrying a token, the user profile and company auth details inside data; LoginData
 * is non-static, so each instance keeps a hidden reference to its LoginResult.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.domain.UserInfo;

import java.io.Serializable;

/**
 * Expects data as {token:..., info:{...}, auth:{...}}. LoginData is an inner class, so it is
 * created as new LoginResult().new LoginData().
 */
public class LoginResult implements Serializable {

	private static final long serialVersionUID = -3953431287612290154L;

	public int status;
	public String msg;
	public LoginData data;

	public class LoginData implements Serializable {

		private static final long serialVersionUID = 1083565935917227310L;

		public String token;// 登录令牌
		public UserInfo info;// 用户信息
		public AuthInfo auth;// 企业认证信息

		/**
		 * Only info has a getter; token and auth are read directly as fields.
		 */
		public UserInfo getInfo() {
			return info;
		}
	}
}
