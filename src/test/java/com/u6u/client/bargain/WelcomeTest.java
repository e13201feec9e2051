/*
 * Checks WelcomeActivity's pager, its row of dots and where its enter button leads. The same
 * screen is opened three times. With the default config it goes to MainActivity. With a
 * defaultHotelId set on the application's config it goes to that hotel's page, flagged as coming
 * from the splash. With the hide extra it starts nothing.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.SplashTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Shadows;

import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.WelcomeActivity;
import com.u6u.client.bargain.domain.HotelInfo;

/** WelcomeActivity: three pages with dots; enter goes on as the splash does. */
public class WelcomeTest extends AppTestCase {

	/**
	 * Writes one character per dot. The current page's dot is the disabled one and shows as 'o',
	 * so "o.." means the first of three pages.
	 */
	static String dots(WelcomeActivity welcome) {
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.dot_layout);
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			current.append(dots.getChildAt(i).isEnabled() ? '.' : 'o');
		}
		return current.toString();
	}

	/** Taps enter on the last page; answers the screen it opens, or null. */
	static Intent enter(WelcomeActivity welcome) {
		((ViewPager) welcome.findViewById(R.id.welcome_view_pager)).setCurrentItem(2);
		welcome.findViewById(R.id.enter_btn).performClick();
		// Waits for the screen to finish before reading what it started, so getNextStartedActivity
		// gives null only when nothing was started.
		waitUntil("welcome to end", welcome::isFinishing);
		return Shadows.shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void pagesFollowTheDotsAndEnterGoesOnAsTheSplashDoes() {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("o..", dots(welcome));
		pager.setCurrentItem(1);
		assertEquals(".o.", dots(welcome));
		((ViewGroup) welcome.findViewById(R.id.dot_layout)).getChildAt(2).performClick();
		// Tapping the third dot turned the pager to its last page.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("..o", dots(welcome));
		assertOpens(MainActivity.class, enter(welcome));

		// This changes shared application state, so it comes after the first enter, which must
		// still lead to MainActivity.
		BargainApplication.getInstance().configInfo.defaultHotelId = "h3";
		Intent hotel = enter(open(WelcomeActivity.class, new Intent()));
		assertOpens(HotelPageActivity.class, hotel);
		assertEquals("h3", ((HotelInfo) hotel.getSerializableExtra("hotel")).hotelId);
		assertTrue(hotel.getBooleanExtra("isFromSplash", false));

		assertNull(enter(open(WelcomeActivity.class, new Intent().putExtra("hide", true))));
	}
}
