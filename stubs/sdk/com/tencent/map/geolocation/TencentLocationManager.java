// Stand-in for the Tencent location SDK's TencentLocationManager (the device's location is not rebuilt):
// requestLocationUpdates delivers the fix set with the stand-in-only call setTestLocation(...) once, on the
// main looper, or an error when none is set. Written from the app's callers.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {
	private static final TencentLocationManager instance = new TencentLocationManager();
	private static volatile TencentLocation testLocation;

	private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

	public static TencentLocationManager getInstance(Context context) {
		return instance;
	}

	/** Stand-in only: the fix the device reports from now on. */
	public static void setTestLocation(double latitude, double longitude, String city, String address) {
		testLocation = new TencentLocation(latitude, longitude, city, address);
	}

	/** Stand-in only: the fix set with setTestLocation, or null. */
	public static TencentLocation getTestLocation() {
		return testLocation;
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				TencentLocation location = testLocation;
				if (location != null) {
					listener.onLocationChanged(location, TencentLocation.ERROR_OK, "OK");
				} else {
					listener.onLocationChanged(null, 404, "no location fix");
				}
			}
		});
		// Always 0 in this stub, the SDK's code for a registered listener; the SDK returns a
		// nonzero code when it cannot register one, which never happens here.
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
