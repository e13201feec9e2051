/*
 * Reply carrying one PriceInfo object in data, beside the status code and msg.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.PriceInfo;

import java.io.Serializable;

public class GetHoursePriceResult implements Serializable{
	
	private static final long serialVersionUID = -3282824139454978858L;
	
	public int			status;			//code
	public String 		msg;
	public PriceInfo	data;
}
