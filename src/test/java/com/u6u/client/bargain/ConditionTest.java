/*
 * Tests the condition screen, which is the first tab, along with the date, area and search screens
 * it starts. Each child screen is driven by hand: the test reads the intent the condition screen
 * started and opens that screen with it. It then taps cells or rows there and feeds the child's
 * result intent back through receiveResult, as onActivityResult would. After choosing dates, area,
 * price, stars and rooms, the search intent is checked extra by extra. The banner test moves
 * Robolectric's paused main-looper clock forward to see the pages turn, then destroys the screen
 * to show that the turning stops.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.u6u.client.bargain.activity.AreaActivity;
import com.u6u.client.bargain.activity.ConditionActivity;
import com.u6u.client.bargain.activity.DateActivity;
import com.u6u.client.bargain.activity.HotelActivity;
import com.u6u.client.bargain.activity.PromotionActivity;
import com.u6u.client.bargain.activity.SearchActivity;
import com.u6u.client.bargain.domain.AreaInfo;
import com.u6u.client.bargain.domain.PromotionInfo;
import com.u6u.client.bargain.http.BaseHttpTool;

/** The first tab: dates, area or keyword, price and stars, rooms, banners, promotions, search. */
public class ConditionTest extends AppTestCase {

	/**
	 * Moves the main looper's clock forward by ms and runs every task that falls due within that
	 * time.
	 */
	static void idle(long ms) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Picks check-in and leave days in DateActivity, as started by the screen, and returns its result. */
	static Intent pickDates(Intent request, Date check, Date leave) {
		// The given dates must equal the grid's items exactly, so a Date with another time of day
		// matches no cell and the finishing assertion fails.
		DateActivity dates = open(DateActivity.class, request);
		GridView grid = (GridView) dates.findViewById(R.id.calendar_view);
		// The check-in date is tapped before the leave date, because the screen takes the first
		// tap as check-in.
		for (Date d : new Date[] {check, leave}) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (d.equals(grid.getAdapter().getItem(i))) {
					grid.performItemClick(null, i, i);
				}
			}
		}
		// Two valid taps must finish the screen with RESULT_OK.
		assertTrue(dates.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
		return shadowOf(dates).getResultIntent();
	}

	/** Returns the area screen's result after tapping the named area. */
	static Intent pickArea(Intent request, String name) {
		// Built through a controller rather than open, so the screen can be torn down after its
		// result is read.
		ActivityController<AreaActivity> screen = Robolectric.buildActivity(AreaActivity.class, request).setup();
		AreaActivity area = screen.get();
		ListView list = (ListView) area.findViewById(R.id.area_list_view);
		// The areas load asynchronously, so rows are tapped only after the adapter has filled.
		waitUntil("areas", () -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// If no row's areaName matches, nothing is tapped and the isFinishing assertion fails.
			if (name.equals(((AreaInfo) list.getAdapter().getItem(i)).areaName)) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(area.isFinishing());
		screen.pause().stop().destroy();
		return shadowOf(area).getResultIntent();
	}

	@Test
	public void searchCarriesTheChosenDatesAreaPriceStarsAndRooms() {
		ConditionActivity screen = open(ConditionActivity.class, new Intent());
		// With no dates chosen, the stay defaults to one night.
		assertEquals("1晚", text(screen, R.id.total_night));

		click(screen, R.id.check_leave_time_layout);
		Intent request = nextStarted(screen);
		assertEquals(DateActivity.class.getName(), request.getComponent().getClassName());
		// Days 3 and 5 from today give 5 − 3 = 2 nights.
		Date check = day(3), leave = day(5);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, pickDates(request, check, leave));
		assertEquals("2晚", text(screen, R.id.total_night));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// seven-character string, whose first character is Sunday. A Wednesday gives 4 − 1 = 3.
		String week = "日一二三四五六".charAt(toCalendar(check).get(Calendar.DAY_OF_WEEK) - 1) + "";
		assertTrue(text(screen, R.id.check_time), text(screen, R.id.check_time).contains(week) && text(screen, R.id.check_time).endsWith("入店"));

		click(screen, R.id.area_layout);
		request = nextStarted(screen);
		// The area is returned through the same result path the app uses.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, pickArea(request, "武侯区"));
		assertEquals("武侯区", text(screen, R.id.area));

		click(screen, R.id.price_star_layout);
		// The price and star picker is a popup window, so its views come from the latest popup
		// rather than from the activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(popup.findViewById(R.id.two_price));
		click(popup.findViewById(R.id.three_star));
		click(popup.findViewById(R.id.five_star));
		click(popup.findViewById(R.id.sure_price_star_btn));
		assertEquals("￥100-￥200；三星/舒适  五星/豪华", text(screen, R.id.price_star_btn));

		// Starting from 1, two taps up and one tap down leave 1 + 2 − 1 = 2 rooms.
		click(screen, R.id.inc_num);
		click(screen, R.id.inc_num);
		click(screen, R.id.dec_num);
		assertEquals("2", text(screen, R.id.num));

		click(screen, R.id.search_btn);
		Intent search = nextStarted(screen);
		assertEquals(HotelActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(check, search.getSerializableExtra("checkTime"));
		assertEquals(leave, search.getSerializableExtra("leaveTime"));
		assertEquals("a2", ((AreaInfo) search.getSerializableExtra("selectArea")).areaId);
		// Choosing an area leaves no keyword extra in the search.
		assertFalse(search.hasExtra("keyWords"));
		assertEquals("100,200", search.getStringExtra("selectPrice"));
		assertEquals(Arrays.asList("2", "4"), search.getSerializableExtra("selectStarList"));
		// The room count travels as a string under the hourseNum extra.
		assertEquals("2", search.getStringExtra("hourseNum"));
	}

	@Test
	public void datesStartTodayAndTheLeaveDayComesAfterTheCheckInDay() {
		// Opens the date screen already holding today as check-in and tomorrow as leave day, as
		// the condition screen would send it.
		Intent request = new Intent().putExtra("checkTime", new Date()).putExtra("leaveTime", day(1));
		DateActivity dates = open(DateActivity.class, request);
		GridView grid = (GridView) dates.findViewById(R.id.calendar_view);
		int today = -1;
		// Scanning from the end leaves today at the lowest index holding a Date; the cells before
		// it hold other items.
		for (int i = grid.getAdapter().getCount() - 1; i >= 0; i--) {
			if (grid.getAdapter().getItem(i) instanceof Date) {
				today = i;
			}
		}
		assertEquals(day(0), grid.getAdapter().getItem(today));
		// The cell just before today must be disabled. This relies on at least one non-date cell
		// coming before today.
		assertFalse(grid.getAdapter().isEnabled(today - 1));
		assertEquals("请选择入店日期", text(dates, R.id.date_tip));
		// the same day, then an earlier one: each is taken as the new check-in day
		grid.performItemClick(null, today + 5, 0);
		grid.performItemClick(null, today + 5, 0);
		grid.performItemClick(null, today + 3, 0);
		assertFalse(dates.isFinishing());
		assertEquals("请选择离店日期", text(dates, R.id.date_tip));
		// A later day completes the pair: check-in on day 3 and leave on day 4.
		grid.performItemClick(null, today + 4, 0);
		assertTrue(dates.isFinishing());
		assertEquals(day(3), shadowOf(dates).getResultIntent().getSerializableExtra("checkTime"));
		assertEquals(day(4), shadowOf(dates).getResultIntent().getSerializableExtra("leaveTime"));
	}

	/**
	 * Uses the default time zone and locale, the same ones Date and the screen use.
	 */
	static Calendar toCalendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	@Test
	public void keywordHistoryIsKeptAndClearedAndKeywordAndAreaExcludeEachOther() {
		ConditionActivity screen = open(ConditionActivity.class, new Intent());
		// the minus button never takes the rooms under 1
		click(screen, R.id.dec_num);
		assertEquals("1", text(screen, R.id.num));
		assertFalse(screen.findViewById(R.id.dec_num).isEnabled());

		// a keyword typed in the search (from the area screen) is kept in the history
		click(screen, R.id.area_layout);
		Intent request = nextStarted(screen);
		// The area screen is built by hand so its title tap, which starts the keyword search, can
		// be driven.
		ActivityController<AreaActivity> area = Robolectric.buildActivity(AreaActivity.class, request).setup();
		click(area.get(), R.id.title_text);
		Intent searchRequest = nextStarted(area.get());
		SearchActivity search = open(SearchActivity.class, searchRequest);
		// The history section is hidden while no keyword has ever been searched.
		assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
		((EditText) search.findViewById(R.id.search_input)).setText(" 锦江 ");
		click(search, R.id.title_btn_right);
		// Confirming the search must finish both the search screen and the area screen under it,
		// so the keyword comes back in the area screen's result.
		assertTrue(search.isFinishing() && area.get().isFinishing());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(area.get()).getResultIntent());
		area.pause().stop().destroy();
		assertEquals("锦江", text(screen, R.id.area));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_keywords_btn).getVisibility());

		click(screen, R.id.search_btn);
		Intent hotels = nextStarted(screen);
		assertEquals("锦江", hotels.getStringExtra("keyWords"));
		// A keyword search carries the area id "0" alongside the keyword.
		assertEquals("0", ((AreaInfo) hotels.getSerializableExtra("selectArea")).areaId);

		// an area chosen afterwards drops the keyword
		click(screen, R.id.area_layout);
		request = nextStarted(screen);
		// Choosing an area after a keyword must replace the keyword, not add to it.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, pickArea(request, "青羊区"));
		click(screen, R.id.search_btn);
		hotels = nextStarted(screen);
		assertFalse(hotels.hasExtra("keyWords"));
		assertEquals("a3", ((AreaInfo) hotels.getSerializableExtra("selectArea")).areaId);

		// clearing resets to any area
		click(screen, R.id.clear_keywords_btn);
		// Clearing empties the shown area, and the next search goes back to area id "0".
		assertEquals("", text(screen, R.id.area));
		click(screen, R.id.search_btn);
		assertEquals("0", ((AreaInfo) nextStarted(screen).getSerializableExtra("selectArea")).areaId);

		// the history shows the keyword, a tap searches it again, and "clear" empties it for good
		search = open(SearchActivity.class, new Intent());
		ListView history = (ListView) search.findViewById(R.id.search_history_list_view);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_layout).getVisibility());
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(texts(search).contains("锦江"));
		history.performItemClick(null, 0, 0);
		// Tapping a history row returns that keyword as the result, just as typing it would.
		assertEquals("锦江", shadowOf(search).getResultIntent().getStringExtra("keyWords"));
		search = open(SearchActivity.class, new Intent());
		click(search, R.id.clear_search_history_btn);
		assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
		// A further new screen confirms that clearing was saved, not only hidden.
		search = open(SearchActivity.class, new Intent());
		assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
	}

	@Test
	public void bannersTurnAndThePromotionButtonOpensThePromotions() {
		// The config must be in place before the screen is created, because the banners and the
		// promotion button are read from it.
		BargainApplication.getInstance().configInfo = BaseHttpTool.getSingleton().getConfig().data;
		ActivityController<ConditionActivity> controller = Robolectric.buildActivity(ConditionActivity.class, new Intent()).setup();
		ConditionActivity screen = controller.get();
		ViewPager banners = (ViewPager) screen.findViewById(R.id.banner_view_pager);
		waitUntil("banners", () -> banners.getAdapter() != null);
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals(0, banners.getCurrentItem());
		// Five seconds turn the banners one page, and the dot at index 1 becomes the disabled one
		// while its page shows.
		idle(5000);
		assertEquals(1, banners.getCurrentItem());
		assertFalse(((android.view.ViewGroup) screen.findViewById(R.id.dot_layout)).getChildAt(1).isEnabled());
		// With two pages, the next turn wraps back to page 0.
		idle(5000);
		assertEquals(0, banners.getCurrentItem());

		assertEquals(View.VISIBLE, screen.findViewById(R.id.open_btn).getVisibility());
		click(screen, R.id.open_btn);
		Intent promotions = nextStarted(screen);
		assertEquals(PromotionActivity.class.getName(), promotions.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<PromotionInfo> list = (List<PromotionInfo>) promotions.getSerializableExtra("promotionList");
		assertEquals("周末议价节", list.get(0).title);
		assertEquals(2, list.size());
		// the server unreachable: a tip, no screen
		BargainApplication.SERVER_HOSTS = "http://127.0.0.1:9/";
		click(screen, R.id.open_btn);
		waitUntil("tip", () -> "加载失败，请检查网络或稍后重试".equals(toast()));
		// On failure only the toast appears; no promotion screen is started.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// closed, the screen turns its banners no more
		controller.pause().stop().destroy();
		idle(5000);
		assertEquals(0, banners.getCurrentItem());

		// no promotion running: no button
		BargainApplication.getInstance().configInfo.activityCount = "0";
		screen = open(ConditionActivity.class, new Intent());
		assertEquals(View.GONE, screen.findViewById(R.id.open_btn).getVisibility());
	}
}
