/*
 * Chat helper that tracks which activities are in the foreground, so the base helper can ask
 * through hasForegroundActivity whether any screen is showing.
 */
package com.u6u.client.bargain;

import android.app.Activity;

import com.u6u.client.bargain.hx.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的环信辅助类，记录前台界面
 */
public class BargainHXSDKHelper extends HXSDKHelper {
	// 前台(onResume到onStop之间)的界面
	private List<Activity> activityList = new ArrayList<Activity>();

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			// Newest first; a repeated push is ignored.
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	protected boolean hasForegroundActivity() {
		return !activityList.isEmpty();
	}
}
