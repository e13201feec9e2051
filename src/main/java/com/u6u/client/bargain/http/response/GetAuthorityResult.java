/*
 * Gson-filled reply holding status, msg and an AuthInfo in data; it implements Serializable for
 * Java serialization.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.AuthInfo;

import java.io.Serializable;

public class GetAuthorityResult implements Serializable {

	private static final long serialVersionUID = 2362834673748110245L;

	public int status;
	public String msg;
	public AuthInfo data;
}
