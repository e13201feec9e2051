/*
 * Checks PromotionActivity's pager of promotions, fetched the same way the app fetches them, and
 * what clicking a page's picture does. Pages are found by their text rather than their index; a
 * web promotion opens PromotionDetailActivity with the signed-in user's id in its URL, and without
 * a login it sends the user to ValidActivity instead.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;

import com.u6u.client.bargain.activity.PromotionActivity;
import com.u6u.client.bargain.activity.PromotionDetailActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.domain.PromotionInfo;
import com.u6u.client.bargain.http.PromotionHttpTool;

/** PromotionActivity pages the running promotions; a web promotion opens its page for the signed-in user. */
public class PromotionTest extends AppTestCase {

	/** The screen as ConditionActivity's promotion button opens it, with the list from active/getActive. */
	static PromotionActivity openPromotions() {
		// Fetches the promotions for the application's current location and passes the list as a
		// Serializable extra under promotionList, the key the screen reads.
		List<PromotionInfo> list = PromotionHttpTool.getSingleton().getPromotions(BargainApplication.getInstance().getCurrentLocation()).data;
		return open(PromotionActivity.class, new Intent().putExtra("promotionList", (Serializable) list));
	}

	/** The picture of the promotion page that shows the title. */
	static View picture(PromotionActivity screen, String title) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_view_pager);
		// Searches only the pages the pager has created as children, which can be fewer than the
		// adapter counts; the AssertionError names the missing title.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains(title)) {
				return pager.getChildAt(i).findViewById(R.id.img);
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void pagesWithDotsAndAWebPromotionOpensItsPage() throws Exception {
		String userId = loginAs("13822220001").info.id;
		PromotionActivity screen = openPromotions();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) screen.findViewById(R.id.dot_layout);
		assertEquals(2, dots.getChildCount());
		// The current page's dot is the disabled one: on page 0 dot 0 is disabled, and moving to
		// page 1 enables dot 0 and disables dot 1.
		assertFalse(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(texts(pager).contains("首次议价成功送早餐"));

		// a promotion that is no web page opens nothing
		picture(screen, "新用户礼").performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		click(picture(screen, "周末议价节"));
		Intent intent = nextStarted(screen);
		assertEquals(PromotionDetailActivity.class.getName(), intent.getComponent().getClassName());
		PromotionDetailActivity detail = open(PromotionDetailActivity.class, intent);
		assertTrue(texts(detail).contains("周末议价节"));
		// The promotion's page is loaded with the user's id and the Android client sign appended
		// as query parameters.
		assertEquals("https://promo.example/weekend?userId=" + userId + "&clientSign=Android",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

		click(screen, R.id.close_btn);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aWebPromotionAsksToSignInFirst() {
		// No loginAs here, so the web promotion has to route to sign-in.
		PromotionActivity screen = openPromotions();
		click(picture(screen, "周末议价节"));
		assertEquals(ValidActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
