/*
 * Reply to a pay-bill request, where data nests a payType string and a PayInfo under info. The
 * JSON keys therefore read data.payType and data.info. The accessors on both classes just read or
 * assign the public fields that Gson fills, and add no validation or defaults.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.PayInfo;

import java.io.Serializable;

public class PayBillResult implements Serializable {

	private static final long serialVersionUID = -5132118806123655217L;
	
	public int status;
	public String msg;
	public PayBillData data;
	
	public int getStatus() {
	
		return status;
	}

	
	public void setStatus(int status) {
	
		this.status = status;
	}

	
	public String getMsg() {
	
		return msg;
	}

	
	public void setMsg(String msg) {
	
		this.msg = msg;
	}

	
	public PayBillData getData() {
	
	
		return data;
	}

	
	public void setData(PayBillData data) {
	
		this.data = data;
	}

	
	/**
	 * Non-static inner class, so creating one in Java code needs an enclosing PayBillResult, as in
	 * result.new PayBillData().
	 */
	public class PayBillData implements Serializable{
		private static final long serialVersionUID = -5184808402194070663L;
		
		public String payType;
		public PayInfo info;
		public String getPayType() {
			
			return payType;
		}
		public void setPayType(String payType) {
			
			this.payType = payType;
		}
		public PayInfo getInfo() {
		
			return info;
		}
		public void setInfo(PayInfo info) {
		
			this.info = info;
		}
	}

}
