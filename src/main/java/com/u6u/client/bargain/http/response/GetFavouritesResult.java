/*
 * Favourites reply: a status code and message with the saved hotels as FavouriteInfo items.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.FavouriteInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is a bare JSON array of favourite hotels.
 */
public class GetFavouritesResult implements Serializable {

	private static final long serialVersionUID = 6962830715624781460L;

	public int status;
	public String msg;
	public List<FavouriteInfo> data;
}
