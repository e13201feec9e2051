/*
 * Alerts the user to incoming chat messages. onNewMsg posts a status bar notification only when no
 * activity of the app is in front, then tries vibration and sound. Every step first checks the
 * message notification switch in HXPreferenceUtils, and vibration and sound each have their own
 * switch as well. A one-second throttle kept in lastNotifyTime stops a burst of messages from
 * buzzing again and again.
 */
package com.u6u.client.bargain.hx.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.hx.utils.HXPreferenceUtils;
import com.u6u.client.bargain.utils.LogUtils;

/**
 * 新消息提醒：通知栏通知、振动和提示音，按设置页的开关进行
 */
public class HXNotifier {
	private static final String TAG = "HXNotifier";
	/**
	 * Used as both the notification ID and the PendingIntent request code, so each new
	 * notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFY_ID = 341;
	/**
	 * An Android vibrate pattern of alternating off and on durations in milliseconds; the -1
	 * passed later plays it once without repeating.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 180, 80, 120 };

	private final Context appContext;

	/**
	 * Time in milliseconds of the last vibration or sound; starting at 0 lets the first message
	 * alert at once.
	 */
	private long lastNotifyTime = 0;

	public HXNotifier(Context context) {
		appContext = context;
	}

	/**
	 * 收到新消息：没有界面在前台时发通知栏通知，然后振动/响铃
	 */
	public synchronized void onNewMsg(EMMessage message) {
		if (!HXSDKHelper.getInstance().hasForegroundActivity()) {
			sendNotification(message);
		}
		viberateAndPlayTone(message);
	}

	private void sendNotification(EMMessage message) {
		if (!HXPreferenceUtils.getInstance().getSettingMsgNotification()) {
			return;
		}
		// 点击通知打开会话列表
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_CONVERSATION_ACTION");
		// NEW_TASK is required to start an Activity from a non-Activity context. CLEAR_TOP with
		// SINGLE_TOP reuses a running MainActivity, which then receives the extra through
		// onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Shows the sender's chat ID from getFrom, not a display name.
		String text = message.getFrom() + "发来一条新消息";
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text)
				.setContentTitle(appContext.getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}

	/**
	 * 按设置振动、播放提示音，1秒内只提醒一次
	 */
	public void viberateAndPlayTone(EMMessage message) {
		HXPreferenceUtils settings = HXPreferenceUtils.getInstance();
		// With lastNotifyTime at t, messages at t+400 ms are skipped and messages at t+1200 ms
		// alert, since 1200 is not below 1000.
		if (!settings.getSettingMsgNotification() || System.currentTimeMillis() - lastNotifyTime < 1000) {
			return;
		}
		// Stamped before vibrating, so an alert that then fails still starts the one-second quiet
		// period.
		lastNotifyTime = System.currentTimeMillis();
		try {
			if (settings.getSettingMsgVibrate()) {
				((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, -1);
			}
			if (settings.getSettingMsgSound()) {
				Ringtone ringtone = RingtoneManager.getRingtone(appContext,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				// getRingtone can return null when no default notification sound is available.
				if (ringtone != null) {
					ringtone.play();
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, so one bad alert never breaks message handling.
			LogUtils.error(TAG, "新消息提醒失败", e);
		}
	}
}
