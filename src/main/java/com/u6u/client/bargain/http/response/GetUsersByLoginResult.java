/*
 * Batch form of the user lookup: a status and message with a list of UserInfo.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is a bare JSON array, one user per chat login asked for.
 */
public class GetUsersByLoginResult implements Serializable {

	private static final long serialVersionUID = 8450962341713056119L;

	public int status;
	public String msg;
	public List<UserInfo> data;
}
