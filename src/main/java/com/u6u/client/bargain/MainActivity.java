/*
 * Hosts four tab pages inside one screen: the checked radio button in the bottom bar decides which
 * page the shared click listener shows, and setContainerView starts that page through the
 * LocalActivityManager or refreshes it, then puts its window view into the container. A broadcast
 * receiver and chat-SDK listeners keep the quote and unread-message badges current. A connection
 * listener turns a login on another device into a forced-logout dialog. Every resume also runs an
 * upgrade check, and resumeFlag stops the first resume after onCreate or onNewIntent from
 * refreshing a page that was just shown.
 */
package com.u6u.client.bargain;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.jauker.widget.BadgeView;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.activity.BidListActivity;
import com.u6u.client.bargain.activity.ConditionActivity;
import com.u6u.client.bargain.activity.ConversationActivity;
import com.u6u.client.bargain.activity.MineActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.domain.VersionInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.GetVersionResult;
import com.u6u.client.bargain.hx.controller.HXSDKHelper;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.LogUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class MainActivity extends ActivityGroup implements EMEventListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Set in onCreate so other code can reach the live tab host; nothing in this class clears it.
	 */
	public static MainActivity instance = null;
	/**
	 * These names are the LocalActivityManager ids, so getActivity with the same name finds a page
	 * already started and it is reused rather than restarted.
	 */
	private static String HOTEL_ACTIVITY_NAME = "ConditionActivity";
	private static String QUOTE_ACTIVITY_NAME = "BidListActivity";
	private static String CONVERSATION_ACTIVITY_NAME = "ConversationActivity";
	private static String MINE_ACTIVITY_NAME = "MineActivity";

	private ViewGroup activityContainer = null;

	private LocalActivityManager activityManager = null;

	private RadioGroup menu = null;
	/**
	 * Shows "new" when a quote broadcast arrives while another tab is selected, and is reset to 0
	 * whenever the quote tab is shown.
	 */
	private BadgeView quoteBadgeView;

	private BadgeView conversationBadgeView = null;

	// 标志: onResume()中的点击事件是否有效
	private boolean resumeFlag = false;

	/**
	 * Set to true only by showAccountConflictDialog and saved in onSaveInstanceState, so a
	 * recreated activity knows a conflict logout is pending.
	 */
	public boolean isAccountConflict = false;

	// 用户状态监听器
	private BargainConnectionListener connectionListener = null;
	private BroadcastReceiver quoteBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the quote tab is visible the page is refreshed at once and no badge is needed;
			// the cast relies on the quote page having been started by setContainerView when that
			// tab was checked.
			if (intent.getAction().equals(
					"com.u6u.pzww.UPDATE_QUOTE_ACTION")) {
				if (menu.getCheckedRadioButtonId() == R.id.main_tab_quote_menu) {
					quoteBadgeView.setBadgeCount(0);
					((AbstractActivity) activityManager
							.getActivity(QUOTE_ACTIVITY_NAME))
							.refreshPage(null);
				} else {
					quoteBadgeView.setText("new");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This branch restores after an account conflict. It repeats the logout done by the
		// conflict dialog's button and opens the login screen over the tabs, as that button does.
		if (savedInstanceState != null&&savedInstanceState.getBoolean("ACCOUNT_CONFLICT",false)) {
			// 友盟统计sdk用户账号登出
			UMGameAgent.onProfileSignOff();
			// 清除登录参数
			BaseHttpTool.getSingleton().deleteLoginInfo(
					MainActivity.this);
			// 退出登录
			BargainApplication.getInstance().logout(null);
			// 删除绑定的信鸽token
			XGPushManager.registerPush(MainActivity.this, "*");
			// 页面跳转
			startActivity(new Intent(this, ValidActivity.class));
		}else if(getIntent().getBooleanExtra("ACCOUNT_CONFLICT", false)){
			// Here the dialog is shown instead of logging out directly, so logout happens only
			// when the user presses its button.
			if(!isAccountConflict){
			showAccountConflictDialog();
			}
		}
		// The layout must be set before initTabBarButtons, which looks up every tab view by id.
		setContentView(R.layout.activity_main);
		instance = this;
		// 由于onResume()办法会在初始化时执行，因此当首次进入onResume()办法时，不需要执行其中的操作
		resumeFlag = false;
		// Ends by running the click listener, so the page for the selected tab is started while
		// onCreate is still running.
		initTabBarButtons(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.u6u.pzww.UPDATE_QUOTE_ACTION");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(quoteBroadcastReceiver, intentFilter);
		// Kept in a field so onDestroy can remove the same listener object.
		connectionListener = new BargainConnectionListener();
		// 用户状态监听初始化
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 友盟sdk调试模式
		UMGameAgent.setDebugMode(false);
		// 友盟sdk初始化
		UMGameAgent.init(instance);
		UMGameAgent.updateOnlineConfig(this);
		// 会话间隔10秒
		UMGameAgent.setSessionContinueMillis(10 * 1000L);
		// The listener only logs the received online parameters.
		UMGameAgent
				.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

					@Override
					public void onDataReceived(JSONObject data) {
						LogUtils.debug(TAG, data.toString());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMGameAgent.onResume(getApplicationContext());
		BargainHXSDKHelper hxSDKHelper = ((BargainHXSDKHelper) BargainHXSDKHelper
				.getInstance());
		// pushActivity here is paired with popActivity in onStop, and the event listener
		// registered below is removed in onStop, so onEvent runs only while this screen is between
		// onResume and onStop.
		hxSDKHelper.pushActivity(this);
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });

		// Runs on every resume; versionCheck itself skips the request when there is no network or
		// an upgrade was ignored less than a day ago.
		versionCheck();
		// The first resume after onCreate or onNewIntent only sets the flag, because the page was
		// just shown or refreshed by the click listener. Later resumes refresh the visible page
		// and the unread-message badge.
		if (resumeFlag) {
			String activityName = null;
			switch (menu.getCheckedRadioButtonId()) {
			case R.id.main_tab_hotel_menu:
				LogUtils.debug(TAG, "onResume===>main_tab_hotel_menu");
				activityName = HOTEL_ACTIVITY_NAME;
				break;
			case R.id.main_tab_quote_menu:
				LogUtils.debug(TAG, "onResume===>main_tab_quote_menu");
				quoteBadgeView.setBadgeCount(0);
				activityName = QUOTE_ACTIVITY_NAME;
				break;
			case R.id.main_tab_conversation_menu:
				LogUtils.debug(TAG, "onResume===>main_tab_conversation_menu");
				activityName = CONVERSATION_ACTIVITY_NAME;
				break;
			case R.id.main_tab_mine_menu:
				LogUtils.debug(TAG, "onResume===>main_tab_mine_menu");
				activityName = MINE_ACTIVITY_NAME;
				break;
			}
			AbstractActivity abstractActivity = (AbstractActivity) activityManager
					.getActivity(activityName);
			// A page not yet started in the manager is skipped instead of being cast.
			if (abstractActivity != null) {
				abstractActivity.refreshPage(null);
			}
			// 将未读的消息数显示出来
			conversationBadgeView.setBadgeCount(EMChatManager.getInstance()
					.getUnreadMsgsCount());
		} else {
			resumeFlag = true;
		}
	}
	
	@Override
	protected void onStop() {
		// Removed before super.onStop so no chat events reach this activity while it is stopped.
		EMChatManager.getInstance().unregisterEventListener(this);
		((BargainHXSDKHelper) BargainHXSDKHelper.getInstance())
				.popActivity(this);
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Each known flag checks a tab and calls the listener with a null view, which works
		// because the listener reads only the checked id. resumeFlag is cleared so the following
		// onResume does not refresh the same page again. An unknown flag leaves the tab unchanged.
		if (intent != null && intent.hasExtra("flag")) {
			if (intent.getStringExtra("flag").equals(
					"com.u6u.pzww.FORWARD_TO_QUOTE_ACTION")) {
				resumeFlag = false;
				quoteBadgeView.setBadgeCount(0);
				menu.check(R.id.main_tab_quote_menu);
				onClickListener.onClick(null);
			} else if (intent.getStringExtra("flag").equals(
					"com.u6u.pzww.FORWARD_TO_MINE_ACTION")) {
				resumeFlag = false;
				menu.check(R.id.main_tab_mine_menu);
				onClickListener.onClick(null);
			} else if (intent.getStringExtra("flag").equals(
					"com.u6u.pzww.FORWARD_TO_INDEX_ACTION")) {
				resumeFlag = false;
				menu.check(R.id.main_tab_hotel_menu);
				onClickListener.onClick(null);
			} else if (intent.getStringExtra("flag").equals(
					"com.u6u.pzww.FORWARD_TO_CONVERSATION_ACTION")) {
				resumeFlag = false;
				menu.check(R.id.main_tab_conversation_menu);
				onClickListener.onClick(null);
			}
		}

	}

	@Override
	protected void onPause() {
		UMGameAgent.onPause(getApplicationContext());
		super.onPause();
	}

	/**
	 * 页面销毁时取消注册的广播
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(quoteBroadcastReceiver);
		if (connectionListener != null) {
			// 用户状态消息监听器释放
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// initTabBarButtons reads this id back; when the key is missing it reads 0, which means no
		// saved tab.
		outState.putInt("selectTabId", menu.getCheckedRadioButtonId());
		// The flag is saved so that a recreated activity goes through the logout branch in
		// onCreate and opens the login screen again.
		outState.putBoolean("ACCOUNT_CONFLICT", isAccountConflict);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The saved tab is applied first, then a quote or conversation flag in the launch intent
	 * overrides it. For example, a saved mine tab plus FORWARD_TO_QUOTE_ACTION ends on the quote
	 * tab. The mine and index flags are handled only in onNewIntent.
	 */
	private void initTabBarButtons(Bundle savedInstanceState) {
		menu = (RadioGroup) findViewById(R.id.main_tab_radio_group);

		if (savedInstanceState != null
				&& savedInstanceState.getInt("selectTabId") != 0) {
			menu.check(savedInstanceState.getInt("selectTabId"));
		}
		if (getIntent() != null
				&& getIntent().hasExtra("flag")
				&& getIntent().getStringExtra("flag").equals(
						"com.u6u.pzww.FORWARD_TO_QUOTE_ACTION")) {
			menu.check(R.id.main_tab_quote_menu);
		} else if (getIntent() != null
				&& getIntent().hasExtra("flag")
				&& getIntent().getStringExtra("flag").equals(
						"com.u6u.pzww.FORWARD_TO_CONVERSATION_ACTION")) {
			menu.check(R.id.main_tab_conversation_menu);
		}
		findViewById(R.id.main_tab_hotel_menu).setOnClickListener(
				onClickListener);
		findViewById(R.id.main_tab_quote_menu).setOnClickListener(
				onClickListener);
		// 新报价提示
		quoteBadgeView = new BadgeView(this);
		quoteBadgeView
				.setTargetView(findViewById(R.id.quote_menu_new_msg_btn));
		quoteBadgeView.setBadgeCount(0);
		quoteBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
		quoteBadgeView.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				10f);
		findViewById(R.id.main_tab_conversation_menu).setOnClickListener(
				onClickListener);
		// 新消息数量提示
		conversationBadgeView = new BadgeView(this);
		conversationBadgeView.setTargetView(findViewById(R.id.conversation_menu_new_msg_btn));
		// The unread count is shown only when login info exists; with no login the badge starts at
		// 0.
		if(BaseHttpTool.getSingleton().getLoginInfo(getApplicationContext())!=null){
			conversationBadgeView.setBadgeCount(EMChatManager
				.getInstance().getUnreadMsgsCount());
		}else{
			conversationBadgeView.setBadgeCount(0);
		}
		conversationBadgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
		findViewById(R.id.main_tab_mine_menu).setOnClickListener(
				onClickListener);
		// Must come after both badges are created, because the quote case of the listener writes
		// to quoteBadgeView.
		onClickListener.onClick(null);
	}

	/**
	 * 为主页面底部按钮添加点击事件
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches on the checked id rather than on v, so the direct calls with a null view
			// behave like a tap. If no button is checked, nothing is shown.
			switch (menu.getCheckedRadioButtonId()) {
			case R.id.main_tab_hotel_menu:
				LogUtils.debug(TAG, "onClick===>main_tab_hotel_menu");
				setContainerView(HOTEL_ACTIVITY_NAME, ConditionActivity.class);
				break;
			case R.id.main_tab_quote_menu:
				LogUtils.debug(TAG, "onClick===>main_tab_quote_menu");
				quoteBadgeView.setBadgeCount(0);
				setContainerView(QUOTE_ACTIVITY_NAME, BidListActivity.class);
				break;
			case R.id.main_tab_conversation_menu:
				LogUtils.debug(TAG, "onClick===>main_tab_conversation_menu");
				setContainerView(CONVERSATION_ACTIVITY_NAME,
						ConversationActivity.class);
				break;
			case R.id.main_tab_mine_menu:
				LogUtils.debug(TAG, "onClick===>main_tab_mine_menu");
				setContainerView(MINE_ACTIVITY_NAME, MineActivity.class);
				break;
			}
		}
	};

	/**
	 * The manager is fetched and resumed lazily on the first call. The container is emptied each
	 * time so only one page view is present. A missing page is started under its name; an existing
	 * one is refreshed instead of restarted.
	 */
	protected void setContainerView(String activityName, Class<?> activiyClass) {
		if (null == activityManager) {
			activityManager = getLocalActivityManager();
			activityManager.dispatchResume();
		}
		if (null == activityContainer) {
			activityContainer = (ViewGroup) findViewById(R.id.activity_container);
		}
		activityContainer.removeAllViews();
		Activity activity = null;
		activity = activityManager.getActivity(activityName);
		if (null == activity) {
			// CLEAR_TOP goes with the start intent; starting under a fixed name means later calls
			// find this same instance.
			activityManager.startActivity(activityName, new Intent(
					MainActivity.this, activiyClass)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			((AbstractActivity) activity).refreshPage(null);
		}
		// Fetched again because after startActivity the local variable still holds null.
		activity = activityManager.getActivity(activityName);
		activityContainer.addView(activity.getWindow().getDecorView(),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the whole tab host from any tab and consumes the event; other keys get the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// A new message is passed to the SDK notifier before the refresh; offline messages and
		// conversation-list changes only refresh. refreshUI posts its work with runOnUiThread, so
		// this callback can arrive on any thread.
		switch (event.getEvent()) {
		case EventNewMessage: {
			EMMessage message = (EMMessage) event.getData();
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
			break;
		}
		case EventOfflineMessage: {
			refreshUI();
			break;
		}

		case EventConversationListChanged: {
			LogUtils.debug(TAG, "会话列表发生变化");
			refreshUI();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Always updates the unread badge, but reloads the conversation page only while its tab is
	 * checked, so hidden pages are not refreshed.
	 */
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				conversationBadgeView.setBadgeCount(EMChatManager
						.getInstance().getUnreadMsgsCount());
				// 当前页面如果为聊天历史页面，刷新此页面
				if (menu.getCheckedRadioButtonId() == R.id.main_tab_conversation_menu) {
					AbstractActivity abstractActivity = (AbstractActivity) activityManager
							.getActivity(CONVERSATION_ACTIVITY_NAME);
					if (abstractActivity != null) {
						abstractActivity.refreshPage(null);
					}
				}
			}
		});
	}

	private class BargainConnectionListener implements EMConnectionListener {
		/**
		 * 连接到服务器
		 */
		@Override
		public void onConnected() {
			CommonUtils.showTipMsg(getApplicationContext(), "连接聊天服务器成功");
			LogUtils.debug(TAG, "连接聊天服务器成功");
			// The receive notification runs on a new thread instead of the connection callback
			// thread.
			new Thread() {
				public void run() {
					HXSDKHelper.getInstance().notifyForRecevingEvents();
				}
			}.start();
		}

		/**
		 * 连接断开
		 */
		@Override
		public void onDisconnected(final int error) {
			// Posted to the UI thread because one branch builds a dialog.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1023: 帐号已被移除
					if (error == -1023) {
						LogUtils.error(TAG, "显示帐号已经被移除");
					// -1014: 帐号在其他设备登录
					} else if (error == -1014) {
						LogUtils.error(TAG, "帐号在其他设备登陆");
						showAccountConflictDialog();
					} else {
						// For any other error code, the log only says whether the device had a
						// network at the time.
						if (NetUtils.hasNetwork(MainActivity.this)) {
							LogUtils.error(TAG, "连接聊天服务器失败");
						} else {
							LogUtils.error(TAG, "当前网络不可用，请检查网络设置");
						}
					}
				}
			});
		}
	}

	/**
	 * 环信服务器账户冲突对话框
	 */
	public void showAccountConflictDialog() {
		// Skipped while the activity is finishing. The flag is set before the dialog is built, so
		// a state save from here on records the conflict. The dialog is not cancelable, so only
		// its button leaves it: that clears login data, logs out, re-registers push with "*",
		// dismisses and opens ValidActivity.
		if (!isFinishing()) {
			isAccountConflict = true;
			final CustomAlertDialog dialog = new CustomAlertDialog(
					MainActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("下线通知");
			dialog.setMessage("同一帐号已在其他设备登录");
			dialog.setButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 友盟统计sdk用户账号登出
					UMGameAgent.onProfileSignOff();
					// 清除登录参数
					BaseHttpTool.getSingleton().deleteLoginInfo(
							MainActivity.this);
					// 退出登录
					BargainApplication.getInstance().logout(null);
					// 删除绑定的信鸽token
					XGPushManager.registerPush(MainActivity.this, "*");
					dialog.dismiss();
					// 页面跳转
					Intent intent = new Intent(MainActivity.this,
							ValidActivity.class);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * The request is made only with a network, and not when the ignore flag is set and less than
	 * 24 hours (86,400,000 ms) have passed since ignoreTime. For example, ignored at time T: a
	 * resume at T+23h makes no request, one at T+25h does. The HTTP call runs on a background
	 * thread, and the dialog is posted to the UI thread only for status 1 and a versionNum above
	 * the stored localVersion, such as 12 against 11.
	 */
	private void versionCheck() {
		if (CommonUtils.isNetworkAvailable(MainActivity.this)) {
			final BargainApplication app = (BargainApplication) getApplication();
			boolean ignore = app.isIgnoreUpgradeInfo();
			long systemTime = System.currentTimeMillis();
			long ignoreTime = app.getIgnoreTime();
			if (!(ignore && (systemTime - ignoreTime) < 24 * 60 * 60 * 1000)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						GetVersionResult result = BaseHttpTool.getSingleton()
								.getVersion();
						if (result != null) {
							if (result.status == 1) {
								final VersionInfo data = result.data;
								if (data.versionNum > app
										.getIntAppParam("localVersion")) {
									runOnUiThread(new Runnable() {
										public void run() {
											showUpgradeDialog(data);
										}
									});
								}
							}
						}
					}
				}).start();
			}
		}
	}

	private void showUpgradeDialog(final VersionInfo data) {
		final BargainApplication app = (BargainApplication) getApplication();
		// A required update (isMust 1) offers "退出", which closes the activity; otherwise "忽略" sets
		// the ignore flag.
		final String cancelBtnText = data.isMust == 1 ? "退出" : "忽略";
		final CustomAlertDialog dialog = new CustomAlertDialog(
				MainActivity.this);
		dialog.setTitle(new StringBuilder(String.valueOf(data.getVersionName())).append("更新提示")
				.toString());
		dialog.setMessage(data.content);
		// Any dismissal, including the one after pressing the update button, sets the ignore flag.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				app.setIgnoreUpgradeInfo(true);
			}
		});
		dialog.setButton("更新", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download URL is stored in the app params before the upgrade service starts.
				// setPackage limits the action intent to this app's own package.
				app.putAppParam("downloadUrl", data.getUrl());
				Intent service = new Intent(
						"com.u6u.client.bargain.service.AppUpgradeService");
				service.setPackage(getPackageName());
				startService(service);
				dialog.dismiss();
			}
		}, cancelBtnText, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data.isMust == 1) {
					// 用户选择退出
					MainActivity.this.finish();
				} else {
					app.setIgnoreUpgradeInfo(true);
				}
				dialog.dismiss();
			}
		});
	}

}
