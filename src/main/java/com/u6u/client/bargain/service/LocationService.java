/*
 * Gets a single fresh location fix with an address, stores it on the application object and then
 * stops the service. onCreate requests updates every 5000 ms with caching off. The first callback
 * removes the listener, so only one result is handled. On success, a background thread
 * reverse-geocodes the point, builds a LocationInfo and passes it to setCurrentLocation. On an
 * error code, it logs the reason and stops.
 */
package com.u6u.client.bargain.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.search.GeocoderSearch;
import com.tencent.tencentmap.mapsdk.search.ReGeocoderResult;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.utils.LogUtils;

/**
 * 定位的service
 * 
 *
 */
public class LocationService extends Service implements TencentLocationListener {
	
	private final String tag = LocationService.class.getSimpleName();
	/**
	 * Set in onCreate before startLocation, which uses it for the location manager and later for
	 * the geocoder.
	 */
	private Context context = null;
	private TencentLocationManager locationManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		startLocation();
	}
	
	@Override
	public void onStart(Intent i, int startId) {
		super.onStart(i, startId);
	}

	private void startLocation() {
		locationManager = TencentLocationManager.getInstance(context);

		TencentLocationRequest request = TencentLocationRequest.create();
		request.setRequestLevel(1);// 请求包含地址信息的定位结果
		request.setInterval(5000);
		request.setAllowCache(false);
		locationManager.requestLocationUpdates(request, this);
	}
	
	private void stopLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(final TencentLocation location, int error, String reason) {
		// Removing updates before anything else turns the periodic request into a one-shot fix,
		// whether or not that fix succeeded.
		stopLocation();
		
		if (error == TencentLocation.ERROR_OK) {
			// The geocoder search runs off the callback thread. stopSelf is called only after the
			// result is stored or the failure is logged.
			new Thread() {
				public void run() {
					GeocoderSearch search = new GeocoderSearch(context);
					// Converts degrees to integer microdegrees; for example, latitude 31.2304
					// becomes 31230400.
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
					
					try {
						ReGeocoderResult result = search.searchFromLocation(point);
						// Only the first POI's address is used. An empty list throws into the
						// catch block and leaves the stored location unchanged.
						String address = result.poilist.get(0).address;
						LocationInfo locationInfo = new LocationInfo();
						locationInfo.setLat(location.getLatitude());
						locationInfo.setLon(location.getLongitude());
						locationInfo.setCity(location.getCity());
						locationInfo.setName(address);
						((BargainApplication) getApplication()).setCurrentLocation(locationInfo);
						
						LogUtils.verbose(tag,"定位成功");
					} catch (Exception e) {
						LogUtils.error(tag,"定位失败",e);
					}
				
					stopSelf();
				};
			}.start();
		} else {
			LogUtils.error(tag,"定位失败："+reason);
			stopSelf();
		}
		
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		
		
	}
}
