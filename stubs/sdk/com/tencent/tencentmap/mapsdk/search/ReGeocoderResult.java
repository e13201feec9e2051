// Stand-in for the Tencent map SDK's ReGeocoderResult: the places found at a point; written from the app's callers.
package com.tencent.tencentmap.mapsdk.search;

import java.util.ArrayList;
import java.util.List;

public class ReGeocoderResult {
	public static class Poi {
		public String address;
	}

	public final List<Poi> poilist = new ArrayList<Poi>();
}
