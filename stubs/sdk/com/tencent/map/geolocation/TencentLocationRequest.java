// Stand-in for the Tencent location SDK's TencentLocationRequest: the stand-in's single fix always carries
// the address and is never cached, so the settings change nothing. Written from the app's callers.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public void setRequestLevel(int level) {
	}

	public void setInterval(long interval) {
	}

	public void setAllowCache(boolean allowCache) {
	}
}
