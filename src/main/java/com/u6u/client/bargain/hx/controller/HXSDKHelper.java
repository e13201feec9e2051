/*
 * Keeps one process-wide chat helper that stores the chat account in default SharedPreferences,
 * wires the chat SDK at startup and shows notifications for messages that arrive while no screen
 * is in front. A subclass must be constructed first, because the constructor publishes the
 * instance that getInstance returns. onInit must then run before any account getter, because
 * preferences is null until it does. onInit registers the new-message listener and, when both id
 * and password are stored, logs in again with them. logout clears only the password, so isLogined
 * turns false while getHXId still returns the last id.
 */
package com.u6u.client.bargain.hx.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.u6u.client.bargain.hx.utils.HXPreferenceUtils;
import com.u6u.client.bargain.utils.LogUtils;

/**
 * 环信SDK辅助类：初始化、保存聊天帐号、登出及新消息提醒
 */
public abstract class HXSDKHelper {
	private static final String TAG = "HXSDKHelper";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	/**
	 * The constructor sets this, so the last subclass instance created wins; it is null until one
	 * exists.
	 */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	private SharedPreferences preferences = null;

	private HXNotifier notifier = null;

	// 是否已通知SDK可以接收事件
	private boolean alreadyNotified = false;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化：设置、提醒器、后台新消息监听，已保存帐号时自动登录聊天服务器
	 */
	public synchronized void onInit(Context context) {
		// The application context outlives any Activity passed in, and it also feeds
		// HXPreferenceUtils and HXNotifier below.
		appContext = context.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		HXPreferenceUtils.init(appContext);
		notifier = new HXNotifier(appContext);
		// 前台界面自己监听新消息，没有界面在前台时由这里提醒
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				if (!hasForegroundActivity()) {
					// Only EventNewMessage is registered, so the event data is always the new
					// EMMessage.
					notifier.onNewMsg((EMMessage) event.getData());
				}
			}
		}, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		// Login runs asynchronously; a failure is only logged and the stored credentials stay as
		// they are.
		if (isLogined()) {
			EMChatManager.getInstance().login(getHXId(), getPassword(), new EMCallBack() {
				@Override
				public void onSuccess() {
					LogUtils.debug(TAG, "自动登录聊天服务器成功");
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					LogUtils.error(TAG, "自动登录聊天服务器失败：" + message);
				}
			});
		}
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** 是否有界面在前台(由子类记录) */
	protected abstract boolean hasForegroundActivity();

	/** 界面准备好后通知SDK开始分发事件，只通知一次 */
	public synchronized void notifyForRecevingEvents() {
		// The guard makes repeated calls from several screens harmless, and synchronized keeps two
		// threads from both calling setAppInited.
		if (alreadyNotified) {
			return;
		}
		EMChat.getInstance().setAppInited();
		alreadyNotified = true;
	}

	/** 已保存聊天帐号和密码即为已登录 */
	public boolean isLogined() {
		// Both keys must hold a value; because the defaults are null, a missing key reads as
		// logged out.
		return getHXId() != null && getPassword() != null;
	}

	public String getHXId() {
		return preferences.getString(PREF_USERNAME, null);
	}

	public void setHXId(String hxId) {
		preferences.edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getPassword() {
		return preferences.getString(PREF_PWD, null);
	}

	public void setPassword(String password) {
		preferences.edit().putString(PREF_PWD, password).commit();
	}

	/** 登出聊天服务器，并清除保存的密码 */
	public void logout(EMCallBack callback) {
		// The password is cleared before the SDK logout starts, so isLogined is already false even
		// if the callback later reports an error.
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}
}
