// Stand-in for the Umeng game analytics SDK's UMGameAgent: does nothing (no analytics service is rebuilt).
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class UMGameAgent {
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	/**
	 * The listener is dropped; Umeng's agent calls it when online parameters arrive.
	 */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void pay(double money, String item, int number, double price, int source) {
	}
}
