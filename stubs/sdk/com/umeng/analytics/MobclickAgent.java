// Stand-in for the Umeng analytics SDK's MobclickAgent: does nothing (no analytics service is rebuilt).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}
}
