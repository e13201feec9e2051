/*
 * Reply carrying status, msg and one ConfigInfo object in data, filled by Gson.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.ConfigInfo;

import java.io.Serializable;

public class GetConfigResult implements Serializable {

	private static final long serialVersionUID = 7414872861501563574L;

	public int status;

	public String msg;

	public ConfigInfo data;
}
