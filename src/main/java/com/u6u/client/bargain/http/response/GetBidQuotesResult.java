/*
 * Reply whose data is an object wrapping the quotes list, so the JSON must nest as data.quotes;
 * Gson fills the public fields by name.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.BidQuoteInfo;

import java.io.Serializable;
import java.util.List;

public class GetBidQuotesResult implements Serializable {

	private static final long serialVersionUID = 1633554981459006547L;

	public int status;
	public String msg;
	public BidQuoteData data;

	public class BidQuoteData implements Serializable {

		private static final long serialVersionUID = -6670055401202586026L;

		public List<BidQuoteInfo> quotes;
	}
}
