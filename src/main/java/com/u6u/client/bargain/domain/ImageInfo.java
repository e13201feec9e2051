/*
 * A hotel's photos, split into exterior and interior sets, each an array of paths.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 8839613440961127032L;

	public String[] out;// 外景图片
	public String[] inside;// 内景图片
}
