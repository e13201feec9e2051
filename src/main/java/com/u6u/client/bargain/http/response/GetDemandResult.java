/*
 * Reply for one demand, where data nests a DemandInfo under demand and a list of QuoteInfo under
 * quote. The JSON keys therefore read data.demand and data.quote. The fields are public and Gson
 * writes them directly; the getters and setters only read and assign those same fields, with no
 * checks.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.DemandInfo;
import com.u6u.client.bargain.domain.QuoteInfo;

import java.io.Serializable;
import java.util.List;

public class GetDemandResult implements Serializable {

	private static final long serialVersionUID = 2362834673748110245L;

	public int status;
	public String msg;
	public GetDemandData data;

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

	public GetDemandData getData() {

		return data;
	}

	public void setData(GetDemandData data) {

		this.data = data;
	}

	/**
	 * Non-static inner class, so Java code that builds one needs an enclosing result, as in
	 * result.new GetDemandData().
	 */
	public class GetDemandData implements Serializable {

		private static final long serialVersionUID = 5378416474590829936L;

		public DemandInfo demand;
		public List<QuoteInfo> quote;

		public DemandInfo getDemand() {

			return demand;
		}

		public void setDemand(DemandInfo demand) {

			this.demand = demand;
		}

		public List<QuoteInfo> getQuote() {

			return quote;
		}

		public void setQuote(List<QuoteInfo> quote) {

			this.quote = quote;
		}
	}
}
