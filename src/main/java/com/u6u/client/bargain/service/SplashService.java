/*
 * Does no real work. onCreate starts a thread whose only action is stopSelf, so the service ends
 * shortly after it is created.
 */
package com.u6u.client.bargain.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动页的service
 * 
 *
 */
public class SplashService extends Service {
	
	private final String tag = SplashService.class.getSimpleName();
	private Context context = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		start();
	}
	
	@Override
	public void onStart(Intent i, int startId) {
		super.onStart(i, startId);
	}

	private void start() {
		// stopSelf is called from a separate thread rather than directly inside onCreate.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				stopSelf();
			}
		}).start();
	}
}
