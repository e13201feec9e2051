/*
 * Groups one day's orders; the bill list reply is a list of these.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;
import java.util.List;

public class DateBillInfo implements Serializable {
	private static final long serialVersionUID = -1782063125894478516L;

	public String day;// 日期
	public List<BillInfo> list;// 当天的订单
}
