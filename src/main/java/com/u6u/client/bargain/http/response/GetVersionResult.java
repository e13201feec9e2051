/*
 * Version check reply with status, message and one VersionInfo describing the newest release.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.VersionInfo;

import java.io.Serializable;

/**
 * data is the newest version on the server.
 */
public class GetVersionResult implements Serializable {

	private static final long serialVersionUID = 3805114689406219452L;

	public int status;
	public String msg;
	public VersionInfo data;
}
