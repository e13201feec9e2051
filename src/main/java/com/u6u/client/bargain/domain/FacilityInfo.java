/*
 * Groups facility entries in three arrays, list, detail and all, each made of FacilityItem objects
 * that hold a name and a sign. The getters and setters hand the same array references in and out
 * without copying.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class FacilityInfo implements Serializable {
	private static final long serialVersionUID = -2186524711621618027L;

	public FacilityItem[] list;// 返回
	public FacilityItem[] detail;// 详情

	public FacilityItem[] all;

	public FacilityItem[] getList() {
		return list;
	}

	public void setList(FacilityItem[] list) {
		this.list = list;
	}

	public FacilityItem[] getDetail() {
		return detail;
	}

	public void setDetail(FacilityItem[] detail) {
		this.detail = detail;
	}

	public FacilityItem[] getAll() {
		return all;
	}

	public void setAll(FacilityItem[] all) {
		this.all = all;
	}

	/**
	 * This is an inner, non-static class, so each FacilityItem needs an enclosing FacilityInfo
	 * instance to be created. Java serialization of an item also writes that enclosing object.
	 */
	public class FacilityItem implements Serializable {
		private static final long serialVersionUID = -4089459654112486819L;
		public String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public String sign;

	}
}
