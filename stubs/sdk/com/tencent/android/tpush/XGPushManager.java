// Stand-in for the Tencent XG push SDK's XGPushManager (no push service is rebuilt): registerPush binds one
// account to the app ("*" unbinds). Stand-in-only calls for tests and testers: pushToAccount(...) delivers a
// push to the bound account as the broadcast ACTION_PUSH_MESSAGE; clickedIntent(...) is the intent a tap on a
// push notification opens, which onActivityStarted answers. Written from the app's callers.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	private static final String EXTRA_CLICKED = "com.tencent.android.tpush.clicked";

	private static Context context;
	private static String account;

	public static void registerPush(Context context, String account) {
		XGPushManager.context = context.getApplicationContext();
		XGPushManager.account = "*".equals(account) ? null : account;
	}

	/** Answers the push that opened the activity, or null when it was not opened from a push. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.getBooleanExtra(EXTRA_CLICKED, false)) {
			return null;
		}
		return new XGPushClickedResult(intent.getStringExtra("title"), intent.getStringExtra("content"),
				intent.getStringExtra("custom_content"));
	}

	public static void onActivityStoped(Activity activity) {
	}

	/** Stand-in only: pushes a message to account; answers whether that account is bound here. */
	public static boolean pushToAccount(String account, String title, String content, String customContent) {
		if (account == null || !account.equals(XGPushManager.account)) {
			return false;
		}
		context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent));
		return true;
	}

	/** Stand-in only: the intent that tapping a push notification sends to the activity activityClass. */
	public static Intent clickedIntent(Context context, Class<? extends Activity> activityClass, String title,
			String content, String customContent) {
		return new Intent(context, activityClass).putExtra(EXTRA_CLICKED, true).putExtra("title", title)
				.putExtra("content", content).putExtra("custom_content", customContent);
	}
}
