/*
 * Tests SettingActivity against the server: notification toggles are checked by reopening the
 * screen, the upgrade check is run before and after the server publishes newer versions, and
 * logout is checked in the app, the push registration and the server. Upgrade dialogs are found as
 * the latest shown dialog with a given title, and the download is run by starting
 * AppUpgradeService directly with the intent the screen started.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.SignInTest.expectTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.activity.SettingActivity;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.service.AppUpgradeService;

/** SettingActivity: notification switches, version and upgrade, logout. */
public class SettingTest extends AppTestCase {

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the alert (CustomAlertDialog) with this title. */
	static Dialog alert(String title) {
		// Polls because the version check answers asynchronously; the title view is tested for
		// null first, since the latest dialog may have no such view.
		waitUntil(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title) != null
				&& title.equals(text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_title)));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void switchesAreKept() {
		int[] ids = { R.id.message_switch, R.id.voice_switch, R.id.shock_switch };
		SettingActivity setting = open(SettingActivity.class, new Intent());
		boolean[] was = new boolean[3];
		for (int i = 0; i < 3; i++) {
			ToggleButton toggle = (ToggleButton) setting.findViewById(ids[i]);
			was[i] = toggle.isChecked();
			// The second switch is left alone, so reopening shows both that changes are kept and
			// that an untouched switch keeps its value.
			if (i != 1) {
				toggle.performClick();
			}
		}
		SettingActivity again = open(SettingActivity.class, new Intent());
		for (int i = 0; i < 3; i++) {
			assertEquals(i != 1 ? !was[i] : was[i], ((ToggleButton) again.findViewById(ids[i])).isChecked());
		}
	}

	@Test
	public void upgradeCheckOffersOnlyANewerVersionAndDownloadsIt() throws Exception {
		SettingActivity setting = open(SettingActivity.class, new Intent());
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.version_info)).getText().toString());
		// Before anything is published, the check finds 1.0 current and shows only a tip.
		expectTip(setting, R.id.upgrade_layout, "当前已为最新版本");

		// A higher version code is published, so the next check offers it in a dialog titled with
		// its version name.
		server.publishVersion(2, "2.0", "新的议价方式", 0);
		click(setting, R.id.upgrade_layout);
		Dialog dialog = alert("2.0更新提示");
		assertEquals("新的议价方式", text(dialog, R.id.alert_dialog_content));
		assertEquals("取消", text(dialog, R.id.alert_cancel_button));
		dialog.findViewById(R.id.alert_confirm_button).performClick();
		assertFalse(dialog.isShowing());
		Intent service = Shadows.shadowOf(setting).getNextStartedService();
		assertEquals("com.u6u.client.bargain.service.AppUpgradeService", service.getAction());

		// the service downloads the package and opens its installer
		Robolectric.buildService(AppUpgradeService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		waitUntil("the installer", () -> (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		File apk = new File(install[0].getData().getPath());
		// The downloaded file must be as long as the served package.
		assertEquals(new File("stubs/server/data/app/bargain.apk").length(), apk.length());

		// a required update has no cancel
		server.publishVersion(3, "3.0", "必须更新", 1);
		click(setting, R.id.upgrade_layout);
		Dialog required = alert("3.0更新提示");
		assertEquals(View.VISIBLE, required.findViewById(R.id.alert_ok_button).getVisibility());
		assertFalse(Shadows.shadowOf(required).isCancelable());
		// Restores version 1.0 on the server so later checks find no update.
		server.publishVersion(1, "1.0", "修复若干问题", 0);
	}

	@Test
	public void logoutEndsTheSessionClearsTheLoginAndUnbindsPush() throws Exception {
		// Without a login the logout button is hidden.
		assertEquals(View.GONE, open(SettingActivity.class, new Intent()).findViewById(R.id.logout_btn).getVisibility());
		LoginResult.LoginData login = loginAs("13800000201");
		SettingActivity setting = open(SettingActivity.class, new Intent());
		expectTip(setting, R.id.logout_btn, "退出成功");
		assertTrue(setting.isFinishing());
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(setting));
		// Pushing to the signed-out account fails, showing the push account was unbound.
		assertFalse(XGPushManager.pushToAccount(login.info.login, "t", "c", ""));
		// the server ended the token
		BaseHttpTool.getSingleton().saveLoginInfo(setting, login);
		// Saving the old login back and logging out again is refused by the server, since that
		// token has ended.
		assertEquals("请先登录", BaseHttpTool.getSingleton().logout(setting).msg);
	}
}
