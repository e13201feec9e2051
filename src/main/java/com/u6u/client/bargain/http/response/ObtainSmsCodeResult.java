/*
 * Status code and message of an SMS code request.
 */
package com.u6u.client.bargain.http.response;

import java.io.Serializable;

/**
 * Only status and msg: the SMS code itself never comes back to the client.
 */
public class ObtainSmsCodeResult implements Serializable {

	private static final long serialVersionUID = -2091473390145683418L;

	public int status;
	public String msg;
}
