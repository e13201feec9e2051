/*
 * Checks where SplashActivity sends the app: each route opens the splash with a start intent,
 * takes the screen it starts and waits for the splash to finish. The first test depends on the
 * order of its three runs: the first run shows WelcomeActivity and signs out, later runs open
 * MainActivity, or, once the server has a default hotel, that hotel's page.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.SplashActivity;
import com.u6u.client.bargain.activity.WelcomeActivity;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.BaseHttpTool;

/** SplashActivity's routes. */
public class SplashTest extends AppTestCase {

	static Intent splashRoute(Intent start) {
		SplashActivity splash = open(SplashActivity.class, start);
		Intent next = nextStarted(splash);
		waitUntil("the splash to end", splash::isFinishing);
		return next;
	}

	static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstRunWelcomesThenOpensMainOrTheDefaultHotelWhoseBackLeadsToMain() throws Exception {
		loginAs("13800000801");
		assertOpens(WelcomeActivity.class, splashRoute(new Intent()));
		assertNull("a new version signs out", BaseHttpTool.getSingleton().getLoginInfo(RuntimeEnvironment.getApplication()));

		Intent main = splashRoute(new Intent());
		assertOpens(MainActivity.class, main);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());

		server.setDefaultHotel("h2");
		try {
			Intent hotel = splashRoute(new Intent());
			assertOpens(HotelPageActivity.class, hotel);
			assertEquals("h2", ((HotelInfo) hotel.getSerializableExtra("hotel")).hotelId);
			HotelPageActivity page = open(HotelPageActivity.class, hotel);
			assertTrue(texts(page).contains("武侯商务酒店"));
			// Back on the default hotel's page starts MainActivity with the forward-to-index flag
			// and finishes the page.
			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Intent back = nextStarted(page);
			assertOpens(MainActivity.class, back);
			assertEquals("com.u6u.pzww.FORWARD_TO_INDEX_ACTION", back.getStringExtra("flag"));
			assertTrue(page.isFinishing());
		} finally {
			// Cleared in finally so other runs take the normal route even if an assertion fails.
			server.setDefaultHotel("");
		}
	}

	@Test
	public void openedFromAPushGoesToTheQuoteTab() {
		// Builds the intent a clicked notification delivers, with the demand id as its custom
		// content.
		Intent push = XGPushManager.clickedIntent(RuntimeEnvironment.getApplication(), SplashActivity.class, "酒店报价",
				"您的议价有新的报价", "{\"demandId\":\"d1\"}");
		Intent main = splashRoute(push);
		assertOpens(MainActivity.class, main);
		// The Main screen opened from the push must show the quote tab with BidListActivity.
		assertTrue(MainTest.showsTab(open(MainActivity.class, main), R.id.main_tab_quote_menu, "BidListActivity"));
	}
}
