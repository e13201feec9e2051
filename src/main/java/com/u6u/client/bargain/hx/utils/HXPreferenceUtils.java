/*
 * Stores three chat alert switches (notification, sound and vibrate) in a private preference file,
 * and each reads true until it is first set. init must run before getInstance; HXSDKHelper.onInit
 * does this. Calling init again replaces the instance with a new one over the same file, so stored
 * values survive. Every setter writes with commit, which blocks until the value is saved.
 */
package com.u6u.client.bargain.hx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置(新消息通知、声音、振动)，保存在SharedPreferences中，默认均开启
 */
public class HXPreferenceUtils {
	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";

	/**
	 * This stays null until init is called; getInstance never creates it.
	 */
	private static HXPreferenceUtils instance = null;
	private SharedPreferences preferences;

	private HXPreferenceUtils(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		instance = new HXPreferenceUtils(context);
	}

	public static HXPreferenceUtils getInstance() {
		return instance;
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean).commit();
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}
}
