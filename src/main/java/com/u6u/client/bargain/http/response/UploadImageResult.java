/*
 * Image upload reply: status and msg plus an ImageUploadInfo for the stored image.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.ImageUploadInfo;

import java.io.Serializable;

/**
 * data holds the uploaded image's paths.
 */
public class UploadImageResult implements Serializable {

	private static final long serialVersionUID = 1877426693651322407L;

	public int status;
	public String msg;
	public ImageUploadInfo data;
}
