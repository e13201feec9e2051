/*
 * Quote detail reply, reduced to its status code and message.
 */
package com.u6u.client.bargain.http.response;

import java.io.Serializable;

/**
 * Only status and msg; nothing reads a quote from this reply.
 */
public class GetQuoteDetailResult implements Serializable {

	private static final long serialVersionUID = -3396208347261829753L;

	public int status;
	public String msg;
}
