/*
 * Holds the two URLs for an uploaded image, a small one and a large one. Callers can read them
 * either through the public fields or through the matching getters and setters.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class ImageUploadInfo implements Serializable{

	/**
	 * 类名：ImageUploadInfo.java
	 */
	private static final long serialVersionUID = -571977127887883066L;
	
	public String minImgUrl;// 小图URL
	public String imgUrl;// 大图URL
	
	public String getMinImgUrl() {
		return minImgUrl;
	}

	public void setMinImgUrl(String minImgUrl) {
		this.minImgUrl = minImgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	
}
