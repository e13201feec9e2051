// Stand-in for the Tencent map SDK's OverlayItem, a titled marker at a point; written from the app's callers.
package com.tencent.tencentmap.mapsdk.map;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/** Markers of the stand-in map cannot be dragged. */
	public void setDragable(boolean dragable) {
	}
}
