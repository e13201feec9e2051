/*
 * Hotel message list reply: status and msg with the notices, each a HotelMessageInfo.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.HotelMessageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is a bare JSON array of hotel messages.
 */
public class GetHotelMessagesResult implements Serializable {

	private static final long serialVersionUID = -5866307148317451307L;

	public int status;
	public String msg;
	public List<HotelMessageInfo> data;
}
