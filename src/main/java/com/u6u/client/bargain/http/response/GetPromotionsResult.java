/*
 * Target type of PromotionHttpTool.getPromotions; data is a JSON array parsed straight into a list
 * of PromotionInfo.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.PromotionInfo;

import java.io.Serializable;
import java.util.List;

public class GetPromotionsResult implements Serializable {

	private static final long serialVersionUID = 2362834673748110245L;
	
	public int status;
	public String msg;
	public List<PromotionInfo> data;
}
