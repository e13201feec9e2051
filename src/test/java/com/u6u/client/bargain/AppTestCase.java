/*
 * Shared base for the Robolectric screen tests, which drive the app against a local BargainServer.
 * One server runs per test class, and before each test the app's host is pointed at it and an SDK
 * sandbox flag is switched off so tabbed screens can launch. Subclasses sign in with loginAs, open
 * screens with open, drive them with click and type, and read results back through text, texts,
 * toast and nextStarted. waitUntil is the one point of synchronisation: it drains the main looper
 * and polls, so work the screens hand to other threads can finish.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;

import stubserver.BargainServer;

/** Runs the app under Robolectric against its own server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static and kept for the whole class, so users, demands and bills stay from one test to the
	 * next; that is why each test signs in with its own phone number.
	 */
	protected static BargainServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BargainServer().start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		// SERVER_HOSTS is a static of the app, so it is set again before every test to the url of
		// the current class's server.
		BargainApplication.SERVER_HOSTS = server.url();
		// Done per test rather than per class, so every test's screens see the replaced flags.
		hostTabs();
	}

	/**
	 * MainActivity hosts its tabs with LocalActivityManager. Under Robolectric its launch would ask the
	 * package manager about SDK sandbox activities, which Robolectric can't answer: the host turns off
	 * that Android 15 flag, as a device without the SDK sandbox has it.
	 */
	public static void hostTabs() {
		// The fake wraps the real implementation, and only the sandbox flag is overridden here.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads its checks through this static field, so replacing it by reflection changes
		// what every later Flags call returns.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Signs in as the program does after LoginActivity (image code, SMS code, saved login, push account). */
	protected static LoginResult.LoginData loginAs(String tel) throws Exception {
		// The image code is fetched first so that server.imageCode() has a code to hand to
		// obtainSmsCode; the SMS code that step sends is in turn needed by login.
		new URL(server.url() + "?m=passport&a=getImgCoder").openStream().close();
		BaseHttpTool http = BaseHttpTool.getSingleton();
		http.obtainSmsCode(tel, server.imageCode());
		LoginResult result = http.login(tel, server.smsCode(tel), "local", "test");
		// Saving the result on the application makes screens opened later in the test behave as
		// for a signed-in user.
		http.saveLoginInfo(RuntimeEnvironment.getApplication(), result.data);
		XGPushManager.registerPush(RuntimeEnvironment.getApplication(), result.data.info.login);
		return result.data;
	}

	/** Lets the main looper run, and background work finish, until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// 500 tries with a 20 ms sleep each, so about 10 s of real time (plus idling) before the
		// test fails.
		for (int i = 0; i < 500; i++) {
			// Runs the tasks queued on the main looper, such as callbacks posted back from other
			// threads, before the condition is checked.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws an AssertionError, so the test stops here and names the awaited condition.
		fail("timed out waiting for " + what);
	}

	/** The next activity the screen starts (waits for it). */
	protected static Intent nextStarted(Activity screen) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in the one-element
		// array the moment it is non-null; a local variable could not be assigned from inside the
		// lambda.
		waitUntil("a started activity", () -> (next[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through its create, start and resume steps, so its views are
		// laid out before the test touches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks as a user does, past the screens' 500 ms double-click guard (on the real clock). */
	protected static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	protected static void click(View view) {
		try {
			// Sleeping 510 ms puts each click just past the 500 ms guard; every click therefore
			// costs half a second of test time.
			Thread.sleep(510);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		view.performClick();
		// Runs whatever the click posted, so the caller can assert straight after.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		// Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
		// it is not on screen.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Today + days, at the start of the day. */
	protected static Date day(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The time fields are cleared before the days are added, so day(1) is tomorrow at
		// 00:00:00.000; two calls on the same day give equal Dates, which the tests compare with
		// assertEquals.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The last toast's text, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All visible texts below the view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	protected static String texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Depth first in child order, so the output follows the layout order; tests rely on this
		// with indexOf.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
