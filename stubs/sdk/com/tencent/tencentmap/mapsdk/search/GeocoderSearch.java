// Stand-in for the Tencent map SDK's GeocoderSearch (no geocoding service is rebuilt): the only place it knows
// is the fix set with TencentLocationManager.setTestLocation. Written from the app's callers.
package com.tencent.tencentmap.mapsdk.search;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;

public class GeocoderSearch {
	public GeocoderSearch(Context context) {
	}

	/** The places at point: the set fix's address when point is that fix (in microdegrees), else none. */
	public ReGeocoderResult searchFromLocation(GeoPoint point) {
		ReGeocoderResult result = new ReGeocoderResult();
		TencentLocation fix = TencentLocationManager.getTestLocation();
		if (fix != null && point.getLatitudeE6() == (int) (fix.getLatitude() * 1E6)
				&& point.getLongitudeE6() == (int) (fix.getLongitude() * 1E6)) {
			ReGeocoderResult.Poi poi = new ReGeocoderResult.Poi();
			poi.address = fix.getAddress();
			result.poilist.add(poi);
		}
		return result;
	}
}
