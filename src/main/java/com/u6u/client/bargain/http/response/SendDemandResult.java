/*
 * Reply to sending a demand, holding its status code and message.
 */
package com.u6u.client.bargain.http.response;

import java.io.Serializable;

/**
 * Only status and msg are read after a demand is sent.
 */
public class SendDemandResult implements Serializable {

	private static final long serialVersionUID = 7613550958419264410L;

	public int status;
	public String msg;
}
