// Stand-in for ShareSDK's ShareSDK entry point: nothing to set up (no share service is rebuilt).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty in this stub, while ShareSDK's initSDK sets the SDK up for use.
	 */
	public static void initSDK(Context context) {
	}
}
