/*
 * Drives the hotel page under Robolectric against the test server and follows it into the screens
 * it opens. openPage builds the page from a hotel row fetched through HotelHttpTool, or from a row
 * the test has changed first. rooms flattens the room list into one string, ending each row with a
 * bar, so tests can match it with regular expressions. The tests reload rooms through the date
 * picker's result and change the room count in a popup. They then open the room, detail, picture,
 * map and comment screens and check the extras on each started intent.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.ConditionTest.pickDates;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.u6u.client.bargain.activity.BidActivity;
import com.u6u.client.bargain.activity.CommentListActivity;
import com.u6u.client.bargain.activity.HotelDetailActivity;
import com.u6u.client.bargain.activity.HotelImageActivity;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.HourseDetailActivity;
import com.u6u.client.bargain.activity.ImagePagerActivity;
import com.u6u.client.bargain.activity.LocationActivity;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;

/** HotelPageActivity and the hotel screens it opens. */
public class HotelPageTest extends AppTestCase {
	/**
	 * Turns a Date into the day string the hotel query takes, for example day(1) into its
	 * yyyy-MM-dd form; it is shared by every helper and test here.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	/** The page as HotelActivity opens it: the hotel's row from hotel/getHotel, the dates and the rooms. */
	static HotelPageActivity openPage(String key, Date check, Date leave, String rooms) {
		// Fetches the row first with the same dates and room count that then go into the extras,
		// so the page opens with the hotel as the list screen would pass it.
		return openPage(hotelRow(key, check, leave, rooms), check, leave, rooms);
	}

	static HotelInfo hotelRow(String key, Date check, Date leave, String rooms) {
		// Passes the fixed filter arguments with only the name key set and takes row 0, so a key
		// that matches nothing fails at get(0) before any page opens.
		return HotelHttpTool.getSingleton().getHotels(DAY.format(check), DAY.format(leave), rooms, "0", "0", "0", "", "1", "10",
				null, null, key).data.get(0);
	}

	static HotelPageActivity openPage(HotelInfo hotel, Date check, Date leave, String rooms) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelPageActivity.class);
		// These keys come back on the intents the page starts, as the first test checks for
		// checkTime and hourseNum; the room count travels as a string such as "1".
		intent.putExtra("hotel", hotel);
		intent.putExtra("checkTime", check);
		intent.putExtra("leaveTime", leave);
		intent.putExtra("hourseNum", rooms);
		return open(HotelPageActivity.class, intent);
	}

	static String rooms(HotelPageActivity page) {
		// Each row view is built fresh from the adapter with no recycled view, so the text follows
		// the adapter's current data even when the list has not been laid out again.
		ListView list = (ListView) page.findViewById(R.id.hourse_list_id);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The bar after every row lets the patterns below anchor on row boundaries: two rooms
			// give "…|…|", and a third row would break the match.
			out.append(texts(list.getAdapter().getView(i, null, list))).append("|");
		}
		return out.toString();
	}

	@Test
	public void showsTheHotelAndReloadsItsRoomsForOtherDates() throws Exception {
		// Logs in so the bill is made under a user; booking two of this room for day 5 to day 6 is
		// what later makes it read 满房 for those dates.
		loginAs("13811110001");
		// someone books both 行政双床房 for the night of day 5
		assertEquals(1, BillHttpTool.getSingleton().createBill(RuntimeEnvironment.getApplication(), "h1", "锦江大酒店", "h1r2", "行政双床房", "2", "548",
				"1", DAY.format(day(5)), DAY.format(day(6))).status);

		HotelPageActivity page = openPage("锦江大酒店", day(1), day(3), "1");
		assertEquals("锦江大酒店", text(page, R.id.name));
		assertEquals("五星级", text(page, R.id.star));
		assertEquals("成都市锦江区红星路一段8号", text(page, R.id.address));
		ViewGroup facilities = (ViewGroup) page.findViewById(R.id.facility_layout);
		assertEquals(3, facilities.getChildCount());
		// The third facility icon must come from the f_003 drawable; getCreatedFromResId is
		// Robolectric's record of the resource a drawable was loaded from.
		assertEquals(R.drawable.f_003, shadowOf(((ImageView) facilities.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals("共3张", text(page, R.id.image_num));
		assertEquals("总分4.5", text(page, R.id.total_score));
		assertEquals("卫生    4.0", text(page, R.id.heath_score));
		assertEquals("入住需出示身份证", text(page, R.id.tip));
		String rooms = rooms(page);
		assertTrue(rooms, rooms.contains("高级大床房\n") && rooms.contains("网络价  ￥588") && rooms.contains("会员价  ￥468"));
		// The pattern needs exactly two rows, both carrying 会员直订 and the second naming 行政双床房, so
		// an extra row or a changed order fails it.
		assertTrue(rooms, rooms.matches("[^|]*会员直订[^|]*\\|[^|]*行政双床房[^|]*会员直订[^|]*\\|"));

		// other dates: the rooms are asked again for them, and 行政双床房 is full that night
		click(page, R.id.check_leave_time_layout);
		// The date row starts an activity for a result; pickDates builds the reply for days 5 to
		// 6, and receiveResult hands it back.
		Intent request = nextStarted(page);
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, pickDates(request, day(5), day(6)));
		// The page asks for the rooms again asynchronously after the new dates, so the test polls
		// until the full room shows.
		waitUntil("rooms for the new dates", () -> rooms(page).contains("满房"));
		assertTrue(rooms(page), rooms(page).matches("[^|]*会员直订[^|]*\\|[^|]*行政双床房[^|]*满房[^|]*\\|"));
		// The check-in label shows month and day followed by more text, so only its start is
		// compared with day 5 in MM月dd日 form.
		assertTrue(text(page, R.id.check_time).startsWith(new SimpleDateFormat("MM月dd日").format(day(5))));

		// the room count popup
		click(page, R.id.hourse_nums);
		// The count list lives in a popup window, so it is found through the application shadow's
		// latest popup rather than through the activity.
		ListView counts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.num_list_view);
		assertEquals(20, counts.getAdapter().getCount());
		// Position 2 of the 20 counts is the third, so the label reads 3间 and the popup must close
		// after the choice.
		counts.performItemClick(null, 2, 2);
		assertEquals("3间", text(page, R.id.hourse_nums));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// a room opens its details with the dates and rooms chosen
		ListView list = (ListView) page.findViewById(R.id.hourse_list_id);
		list.performItemClick(null, 0, 0);
		// The detail intent must carry the count just chosen and the new check-in day, not the
		// values the page opened with.
		Intent detail = nextStarted(page);
		assertEquals(HourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("hourseNum"));
		assertEquals(day(5), detail.getSerializableExtra("checkTime"));
		HourseDetailActivity room = open(HourseDetailActivity.class, detail);
		String shown = texts(room);
		for (String s : new String[] {"早餐：双早", "床型：大床", "楼层：8-15", "可住：2人", "1.8米大床，城景。"}) {
			assertTrue(shown, shown.contains(s));
		}
		// The room's pictures sit in a ViewPager; this room has one.
		assertEquals(1, ((android.support.v4.view.ViewPager) room.findViewById(R.id.image_view_pager)).getAdapter().getCount());
		// quoting is allowed: the bid button under the reference price starts a bid for the room
		assertEquals(View.VISIBLE, room.findViewById(R.id.quote_layout).getVisibility());
		click(room, R.id.bidden_btn);
		assertEquals(BidActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void roomsReloadedForOtherDatesAllShow() {
		// the row the page opens with lists one room; the rooms for other dates are both
		HotelInfo hotel = hotelRow("锦江大酒店", day(1), day(2), "1");
		// Dropping the second room makes the page open with a single row, so the height read next
		// is the one-row height.
		hotel.house.remove(1);
		HotelPageActivity page = openPage(hotel, day(1), day(2), "1");
		ListView list = (ListView) page.findViewById(R.id.hourse_list_id);
		// The list's height is read from its layout params; after the reload brings two rooms it
		// must be larger, or the second room would not all show.
		int oneRoom = list.getLayoutParams().height;
		click(page, R.id.check_leave_time_layout);
		Intent request = nextStarted(page);
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, pickDates(request, day(3), day(4)));
		// Waits for the adapter to hold both rooms for days 3 to 4 before comparing heights.
		waitUntil("both rooms", () -> list.getAdapter().getCount() == 2);
		assertTrue(oneRoom + " then " + list.getLayoutParams().height, list.getLayoutParams().height > oneRoom);
	}

	@Test
	public void opensTheDetailsThePicturesTheMapAndTheComments() {
		HotelPageActivity page = openPage("锦江大酒店", day(1), day(2), "1");

		click(page, R.id.detail_layout);
		HotelDetailActivity detail = open(HotelDetailActivity.class, nextStarted(page));
		ListView phones = (ListView) detail.findViewById(R.id.phone_list_view);
		assertEquals(2, phones.getAdapter().getCount());
		// Tapping the second number must start ACTION_DIAL with a tel: URI for that number, not
		// place a call.
		phones.performItemClick(null, 1, 1);
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:028-86660002"), dial.getData());
		assertEquals(4, ((GridView) detail.findViewById(R.id.facilities)).getAdapter().getCount());
		assertTrue(texts(detail).contains("健身房") && texts(detail).contains("位于春熙路商圈，交通便利。"));

		click(page, R.id.thumb);
		HotelImageActivity images = open(HotelImageActivity.class, nextStarted(page));
		// The tab labels carry counts: three pictures in all and one outside, so the inner tab
		// lists the remaining two.
		assertEquals("全部(3)", text(images, R.id.all_btn));
		assertEquals("外景(1)", text(images, R.id.outside_btn));
		GridView grid = (GridView) images.findViewById(R.id.image_grid_view);
		assertEquals(3, grid.getAdapter().getCount());
		click(images, R.id.inner_btn);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second inner picture hands the pager only the inner list's URLs with index
		// 1, which the pager shows as 2/2.
		grid.performItemClick(null, 1, 1);
		Intent pager = nextStarted(images);
		assertEquals(Arrays.asList(server.url() + "img/h1_in.png", server.url() + "img/room_a.png"), pager.getStringArrayListExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", 0));
		assertEquals("2/2", text(open(ImagePagerActivity.class, pager), R.id.indicator));
		click(images, R.id.outside_btn);
		assertEquals(1, grid.getAdapter().getCount());

		click(page, R.id.address);
		LocationActivity map = open(LocationActivity.class, nextStarted(page));
		GeoPoint center = ((MapView) map.findViewById(R.id.map_view)).getMapCenter();
		// The map centre is in micro-degrees: 30657000 is latitude 30.657, the same figure the
		// navigation URI carries below.
		assertEquals(30657000, center.getLatitudeE6());
		assertEquals(104081000, center.getLongitudeE6());
		// no map app: the dialog asks to install one
		click(map, R.id.title_btn_right);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先安装百度或高德地图"));
		// With no map app installed, the button only shows the dialog and starts nothing.
		assertNull(shadowOf(map).getNextStartedActivity());
		// with AMap installed, navigation goes there
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// Installing a package of that name into the shadow package manager is what the map
		// screen's next tap sees.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
		click(map, R.id.title_btn_right);
		Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", navi.getPackage());
		// The navigation intent goes to that package, with the hotel's coordinates as plain
		// degrees in its data.
		assertTrue(navi.getDataString(), navi.getDataString().contains("lat=30.657&lon=104.081"));

		click(page, R.id.scroll_layout);
		CommentListActivity comments = open(CommentListActivity.class, nextStarted(page));
		assertEquals("总分4.5  共1条点评", text(comments, R.id.total_score));
		ListView list = (ListView) comments.findViewById(R.id.comment_list_id);
		// Comments load after the screen opens; the wait counts only real rows by leaving out
		// header and footer views.
		waitUntil("comments", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first real comment sits at index getHeaderViewsCount(), after the header rows.
		String row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		assertTrue(row, row.contains("张先生") && row.contains("位置好，房间干净。") && row.contains("高级大床房"));
	}
}
