/*
 * Launch screen that fades in its layout and then decides which screen opens next. Each onStart
 * starts the location service and, when a login is stored, registers push under that login name.
 * Only the first onStart starts a worker thread. If the app was opened from a push click, that
 * thread goes to MainActivity with a "flag" extra. Otherwise it loads the server config into
 * BargainApplication.configInfo and compares the stored "curVersion" with the app param
 * "localVersion". A first launch after an update goes to WelcomeActivity; any other launch goes to
 * the default hotel's page or to MainActivity. The thread then finishes the splash.
 */
package com.u6u.client.bargain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.ConfigInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetConfigResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SplashActivity extends BaseActivity {

	private SharedPreferences preferences = null;
	/** 配置是否已在加载 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = SplashActivity.class.getSimpleName();

		setContentView(R.layout.u6u_bargain_activity_splash);

		preferences = getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, Context.MODE_PRIVATE);
		// 渐变展示启动屏
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
		// Alpha rises from 0.3 to 1.0 over 1500 ms.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1500);
		rootLayout.startAnimation(aa);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// This pairs with XGPushManager.onActivityStarted in onStart.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 开启位置服务
		Intent service = new Intent("com.u6u.client.bargain.service.LocationService");
		service.setPackage(getPackageName());
		startService(service);
		
		/**
		 * 用户当前已登录时，以本地的登录名注册信鸽推送。
		 */
		final LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (loginData != null) {
			XGPushManager.registerPush(context, loginData.info.login);
		}
		// This is taken before the isLoading check, so the start is reported to push on every
		// onStart. A non-null result marks a launch from a push click.
		final XGPushClickedResult pushClick = XGPushManager.onActivityStarted(this);

		// 配置只加载一次：加载中回到本页面时不再重复加载和跳转
		if (isLoading) return;
		// isLoading is never reset, so later onStart calls on this instance skip the routing
		// thread.
		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 如果不是从PUSH打开，而是图标打开
				if (pushClick == null) {
					// 加载服务器上最新配置信息
					GetConfigResult result = BaseHttpTool.getSingleton().getConfig();
					if (result != null && result.status == 1) {
						BargainApplication.getInstance().configInfo = result.data;
					} else {
						// When the config request fails, an empty ConfigInfo is used so that the
						// configInfo read below is never null.
						BargainApplication.getInstance().configInfo = new ConfigInfo();
					}
					final ConfigInfo configInfo = BargainApplication.getInstance().configInfo;

					// 判断是否是更新版本后第一次打开
					int preVersion = preferences.getInt("curVersion", 0);
					int curVersion = ((BargainApplication) SplashActivity.this.getApplication()).getIntAppParam("localVersion");
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("curVersion", curVersion);
					editor.commit();
					// The stored value defaults to 0 and is overwritten before this comparison, so
					// only the launch that sees the change takes this branch. Example: stored 11
					// with local 12 deletes the login and opens WelcomeActivity; the next launch
					// sees 12 and 12.
					if (curVersion != preVersion) {
						// 删除本地保存的登录信息
						BaseHttpTool.getSingleton().deleteLoginInfo(context);

						Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
						startActivity(intent);
					} else {
						HotelInfo hotel = null;
						Date checkInDate = null;
						Date checkOutDate = null;

						final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

						// 已设置默认酒店
						if (configInfo.defaultHotelId != null && !configInfo.defaultHotelId.trim().equals("")) {
							// 默认今天入住，住一晚
							Calendar calendar = Calendar.getInstance();
							// The stay is today to tomorrow. Calendar.add rolls over month and
							// year ends, and both dates are sent to the server as yyyy-MM-dd.
							checkInDate = calendar.getTime();
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							checkOutDate = calendar.getTime();

							GetHotelDetailResult subResult = HotelHttpTool.getSingleton().getHotelDetail(configInfo.defaultHotelId,
									dateFormat.format(checkInDate), dateFormat.format(checkOutDate));
							// If the hotel is missing or the request fails, hotel stays null and
							// the app falls back to MainActivity below.
							if (subResult != null && subResult.status == 1) {
								hotel = subResult.data;
							}
						}

						// 进入应用
						if (hotel == null) {
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							// 清除目标界面之上的界面
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// 目标界面已在栈顶时不重新创建，直接执行onNewIntent方法
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} else {
							// The room count is passed as the string "1", beside the Date objects
							// under "checkTime" and "leaveTime".
							String hourseNum = "1";
							Intent intent = new Intent(SplashActivity.this.context, HotelPageActivity.class);
							Bundle data = new Bundle();
							data.putSerializable("hotel", hotel);
							data.putSerializable("checkTime", checkInDate);
							data.putSerializable("leaveTime", checkOutDate);
							data.putString("hourseNum", hourseNum);
							data.putBoolean("isFromSplash", true);
							intent.putExtras(data);
							startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					// 清除目标界面之上的界面
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 目标界面已在栈顶时不重新创建，直接执行onNewIntent方法
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// This "flag" extra is the only thing that sets the push-click launch apart
					// from a normal MainActivity launch.
					intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_QUOTE_ACTION");
					startActivity(intent);
				}

				// 结束等待界面
				SplashActivity.this.finish();
			}
		}).start();
	}

	@Override
	protected void initTitleBar() {
		
	}
	
}
