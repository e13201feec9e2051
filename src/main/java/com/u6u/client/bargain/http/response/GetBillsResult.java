/*
 * Order list reply that groups orders by day, with each DateBillInfo holding one day's list.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.DateBillInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is a bare JSON array of days, each with its bills.
 */
public class GetBillsResult implements Serializable {

	private static final long serialVersionUID = -1021868306307331622L;

	public int status;
	public String msg;
	public List<DateBillInfo> data;
}
