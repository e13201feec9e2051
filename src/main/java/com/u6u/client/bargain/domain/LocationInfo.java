/*
 * Holds a position as two doubles plus a city and an address name. Unlike the other domain types,
 * its fields are private and set one at a time through setters; lat and lon read 0.0 until set.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class LocationInfo implements Serializable {
	private static final long serialVersionUID = -5208693342478021375L;

	private double lat;// 纬度
	private double lon;// 经度
	private String city;// 城市
	private String name;// 地址

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setName(String name) {
		this.name = name;
	}
}
