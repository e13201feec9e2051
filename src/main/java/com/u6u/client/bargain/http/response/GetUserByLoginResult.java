/*
 * Reply to looking up one user by chat login, carrying that UserInfo with a status and message.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.UserInfo;

import java.io.Serializable;

/**
 * data is the user with the given chat login.
 */
public class GetUserByLoginResult implements Serializable {

	private static final long serialVersionUID = -7011846528394475213L;

	public int status;
	public String msg;
	public UserInfo data;
}
