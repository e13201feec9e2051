/*
 * Downloads the update package named by the app params into the project folder on a worker thread
 * and mirrors its progress in one ongoing notification, then opens the package installer.
 * onStartCommand builds the notification state, and the thread reuses it through
 * updateNotification until the download ends. After that the notification becomes dismissable and
 * the service stops itself. Each start replaces the shared notification fields and begins another
 * download into the same upgrade.apk.
 */
package com.u6u.client.bargain.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.http.AbstractHttpTool;
import com.u6u.client.bargain.http.FileHttpTool;

import java.io.File;

/**
 * 应用升级服务：下载新版本安装包，在通知栏显示进度，下载完成后打开安装界面
 */
public class AppUpgradeService extends Service {
	private static final int NOTIFY_ID = 10086;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BargainApplication app = (BargainApplication) getApplication();
		final String url = app.getStringAppParam("downloadUrl");
		// projectPath is concatenated directly, so it must end with a separator.
		final File apkFile = new File(app.getStringAppParam("projectPath") + "upgrade.apk");

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.whcd_base_view_upgrade_notify);
		views.setImageViewResource(R.id.content_view_image, R.drawable.ic_launcher);
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker("开始下载新版本")
				.setOngoing(true);
		updateNotification("正在下载 0%", 0);

		new Thread(new Runnable() {
			private int lastPercent = 0;

			@Override
			public void run() {
				boolean success = FileHttpTool.getSingleton().doGetFile(url, apkFile.getAbsolutePath(),
						new AbstractHttpTool.ProgressListener() {
							@Override
							public void onProgress(long current, long total) {
								// This is the whole-number percent of bytes received; e.g.
								// 3,500,000 of 7,000,000 gives 50. When the total is unknown (0 or
								// less), the bar shows 0.
								int percent = total > 0 ? (int) (current * 100 / total) : 0;
								// 百分比变化时才刷新通知
								if (percent != lastPercent) {
									lastPercent = percent;
									updateNotification("正在下载 " + percent + "%", percent);
								}
							}
						});
				// This runs after doGetFile returns on success or failure alike, so the final
				// notification can always be swiped away.
				builder.setOngoing(false).setAutoCancel(true);
				if (success) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 点击通知也可安装
					builder.setContentIntent(PendingIntent.getActivity(AppUpgradeService.this, 0, install,
							PendingIntent.FLAG_UPDATE_CURRENT));
					updateNotification("下载完成，点击安装", 100);
					// The installer opens right away; NEW_TASK is needed because a Service has no
					// task of its own to start an Activity in.
					startActivity(install);
				} else {
					// On failure the bar stays at the last percent the listener reported.
					updateNotification("下载失败", lastPercent);
				}
				stopSelf();
			}
		}).start();
		// The download is not restarted if the process is killed partway through.
		return START_NOT_STICKY;
	}

	/**
	 * Both the main thread and the download thread call this. Each call rebuilds the whole
	 * notification under the same NOTIFY_ID, so it replaces the previous one.
	 */
	private void updateNotification(String text, int percent) {
		views.setTextViewText(R.id.content_view_text, text);
		views.setProgressBar(R.id.content_view_progress, 100, percent, false);
		notificationManager.notify(NOTIFY_ID, builder.setContent(views).build());
	}
}
