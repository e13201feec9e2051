/*
 * Hotel detail reply carrying one HotelInfo with its nested images, facilities, score and room
 * types.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.HotelInfo;

import java.io.Serializable;

/**
 * data is a single hotel with its rooms.
 */
public class GetHotelDetailResult implements Serializable {

	private static final long serialVersionUID = -8526137318474093811L;

	public int status;
	public String msg;
	public HotelInfo data;
}
