/*
 * Converts dp and sp to pixels by adding 0.5 and then truncating, which rounds to the nearest
 * pixel; e.g. 7 dp at density 1.5 gives (int)(10.5 + 0.5) = 11. It also reports the screen width.
 */
package com.u6u.client.bargain.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算工具类
 */
public class DisplayUtils {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** sp转px */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font size setting, so sp values follow that setting.
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
