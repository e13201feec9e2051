/*
 * Hotel search reply holding two HotelInfo lists: the matching page in data and the fallback
 * suggestions in recommendData.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.HotelInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is one page of hotels; recommendData sits beside it, outside data.
 */
public class GetHotelsResult implements Serializable {

	private static final long serialVersionUID = 4420372766158651734L;

	public int status;
	public String msg;
	public List<HotelInfo> data;
	public List<HotelInfo> recommendData;// 没有符合条件的酒店时推荐的酒店
}
