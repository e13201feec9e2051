/*
 * Bill detail reply, pairing the status code and message with one BillDetailInfo.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.BillDetailInfo;

import java.io.Serializable;

/**
 * data is a single bill.
 */
public class GetBillDetailResult implements Serializable {

	private static final long serialVersionUID = 2733650918016281744L;

	public int status;
	public String msg;
	public BillDetailInfo data;
}
