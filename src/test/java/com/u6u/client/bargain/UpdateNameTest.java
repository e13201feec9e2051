/*
 * Opens the two static screens to check their titles, then saves a nickname through
 * UpdateNameActivity. A blank name must not reach the server. A real one must land in the server's
 * user record and in the stored login, and finish the screen with RESULT_OK.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.SignInTest.expectTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.u6u.client.bargain.activity.StrategyActivity;
import com.u6u.client.bargain.activity.SuggestionActivity;
import com.u6u.client.bargain.activity.UpdateNameActivity;
import com.u6u.client.bargain.http.BaseHttpTool;

/** StrategyActivity and SuggestionActivity open; UpdateNameActivity saves the nickname. */
public class UpdateNameTest extends AppTestCase {

	@Test
	public void strategyAndSuggestionOpen() {
		assertTrue(texts(open(StrategyActivity.class, new Intent())).contains("出价攻略"));
		assertTrue(texts(open(SuggestionActivity.class, new Intent())).contains("意见反馈"));
	}

	@Test
	public void savesTheNameOnTheServerAndInTheLogin() throws Exception {
		loginAs("13800000301");
		UpdateNameActivity update = open(UpdateNameActivity.class, new Intent());
		type(update, R.id.name, "  ");
		click(update, R.id.title_btn_right);
		// A name of spaces counts as blank, and no dialog appearing is taken as proof that no
		// request was made.
		assertNull("no request for a blank name", ShadowDialog.getLatestDialog());

		type(update, R.id.name, "张三");
		expectTip(update, R.id.title_btn_right, "保存成功");
		assertEquals("张三", server.user("13800000301").get("name").getAsString());
		// The nickname is also written into the login info that BaseHttpTool keeps, not only on
		// the server.
		assertEquals("张三", BaseHttpTool.getSingleton().getLoginInfo(update).info.name);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(update).getResultCode());
		assertTrue(update.isFinishing());
	}
}
