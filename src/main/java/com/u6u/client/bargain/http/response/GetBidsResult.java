/*
 * Reply whose data is a JSON array parsed straight into a list of BidInfo, with no wrapper object.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.BidInfo;

import java.io.Serializable;
import java.util.List;

public class GetBidsResult implements Serializable {

	private static final long serialVersionUID = 1633554981459006547L;

	public int status;
	public String msg;
	public List<BidInfo> data;
}
