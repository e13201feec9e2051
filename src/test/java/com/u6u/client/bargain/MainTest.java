/*
 * Tests the tabbed main screen, whose tabs host child screens through a LocalActivityManager,
 * together with the chat and push managers it listens to. frame lets the main looper run for 20 ms
 * so changed views are laid out, and returns true so it can lead a wait condition. showsTab clicks
 * a tab and compares the container's only child with the decor view of the child activity
 * registered under the given name. chatLogin signs in to the chat manager and empties
 * conversations left in its JVM-wide store. The tests read the tab bar's text for the quote mark
 * and the unread count.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.SettingTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.hx.utils.HXPreferenceUtils;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;

/** MainActivity: the tabs, the quote push, the unread badge, the chat notification, the upgrade dialog and the account conflict. */
public class MainTest extends AppTestCase {

	/** Lets a frame pass, so that changed screens are laid out again. */
	static boolean frame() {
		// Idling for a span of time also runs delayed messages due within it, not only those
		// already due.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return true;
	}

	static MainActivity openMain() {
		return open(MainActivity.class, new Intent());
	}

	/** Clicks a tab and answers whether the container shows that tab's screen. */
	static boolean showsTab(MainActivity main, int tab, String screen) {
		main.findViewById(tab).performClick();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.activity_container);
		// Needs exactly one child, and it must be that activity's decor view, so a previous screen
		// left beside it fails.
		return container.getChildCount() == 1
				&& container.getChildAt(0) == main.getLocalActivityManager().getActivity(screen).getWindow().getDecorView();
	}

	/**
	 * Signs in to the chat stand-in as LoginActivity does, with no chats left from other test classes (the chat
	 * store lives for the JVM, and each class's server issues the same logins).
	 */
	static void chatLogin(String login) {
		EMChatManager.getInstance().login(login, "pwd", new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		// Cleared after the login call, so conversations present once it returns are dropped as
		// well.
		EMChatManager.getInstance().getAllConversations().clear();
	}

	static String tabBar(MainActivity main) {
		return texts(main.findViewById(R.id.main_tabs));
	}

	@Test
	public void tabsSwitchTheirScreens() {
		MainActivity main = openMain();
		assertTrue(showsTab(main, R.id.main_tab_quote_menu, "BidListActivity"));
		assertTrue(showsTab(main, R.id.main_tab_conversation_menu, "ConversationActivity"));
		assertTrue(showsTab(main, R.id.main_tab_mine_menu, "MineActivity"));
		assertTrue(showsTab(main, R.id.main_tab_hotel_menu, "ConditionActivity"));
	}

	@Test
	public void quotePushMarksTheQuoteTabOrReloadsIt() throws Exception {
		loginAs("13800000701");
		MainActivity main = openMain();
		BidInfo first = BidTest.sendDemand(main, 300, "h1");
		server.quote(first.demandId, "h1", 320, "");
		// A quote for the demand while the hotel tab is in front marks the quote tab with new.
		waitUntil("new on the quote tab", () -> tabBar(main).contains("new"));

		assertTrue(showsTab(main, R.id.main_tab_quote_menu, "BidListActivity"));
		// Showing the quote tab clears the mark.
		assertFalse(tabBar(main).contains("new"));
		ViewGroup list = (ViewGroup) main.getLocalActivityManager().getActivity("BidListActivity").findViewById(R.id.bid_list_id);
		// frame comes first in each condition so the list is laid out again before its text is
		// read.
		waitUntil("the quoted demand", () -> frame() && texts(list).contains("锦江大酒店"));
		BidInfo second = BidTest.sendDemand(main, 200, "h3");
		server.quote(second.demandId, "h3", 220, "");
		// With the quote tab in front, a second quote reloads its list instead of marking the tab.
		waitUntil("the reloaded list", () -> frame() && texts(list).contains("青羊精品客栈"));
		assertFalse(tabBar(main).contains("new"));
	}

	@Test
	public void unreadChatMessagesShowOnTheThirdTab() throws Exception {
		LoginResult.LoginData me = loginAs("13800000702");
		chatLogin(me.info.login);
		MainActivity main = openMain();
		EMChatManager.getInstance().receiveFromPeer("saler_h1", "您好");
		EMChatManager.getInstance().receiveFromPeer("saler_h2", "有房");
		// Two messages from two peers make the badge read 2.
		waitUntil("two unread", () -> tabBar(main).contains("2"));
	}

	@Test
	public void aMessageWithNoScreenInFrontIsNotifiedAndOpensTheChats() throws Exception {
		LoginResult.LoginData me = loginAs("13800000703");
		chatLogin(me.info.login);
		// screens left open by earlier tests hear no more messages, as stopped screens don't
		Map<EMEventListener, ?> listeners = ReflectionHelpers.getField(EMChatManager.getInstance(), "eventListeners");
		listeners.keySet().removeIf(l -> l instanceof Activity);
		ShadowNotificationManager notices = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		HXPreferenceUtils.getInstance().setSettingMsgNotification(false);
		EMChatManager.getInstance().receiveFromPeer("saler_h1", "您好");
		// With message notification turned off in the chat preferences, no notification is posted.
		assertEquals(0, notices.size());

		HXPreferenceUtils.getInstance().setSettingMsgNotification(true);
		EMChatManager.getInstance().receiveFromPeer("saler_h1", "有房");
		// The notification's PendingIntent is unwrapped to the intent it would send.
		Intent tapped = Shadows.shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		MainActivity main = open(MainActivity.class, tapped);
		// Opening MainActivity from that intent selects the conversation tab.
		assertEquals(R.id.main_tab_conversation_menu, ((RadioGroup) main.findViewById(R.id.main_tab_radio_group)).getCheckedRadioButtonId());
	}

	@Test
	public void newerVersionOffersTheUpgradeOncePerDay() {
		// The newer version is published only for this test; finally puts version 1 back so later
		// tests see no upgrade.
		server.publishVersion(2, "2.0", "新的议价方式", 0);
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			Dialog dialog = alert("2.0更新提示");
			assertEquals("忽略", SettingTest.text(dialog, R.id.alert_cancel_button));
			dialog.findViewById(R.id.alert_confirm_button).performClick();
			// Confirming starts the upgrade service by its action and stores the download URL as
			// an app parameter.
			assertEquals("com.u6u.client.bargain.service.AppUpgradeService", Shadows.shadowOf(main).getNextStartedService().getAction());
			assertTrue(BargainApplication.getInstance().getStringAppParam("downloadUrl").endsWith("app/bargain.apk"));

			frame();
			controller.pause().stop().restart().start().resume();
			waitUntil("a new check", () -> true);
			// After a stop and restart, the same dialog is still the latest, so no second upgrade
			// dialog was shown that day.
			assertSame(dialog, ShadowDialog.getLatestDialog());
		} finally {
			server.publishVersion(1, "1.0", "修复若干问题", 0);
		}
	}

	@Test
	public void accountConflictLogsOutAndOpensValid() throws Exception {
		LoginResult.LoginData me = loginAs("13800000703");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = controller.get();
		EMChatManager.getInstance().simulateConflict();
		Dialog dialog = alert("下线通知");
		// The conflict dialog cannot be cancelled, so only its OK button leaves it.
		assertFalse(Shadows.shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.alert_ok_button).performClick();
		assertEquals(ValidActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// After OK the stored login is gone, the push account no longer takes messages, and chat
		// is signed out.
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(main));
		assertFalse(XGPushManager.pushToAccount(me.info.login, "t", "c", ""));
		assertFalse(BargainHXSDKHelper.getInstance().isLogined());
		assertNull(EMChatManager.getInstance().getCurrentUser());

		// recreated, it logs out and opens ValidActivity again over its tabs, which then work on
		loginAs("13800000704");
		// Recreating logs out again and starts ValidActivity even though a new login was stored
		// just before.
		controller.recreate();
		MainActivity again = controller.get();
		assertEquals(ValidActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(again));
		// Saving state and coming back mimics returning from ValidActivity; the tabs and the
		// unread badge must still work afterwards.
		controller.pause().stop().saveInstanceState(new Bundle());
		controller.restart().start().resume();
		assertTrue(showsTab(again, R.id.main_tab_conversation_menu, "ConversationActivity"));
		EMChatManager.getInstance().getAllConversations().clear();
		EMChatManager.getInstance().receiveFromPeer("saler_h1", "您好");
		waitUntil("the unread message", () -> tabBar(again).contains("1"));
		// Destroying the controller ends the screen so it hears no messages in later tests.
		controller.pause().stop().destroy();
	}
}
