/*
 * Reply to creating a bill, with the new bill's ID in data.billId. CreateBillData is a non-static
 * inner class, so it is bound to its reply object.
 */
package com.u6u.client.bargain.http.response;

import java.io.Serializable;

/**
 * Expects data as {billId:...}.
 */
public class CreateBillResult implements Serializable {

	private static final long serialVersionUID = -6638155021786424419L;

	public int status;
	public String msg;
	public CreateBillData data;

	public class CreateBillData implements Serializable {

		private static final long serialVersionUID = 2251797040296513862L;

		public String billId;// 订单ID
	}
}
