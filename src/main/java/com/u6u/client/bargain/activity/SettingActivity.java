/*
 * Settings screen with three message toggles, an upgrade check, the app version label and a logout
 * button. Each toggle writes its new state at once through HXPreferenceUtils, and
 * initContentLayout reads the saved states back when the screen is built. The upgrade row runs
 * VersionCheckTask, which compares the server's version number with the app param "localVersion"
 * and may start the upgrade download service. Logout runs on a plain worker thread and reports
 * back through runOnUiThread. Clicks handled in onClick are ignored if they come within 500 ms of
 * the last accepted one.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.VersionInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetVersionResult;
import com.u6u.client.bargain.hx.utils.HXPreferenceUtils;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;
import com.umeng.analytics.game.UMGameAgent;

/*****************************************************************************************************
ㅤ* 设置界面。
ㅤ* 
ㅤ****************************************************************************************************/
public class SettingActivity extends BaseActivity {
	// 按钮的最后一次点击时间
	private long lastClickTime = 0;

	/**
	 * 开关事件监听。
	 */
	private View.OnClickListener toggleButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// init is called with the context before every getInstance use, here and in
			// initContentLayout.
			HXPreferenceUtils.init(context);
			switch (v.getId()) {
				//新消息提示开关
				case R.id.message_switch:
					// A ToggleButton has already flipped its checked state when onClick runs, so
					// isChecked is the value the user just chose.
					HXPreferenceUtils.getInstance().setSettingMsgNotification(((ToggleButton)v).isChecked());
					break;
					
				//声音提示开关
				case R.id.voice_switch:
					HXPreferenceUtils.getInstance().setSettingMsgSound(((ToggleButton)v).isChecked());
					break;
					
				//震动提示开关
				case R.id.shock_switch:
					HXPreferenceUtils.getInstance().setSettingMsgVibrate(((ToggleButton)v).isChecked());
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = SettingActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_setting);
		
		initTitleBar();
		initContentLayout();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topTile = (TopMenuBar) findViewById(R.id.top_title_bar);
		topTile.setTitle("设置");
		Button back = topTile.getLeftButton();

		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		back.setCompoundDrawables(drawable, null, null, null);
		back.setOnClickListener(this);
		
		topTile.hideRightButton();
	}
	
	private void initContentLayout() {
		HXPreferenceUtils.init(context);
        ToggleButton button = (ToggleButton) findViewById(R.id.message_switch);
    	button.setOnClickListener(toggleButtonClickListener);
    	// setChecked does not call click listeners, so restoring the saved state here writes
    	// nothing back.
    	button.setChecked(HXPreferenceUtils.getInstance().getSettingMsgNotification());
    	
    	button = (ToggleButton) findViewById(R.id.voice_switch);
    	button.setOnClickListener(toggleButtonClickListener);
    	button.setChecked(HXPreferenceUtils.getInstance().getSettingMsgSound());
    	
    	button = (ToggleButton) findViewById(R.id.shock_switch);
    	button.setOnClickListener(toggleButtonClickListener);
    	button.setChecked(HXPreferenceUtils.getInstance().getSettingMsgVibrate());
    	
    	// 升级区域
    	LinearLayout upgradeLayout = (LinearLayout) findViewById(R.id.upgrade_layout);
		upgradeLayout.setOnClickListener(this);
    	
    	// 显示版本号
		TextView versionView = (TextView) findViewById(R.id.version_info);
		BargainApplication application = (BargainApplication) getApplication();
		versionView.setText(application.getStringAppParam("localVersionName"));
		
    	Button logoutButton = (Button) findViewById(R.id.logout_btn);
    	logoutButton.setOnClickListener(this);
    	// The logout button is shown only when login info is stored locally.
    	if (BaseHttpTool.getSingleton().getLoginInfo(context) != null) {
    		logoutButton.setVisibility(View.VISIBLE);
    	} else {
    		logoutButton.setVisibility(View.GONE);
    	}
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
				// 返回
				case R.id.title_btn_left:
					back();
					
					break;
					
				// 升级
				case R.id.upgrade_layout:
					// executeOnExecutor with THREAD_POOL_EXECUTOR runs the task on the shared pool
					// rather than AsyncTask's serial queue.
					new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					break;
				
				// 退出登录
				case R.id.logout_btn:
					// Network is checked on the UI thread first, so no dialog or thread is started
					// when offline.
					if (!CommonUtils.isNetworkAvailable(context)) {
						showTipMsg(getString(R.string.no_network_tip));
						
						return;
					}
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
					loadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							CommonResult result = BaseHttpTool.getSingleton().logout(context);
							// Success here means a non-null result whose status is not 0. Only
							// then is the local login cleared, the app logged out and push
							// registered again with "*". Any other outcome leaves the user logged
							// in.
							if (result != null && result.status != 0) {
								UMGameAgent.onProfileSignOff();
								BaseHttpTool.getSingleton().deleteLoginInfo(context);
								
								BargainApplication.getInstance().logout(null);
								
								// 取消信鸽推送
								XGPushManager.registerPush(context, "*");
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Views can only be touched on the UI thread, and the
										// dialog is dismissed only while the activity is not
										// finishing and the dialog is still showing.
										if (!isFinishing() && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										
										showTipMsg("退出成功");
										
										// The screen closes only after a successful logout; on
										// failure it stays open so the user can retry.
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!isFinishing() && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										
										showTipMsg("退出失败，请检查网络或稍后重试");
									}
								});
							}
						}
					}).start();
					
					break;
			}
		}
	}
	
	/**
	 * 退出登录任务
	 */
	final class LogoutTask extends AsyncTask<Void, Void, Void> {
		// 加载提示框对象
		private CustomProgressDialog dialog = null;
		// 确定是否有网络
		private boolean isNetworkAvailable = false;
		
		@Override
		protected void onPreExecute() {
			// The dialog is created only when the context is valid, so it may stay null;
			// onCancelled checks for that.
			if (SettingActivity.this.isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}
		
		@Override
		protected void onCancelled() {
			if (dialog != null && SettingActivity.this.isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			// Local state is cleared first (app logout, push re-registration, stored login info
			// deleted), and then the server logout request is sent; its result is not read.
			if (isNetworkAvailable) {
				UMGameAgent.onProfileSignOff();
				// 取消登录状态
				BargainApplication.getInstance().logout(null);
				
				// 取消信鸽推送
				XGPushManager.registerPush(context, "*");
				
				// 删除本地存储的用户登录信息
				BaseHttpTool.getSingleton().deleteLoginInfo(context);
				
				// 请求退出登录
				BaseHttpTool.getSingleton().logout(context);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onCancelled is reused to dismiss the dialog, and because it sets dialog to null, a
			// second call does nothing.
			onCancelled();
			
			showTipMsg("退出成功");
			
			finish();
		}
	}
	
	/**
	 * 版本升级检测
	 */
	final class VersionCheckTask extends AsyncTask<Void, Void, GetVersionResult> {
		// 加载提示框对象
		private CustomProgressDialog dialog = null;
		// 确定是否有网络
		private boolean isNetworkAvailable = false;
		
		@Override
		protected void onPreExecute() {
			if (SettingActivity.this.isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}
		
		@Override
		protected void onCancelled() {
			if (dialog != null && SettingActivity.this.isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected GetVersionResult doInBackground(Void... params) {
			// The network flag is kept in a field so onPostExecute can tell "offline" apart from a
			// null server response.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			
			if (isNetworkAvailable) {
				return BaseHttpTool.getSingleton().getVersion();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(GetVersionResult result) {
			onCancelled();
			
			// Checks run in order: offline, then no response, then a status other than 1 (which
			// shows the server's msg), and finally the version comparison.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				final VersionInfo version = result.data;
				
				BargainApplication application = (BargainApplication) getApplication();
				// Example: a server versionNum of 12 against a localVersion of 11 opens the update
				// dialog; 11 or lower shows the already-latest tip.
				if (version.versionNum > application.getIntAppParam("localVersion")) {
					final CustomAlertDialog dialog = new CustomAlertDialog(SettingActivity.this);
					dialog.setTitle(version.getVersionName() + "更新提示");
					dialog.setMessage(version.content);
					// When isMust is 1, the dialog cannot be cancelled and has a single button
					// that never dismisses it. Otherwise it has confirm and cancel buttons, and
					// both dismiss it.
					if (version.isMust == 1) {
						dialog.setCancelable(false);
						dialog.setButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								BargainApplication application = (BargainApplication) getApplication();
								// The download URL is stored as the app param "downloadUrl" before
								// the service starts. setPackage limits the action-based intent to
								// this app's own package.
								application.putAppParam("downloadUrl", version.getUrl());

								Intent service = new Intent("com.u6u.client.bargain.service.AppUpgradeService");
								service.setPackage(getPackageName());
								SettingActivity.this.startService(service);
							}
						});
					} else {
						dialog.setButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								BargainApplication application = (BargainApplication) getApplication();
								application.putAppParam("downloadUrl", version.getUrl());

								Intent service = new Intent("com.u6u.client.bargain.service.AppUpgradeService");
								service.setPackage(getPackageName());
								SettingActivity.this.startService(service);

								dialog.dismiss();
							}
						}, "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					showTipMsg("当前已为最新版本");
				}
			}
		}
	}
	
}
