/*
 * Target type of MineHttpTool.getPersonalInfo: status, msg and a PersonalInfo object in data.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.PersonalInfo;

import java.io.Serializable;

public class GetPersonalInfoResult implements Serializable {

	private static final long serialVersionUID = 5275352684158713067L;

	public int status;
	public String msg;
	public PersonalInfo data;
}
