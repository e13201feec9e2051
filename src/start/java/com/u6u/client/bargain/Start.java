/*
 * Runs the app's launch route headlessly under Robolectric. main drives JUnit on this class, and
 * run starts the local BargainServer and opens SplashActivity. It then follows each Activity that
 * gets started, up to three hops, and finally prints the visible texts of the last screen.
 * waitForNext advances the main looper while polling for a started intent, so replies handled on
 * the looper have a chance to arrive. The exit code is 0 only when run passes.
 */
package com.u6u.client.bargain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u6u.client.bargain.activity.SplashActivity;
import com.u6u.client.bargain.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


import stubserver.BargainServer;

/**
 * The start command: starts the server stand-in on the port the manifest's SERVER_HOSTS names, runs the
 * launcher (SplashActivity, with the real BargainApplication) under Robolectric as its host, follows its
 * route and prints the screen it reaches. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BargainServer server = new BargainServer().start(Integer.parseInt(
				BargainApplication.SERVER_HOSTS.replaceAll(".*:(\\d+)/?$", "$1")));
		try {
			AppTestCase.hostTabs();
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// The walk makes at most three transitions, and a screen that starts nothing within
			// the wait ends it early.
			for (int step = 0; step < 3; step++) {
				Intent next = waitForNext(screen);
				if (next == null) {
					break;
				}
				// The next screen is built with the exact intent that started it, so its extras
				// reach it.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				if (screen instanceof WelcomeActivity) {
					// 首次打开：翻到欢迎页的最后一页，点"立即体验"进入应用
					((ViewPager) screen.findViewById(R.id.welcome_view_pager)).setCurrentItem(2);
					// Idling lets the pager settle on its last page before the button is clicked.
					Shadows.shadowOf(Looper.getMainLooper()).idle();
					screen.findViewById(R.id.enter_btn).performClick();
				}
			}
			// This drains pending work so the printed texts reflect the settled screen.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Screen: " + screen.getClass().getName());
			printTexts(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static Intent waitForNext(Activity screen) throws InterruptedException {
		// It polls up to 500 times with a 20 ms sleep, about 10 seconds in all, and idles the
		// looper on each pass.
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
			// Intents without a component are skipped, because the class name is needed to build
			// the Activity.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void printTexts(View view) {
		// Views that are not visible are skipped along with their whole subtrees, so only what the
		// user would see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
