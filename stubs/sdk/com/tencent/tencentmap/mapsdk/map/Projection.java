// Stand-in for the Tencent map SDK's Projection: Web Mercator, 256 px tiles, the map's centre in the view's
// middle. Written from the app's callers.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = 256 * Math.pow(2, mapView.zoom);
		GeoPoint center = mapView.center != null ? mapView.center : new GeoPoint(0, 0);
		out.x = (int) Math.round((x(point) - x(center)) * size) + mapView.getWidth() / 2;
		out.y = (int) Math.round((y(point) - y(center)) * size) + mapView.getHeight() / 2;
		return out;
	}

	private static double x(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint point) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
