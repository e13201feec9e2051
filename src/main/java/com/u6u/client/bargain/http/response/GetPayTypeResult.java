/*
 * Reply whose data is a plain JSON array of strings, read into String[].
 */
package com.u6u.client.bargain.http.response;

import java.io.Serializable;

public class GetPayTypeResult implements Serializable {

	private static final long serialVersionUID = 3428449757759485769L;

	public int status;
	public String msg;
	public String[] data;
}
