/*
 * Reply shape for calls whose only outcome is a status code and a message.
 */
package com.u6u.client.bargain.http.response;

import java.io.Serializable;

/**
 * Only status and msg; any data in the reply is ignored.
 */
public class CommonResult implements Serializable {

	private static final long serialVersionUID = 4803937526610345201L;

	public int status;
	public String msg;
}
