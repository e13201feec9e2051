/*
 * PictureItem stores the explicit index rather than ordinal(), so constants can be reordered as
 * long as their indexes stay the same.
 */
package com.u6u.client.bargain.domain;

/**
 * Kinds of a PictureItem: the add icon, a photo on the device, a photo on the server.
 */
public enum PictureType {
	ICON(0), LOCAL(1), REMOTE(2);

	private final int index;

	private PictureType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
