/*
 * Checks the personal centre tab against the test server when logged out, logged in and after the
 * session has ended. openLoaded opens the screen and waits until both the name and the
 * authorisation status have text, since both are filled in after loading. check covers one
 * authorisation state: it opens a fresh screen, checks the status text and the flag, and taps the
 * authorisation row. It keeps the started intent in lastIntent for the caller. Other tests set up
 * bills, a portrait and an authorisation through the HTTP tools before opening the screen, then
 * confirm which screen each row opens.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.u6u.client.bargain.activity.AuthorityActivity;
import com.u6u.client.bargain.activity.BillActivity;
import com.u6u.client.bargain.activity.CancelAuthorityActivity;
import com.u6u.client.bargain.activity.FavouriteActivity;
import com.u6u.client.bargain.activity.HotelMessageActivity;
import com.u6u.client.bargain.activity.MineActivity;
import com.u6u.client.bargain.activity.ProfileActivity;
import com.u6u.client.bargain.activity.SettingActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.activity.WaittingAuthrityActivity;
import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.domain.PersonalInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.MineHttpTool;

/** The fourth tab: the personal centre and the share entry. */
public class MineTest extends AppTestCase {

	/** Waits for the tip the screen posts. */
	static void expectToast(String text) {
		// Compares the latest toast exactly, polling because the screen posts it only after its
		// request returns.
		waitUntil(text, () -> text.equals(toast()));
	}

	static MineActivity openLoaded() {
		MineActivity mine = open(MineActivity.class, new Intent());
		waitUntil("profile and authorisation", () -> ((TextView) mine.findViewById(R.id.name)).length() > 0
				&& ((TextView) mine.findViewById(R.id.auth_status)).length() > 0);
		return mine;
	}

	@Test
	public void loggedOutOffersLoginAndEveryRowAsksForIt() {
		MineActivity mine = open(MineActivity.class, new Intent());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.portrait_layout).getVisibility());
		// Logged out, every listed row starts ValidActivity; each click's intent is taken by
		// nextStarted before the next click.
		for (int id : new int[] { R.id.login_btn, R.id.finish_bill, R.id.member, R.id.message, R.id.organization }) {
			click(mine, id);
			assertEquals(ValidActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
		}
	}

	@Test
	public void loggedInShowsProfileCountsAndStatusAndOpensEachRow() throws Exception {
		loginAs("13900000601");
		BillHttpTool bills = BillHttpTool.getSingleton();
		String day = "2030-01-01", next = "2030-01-02";
		bills.createBill(RuntimeEnvironment.getApplication(), "h1", "锦江大酒店", "h1r1", "高级大床房", "1", "468", "0", day, next);
		// Two bills for the same night; only the second is marked paid through the payment notify,
		// and the screen then shows one awaiting a comment.
		String paid = bills.createBill(RuntimeEnvironment.getApplication(), "h1", "锦江大酒店", "h1r1", "高级大床房", "1", "468", "0", day, next).data.billId;
		server.alipayNotify(paid);
		MineHttpTool.getSingleton().updatePortrait(RuntimeEnvironment.getApplication(), "img/saler.png");

		MineActivity mine = openLoaded();
		String shown = texts(mine);
		assertTrue(shown, shown.contains("用户0601") && shown.contains("待点评(1)") && shown.contains("未认证"));
		assertEquals(View.GONE, mine.findViewById(R.id.login_btn).getVisibility());
		ImageView portrait = (ImageView) mine.findViewById(R.id.portrait);
		// A width of 16 tells the bitmap fetched from the server apart from whatever the view
		// showed before it arrived.
		waitUntil("portrait from the server", () -> portrait.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 16);

		click(mine, R.id.portrait_layout);
		Intent profile = nextStarted(mine);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the loaded PersonalInfo, whose tel is the login phone.
		assertEquals("13900000601", ((PersonalInfo) profile.getSerializableExtra("personalInfo")).tel);
		click(mine, R.id.finish_bill);
		Intent bill = nextStarted(mine);
		assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
		assertTrue(bill.getBooleanExtra("isFinishedBill", false));
		click(mine, R.id.member);
		assertEquals(FavouriteActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
		click(mine, R.id.message);
		assertEquals(HotelMessageActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
		click(mine, R.id.setting);
		assertEquals(SettingActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
		click(mine, R.id.organization);
		assertEquals(AuthorityActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
	}

	@Test
	public void authorisationRowFollowsTheStatus() throws Exception {
		loginAs("13900000602");
		AuthInfo auth = new AuthInfo();
		auth.comType = "2";
		auth.comName = "蓉城科技";
		auth.comTel = "02888886666";
		auth.comUserName = "行政部";
		auth.comFiles = java.util.Arrays.asList("img/h1.png");
		BaseHttpTool.getSingleton().submitAuthority(RuntimeEnvironment.getApplication(), auth);
		// Right after submitting, the row reads 审核中 with no flag and opens the waiting screen.
		check("审核中", false, WaittingAuthrityActivity.class);

		server.reviewComAuth("13900000602", "2");
		// Approved as type 2, the flag shows and the row opens the cancel screen with the
		// submitted AuthInfo.
		MineActivity mine = check("公司", true, CancelAuthorityActivity.class);
		assertEquals("蓉城科技", ((AuthInfo) lastIntent.getSerializableExtra("authInfo")).comName);

		server.reviewComAuth("13900000602", "3");
		// Status 3 reads 审核失败 and opens the form again.
		check("审核失败", false, AuthorityActivity.class);
		// the stored login keeps the status the server gave
		assertEquals("3", BaseHttpTool.getSingleton().getLoginInfo(mine).auth.status);
	}

	/**
	 * Set by check, so a test can read the intent the authorisation row started last.
	 */
	private Intent lastIntent;

	private MineActivity check(String status, boolean flag, Class<?> opens) {
		// A new screen each call, so the status is loaded afresh; flag true expects the flag
		// visible, false expects it gone.
		MineActivity mine = openLoaded();
		assertTrue(texts(mine).contains(status));
		assertEquals(flag ? View.VISIBLE : View.GONE, mine.findViewById(R.id.auth_flag).getVisibility());
		click(mine, R.id.organization);
		lastIntent = nextStarted(mine);
		assertEquals(opens.getName(), lastIntent.getComponent().getClassName());
		return mine;
	}

	@Test
	public void endedSessionShowsTheServerMessageAndClearsTheRows() throws Exception {
		loginAs("13900000603");
		// The session is ended on the server, so opening the screen shows the server's login
		// message and leaves the counts and status empty.
		BaseHttpTool.getSingleton().logout(RuntimeEnvironment.getApplication());
		MineActivity mine = open(MineActivity.class, new Intent());
		expectToast("请先登录");
		for (int id : new int[] { R.id.comment_nums, R.id.pay_nums, R.id.auth_status }) {
			assertEquals(0, ((TextView) mine.findViewById(id)).length());
		}
		assertEquals(View.GONE, mine.findViewById(R.id.auth_flag).getVisibility());
		// with no authorisation loaded the row asks the server itself
		ShadowToast.reset();
		click(mine, R.id.organization);
		expectToast("请先登录");
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void shareHandsTheTextToShareSdk() {
		// Cleared first, so a value left by an earlier test cannot satisfy the check.
		OnekeyShare.lastShared = null;
		MineActivity mine = open(MineActivity.class, new Intent());
		click(mine, R.id.share);
		Map<String, String> shared = OnekeyShare.lastShared;
		assertNotNull(shared);
		// The title is the app's share string, and some text is handed over with it.
		assertEquals(mine.getString(R.string.share), shared.get("title"));
		assertFalse(shared.get("text").isEmpty());
	}
}
