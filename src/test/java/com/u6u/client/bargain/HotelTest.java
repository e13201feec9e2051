/*
 * Exercises the hotel list screen against the test server, which the class first grows to twelve
 * hotels so the list spans two pages of ten. choices builds the intent the condition screen sends,
 * and shown reads names from the adapter between its header and footer rows. Where a row holds no
 * HotelInfo, shown takes that row's text instead. await polls until the count matches and, on
 * timeout, reports the names it found. pick and popupView reach into the latest popup window to
 * drive the price, star, area and sort filters.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.u6u.client.bargain.activity.HotelActivity;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.domain.AreaInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.widget.PageListView;

/** HotelActivity: the hotels for the first tab's choices, filtered again, paged, opened. */
public class HotelTest extends AppTestCase {

	/** Twelve hotels: the three of the seed and nine more like the inn in 青羊区 (more than one page of ten). */
	@BeforeClass
	public static void moreHotels() {
		// Adds ids h3c1 to h3c9 named 青羊客栈1 to 9; the last of them is what the second page must
		// end with.
		for (int i = 1; i <= 9; i++) {
			server.addHotel("h3", "h3c" + i, "青羊客栈" + i);
		}
	}

	/** The extras ConditionActivity gives for its choices. */
	static Intent choices(String areaId, String price, String rooms, String... stars) {
		AreaInfo area = new AreaInfo();
		// Only the area id is set; the tests pass "0" for the unrestricted list and "a2" for a
		// list of one hotel.
		area.areaId = areaId;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelActivity.class);
		intent.putExtra("checkTime", day(1));
		intent.putExtra("leaveTime", day(3));
		intent.putExtra("selectArea", area);
		intent.putExtra("selectPrice", price);
		// The stars go in as an ArrayList, which is Serializable; the tests pass a single "0".
		intent.putExtra("selectStarList", new ArrayList<String>(Arrays.asList(stars)));
		intent.putExtra("hourseNum", rooms);
		return intent;
	}

	static PageListView list(HotelActivity screen) {
		return (PageListView) screen.findViewById(R.id.hotel_list_id);
	}

	/** The names of the listed hotels (the recommended hotels' tip row shows as its text). */
	static List<String> shown(HotelActivity screen) {
		ListAdapter adapter = list(screen).getAdapter();
		List<String> names = new ArrayList<String>();
		// Header and footer rows are skipped by index; between them, a null item is the
		// recommendation tip, whose text is read from its view instead.
		for (int i = list(screen).getHeaderViewsCount(); i < adapter.getCount() - list(screen).getFooterViewsCount(); i++) {
			HotelInfo hotel = (HotelInfo) adapter.getItem(i);
			names.add(hotel != null ? hotel.name : texts(adapter.getView(i, null, list(screen))).trim());
		}
		return names;
	}

	static List<String> await(HotelActivity screen, int count) {
		try {
			// On timeout the AssertionError is replaced with one holding the names shown, so a
			// failure tells what was listed, not only the count expected.
			waitUntil(count + " hotels", () -> shown(screen).size() == count);
		} catch (AssertionError e) {
			throw new AssertionError(shown(screen).toString());
		}
		return shown(screen);
	}

	/** Taps the row of a popup list (price/star, area, sort) that shows the text. */
	static void pick(int listId, String text) {
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		for (int i = 0; i < popup.getAdapter().getCount(); i++) {
			// Matches by contained text and the first match wins, so a text found in several rows
			// picks the topmost; no match fails the test.
			if (texts(popup.getAdapter().getView(i, null, popup)).contains(text)) {
				popup.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + text);
	}

	static View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void listsTheHotelsForTheChoicesPagesOnAndOpensAHotelPage() {
		HotelActivity screen = open(HotelActivity.class, choices("0", "0", "1", "0"));
		List<String> first = await(screen, 10);
		// The first page holds ten of the twelve: the three seed hotels first, then the added inns
		// in order.
		assertEquals(Arrays.asList("锦江大酒店", "武侯商务酒店", "青羊精品客栈", "青羊客栈1"), first.subList(0, 4));
		// the user now stands 111 m north of 锦江大酒店: its row shows that distance
		LocationInfo here = new LocationInfo();
		// 0.001 degrees of latitude north of the hotel is about 111 m; the row is built again
		// below, so the new location already counts.
		here.setLat(30.658);
		here.setLon(104.081);
		BargainApplication.getInstance().setCurrentLocation(here);
		int top = list(screen).getHeaderViewsCount();
		assertTrue(texts(list(screen).getAdapter().getView(top, null, list(screen))).contains("\n111m\n"));

		// the next page, then no more
		ListAdapter adapter = list(screen).getAdapter();
		// The footer is the adapter's last item; its content view starts the next page.
		View footer = adapter.getView(adapter.getCount() - 1, null, list(screen));
		click(footer.findViewById(R.id.xlistview_footer_content));
		assertEquals("青羊客栈9", await(screen, 12).get(11));
		// After the last two hotels arrive, no further page remains, so the footer's content is
		// hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// a hotel's row shows its price and opens its page with the dates and rooms
		list(screen).performItemClick(null, list(screen).getHeaderViewsCount() + 1, 0);
		Intent page = nextStarted(screen);
		assertEquals(HotelPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("h2", ((HotelInfo) page.getSerializableExtra("hotel")).hotelId);
		assertEquals(day(1), page.getSerializableExtra("checkTime"));
		assertEquals(day(3), page.getSerializableExtra("leaveTime"));
		assertEquals("1", page.getStringExtra("hourseNum"));

		// the rooms asked for count: only 武侯 has six rooms free
		screen = open(HotelActivity.class, choices("0", "0", "6", "0"));
		// Asking for six rooms leaves a single hotel.
		assertEquals(Arrays.asList("武侯商务酒店"), await(screen, 1));
	}

	@Test
	public void filtersAgainByPriceStarsAreaAndSortAndRecommendsWhenNothingMatches() {
		HotelActivity screen = open(HotelActivity.class, choices("0", "0", "1", "0"));
		await(screen, 10);

		// price 200-300
		click(screen.findViewById(R.id.price_star_btn));
		click(popupView(R.id.three_price));
		// The chosen price applies only after the confirm button; three_price is the 200-300
		// choice.
		click(popupView(R.id.sure_price_star_btn));
		assertEquals(Arrays.asList("武侯商务酒店"), await(screen, 1));

		// and 锦江区: nothing matches, so the tip and every hotel as recommended
		click(screen.findViewById(R.id.area_btn));
		// The area list arrives from the server, so the test waits for it in the popup before
		// tapping a row.
		waitUntil("areas", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.area_list_id) != null);
		pick(R.id.area_list_id, "锦江区");
		// Price and area together match nothing, which gives 13 rows: the tip row, then all twelve
		// hotels as recommended.
		List<String> recommended = await(screen, 13);
		assertEquals("没有找到符合条件的酒店，为您推荐以下酒店", recommended.get(0));
		assertEquals("锦江大酒店", recommended.get(1));

		// any price, five stars: 锦江 only
		click(screen.findViewById(R.id.price_star_btn));
		click(popupView(R.id.all_price));
		click(popupView(R.id.five_star));
		click(popupView(R.id.sure_price_star_btn));
		assertEquals(Arrays.asList("锦江大酒店"), await(screen, 1));

		// back to any area and any star, sorted by price: the cheap inns first
		click(screen.findViewById(R.id.area_btn));
		pick(R.id.area_list_id, "不限");
		// Five stars are still set, so the list keeps its one hotel; await here only lets the
		// reload finish.
		await(screen, 1);
		click(screen.findViewById(R.id.price_star_btn));
		click(popupView(R.id.all_star));
		click(popupView(R.id.sure_price_star_btn));
		assertEquals("锦江大酒店", await(screen, 10).get(0));
		click(screen.findViewById(R.id.order_btn));
		pick(R.id.order_list_id, "价格");
		// Sorted by price, the cheap inns fill the first ten rows, so the two dearer hotels are
		// not on the first page at all.
		waitUntil("sorted by price", () -> shown(screen).get(0).startsWith("青羊"));
		assertFalse(shown(screen).contains("武侯商务酒店") || shown(screen).contains("锦江大酒店"));
	}

	@Test
	public void aFailedLoadShowsTheFailViewAndRefreshLoadsAgain() {
		// Points the app at a local port with no server, so the request fails; the host is static
		// and is set back below before loading again.
		BargainApplication.SERVER_HOSTS = "http://127.0.0.1:9/";
		HotelActivity screen = open(HotelActivity.class, choices("a2", "0", "1", "0"));
		waitUntil("fail view", () -> screen.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.request_return_exception_tip), toast());
		// A failed first load shows the fail layout and a toast and hides the list.
		assertEquals(View.GONE, list(screen).getVisibility());

		BargainApplication.SERVER_HOSTS = server.url();
		click(screen.findViewById(R.id.refresh_btn));
		assertEquals(Arrays.asList("武侯商务酒店"), await(screen, 1));
		assertEquals(View.GONE, screen.findViewById(R.id.fail_layout).getVisibility());

		// a next page that fails keeps the rows, and the next load-more asks for it again
		HotelActivity paged = open(HotelActivity.class, choices("0", "0", "1", "0"));
		await(paged, 10);
		BargainApplication.SERVER_HOSTS = "http://127.0.0.1:9/";
		// The toast is reset so the wait below can only be met by the failed page's own toast.
		ShadowToast.reset();
		ListAdapter adapter = list(paged).getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list(paged));
		click(footer.findViewById(R.id.xlistview_footer_content));
		waitUntil("the failed page", () -> paged.getString(R.string.request_return_exception_tip).equals(toast()));
		// The ten rows already shown stay after the failure.
		assertEquals(10, shown(paged).size());
		BargainApplication.SERVER_HOSTS = server.url();
		// The same footer view is clicked again once the host is back, and the second page then
		// loads.
		click(footer.findViewById(R.id.xlistview_footer_content));
		assertEquals("青羊客栈9", await(paged, 12).get(11));
	}
}
