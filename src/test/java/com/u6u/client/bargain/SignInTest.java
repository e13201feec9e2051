/*
 * Walks the two sign-in screens against the server: ValidActivity checks the phone and image code
 * and asks for an SMS code, then LoginActivity checks that code and signs in. The real codes are
 * read from the server, and values sure to differ from them are typed to reach each refusal. A
 * success is confirmed in the saved login, the chat login and the push account.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.activity.LoginActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;

/** Sign-in: the phone and image code (ValidActivity), then the SMS code (LoginActivity). */
public class SignInTest extends AppTestCase {

	/** Clicks and waits for the toast the click ends with. */
	static void expectTip(Activity screen, int id, String tip) throws InterruptedException {
		// Earlier toasts are cleared first, so the wait can only end on a toast from this click.
		ShadowToast.reset();
		click(screen, id);
		waitUntil(tip, () -> tip.equals(toast()));
	}

	@Test
	public void validChecksPhoneAndImageCodeThenRequestsSmsAndOpensLogin() throws Exception {
		ValidActivity valid = open(ValidActivity.class, new Intent());
		ImageView code = (ImageView) valid.findViewById(R.id.verify_code);
		// The image code is fetched after the screen opens, so the test waits for its bitmap.
		waitUntil("the image code", () -> code.getDrawable() instanceof BitmapDrawable);

		expectTip(valid, R.id.next_btn, "请输入手机号");
		type(valid, R.id.phone, "1380000010");
		expectTip(valid, R.id.next_btn, "手机号格式错误");
		type(valid, R.id.phone, "13800000101");
		expectTip(valid, R.id.next_btn, "请输入右侧验证码");
		String right = server.imageCode();
		// Types 1001 if the right code is 1000 and 1000 otherwise, so this code is always wrong.
		type(valid, R.id.code, right.equals("1000") ? "1001" : "1000");
		expectTip(valid, R.id.next_btn, "图片验证码错误");
		// A refused image code must not make the server issue an SMS code.
		assertNull(server.smsCode("13800000101"));

		type(valid, R.id.code, right);
		expectTip(valid, R.id.next_btn, "短信验证码已发送");
		Intent login = nextStarted(valid);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13800000101", login.getStringExtra("formatPhone"));
		// LoginActivity receives the phone and the image code that was typed.
		assertEquals(right, login.getStringExtra("inputCode"));
		assertNotNull(server.smsCode("13800000101"));
	}

	@Test
	public void loginRefusesWrongSmsCodeThenSignsInEverywhereAndResendsAfterCountdown() throws Exception {
		String tel = "13800000102";
		ValidActivity valid = open(ValidActivity.class, new Intent());
		waitUntil("the image code", () -> server.imageCode() != null);
		type(valid, R.id.phone, tel);
		type(valid, R.id.code, server.imageCode());
		click(valid, R.id.next_btn);
		LoginActivity login = open(LoginActivity.class, nextStarted(valid));
		Button resend = (Button) login.findViewById(R.id.code_btn);
		// The resend button starts disabled while its countdown runs.
		assertFalse(resend.isEnabled());

		String sms = server.smsCode(tel);
		type(login, R.id.code, sms.equals("111111") ? "222222" : "111111");
		expectTip(login, R.id.login_btn, "短信验证码错误");
		assertNull(BaseHttpTool.getSingleton().getLoginInfo(login));

		// the countdown ends: the code can be sent again
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		waitUntil("the code button", () -> resend.isEnabled() && "获取验证码".equals(resend.getText().toString()));
		expectTip(login, R.id.code_btn, "发送成功");
		assertFalse(resend.isEnabled());
		String again = server.smsCode(tel);

		type(login, R.id.code, again);
		expectTip(login, R.id.login_btn, "登录成功");
		// Success finishes both sign-in screens, not just the login.
		assertTrue(login.isFinishing() && valid.isFinishing());
		LoginResult.LoginData saved = BaseHttpTool.getSingleton().getLoginInfo(login);
		assertEquals(tel, saved.info.tel);
		assertEquals(server.user(tel).get("login").getAsString(), saved.info.login);
		// The chat client is signed in as the same login the app saved.
		assertEquals(saved.info.login, EMChatManager.getInstance().getCurrentUser());
		assertTrue(XGPushManager.pushToAccount(saved.info.login, "t", "c", ""));
	}
}
