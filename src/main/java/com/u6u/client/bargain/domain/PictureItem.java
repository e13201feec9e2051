/*
 * Pairs an image path with a PictureType index. The String constructor marks a device photo, while
 * the int constructor leaves imagePath null until setImagePath is called.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class PictureItem implements Serializable {
	private static final long serialVersionUID = -6962108512650447146L;

	public String imagePath;// 本地路径或服务器相对路径
	/**
	 * Stores the int index, not the enum, so compare it with PictureType.X.getIndex().
	 */
	public int imageType;// PictureType的index

	/** 本地图片 */
	public PictureItem(String imagePath) {
		this.imagePath = imagePath;
		this.imageType = PictureType.LOCAL.getIndex();
	}

	public PictureItem(int imageType) {
		this.imageType = imageType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
}
