/*
 * A plain holder for a video's title, duration, size, file path and ID.
 */
package com.u6u.client.bargain.domain;

public class VideoEntity {
	public String title;
	public int duration;
	public int size;
	public String filePath;
	public int ID;
}
