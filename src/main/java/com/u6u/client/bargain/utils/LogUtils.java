/*
 * Thin wrappers over android.util.Log that pass the tag, message and throwable straight through.
 * They give the app one place for its verbose, debug and error logging.
 */
package com.u6u.client.bargain.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
