/*
 * Tests BidActivity, opened with the extras a hotel room page gives. It checks that the total
 * follows price, rooms and nights, that new dates from DateActivity reload the floor price, and
 * that a sent demand reaches the server and leads to MainActivity's quote tab. It also checks the
 * refusals for too few room-nights, a price under the floor and a missing login. roomBid builds
 * the opening intent, sendDemand and newestBid let other tests create and read demands through
 * DemandHttpTool, and lastAlert waits for a custom AlertDialog.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.u6u.client.bargain.activity.BidActivity;
import com.u6u.client.bargain.activity.DateActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.http.DemandHttpTool;

/** Job 1 of the bargaining issue: BidActivity opened from a hotel room. */
public class BidTest extends AppTestCase {

	/** The extras HotelPageActivity.sureGrab gives for 锦江大酒店's 高级大床房 (VIP 468, 2 room-nights at least). */
	static Intent roomBid(int nights) {
		DemandHotelInfo h = new DemandHotelInfo();
		h.hotelId = "h1";
		h.hotelName = "锦江大酒店";
		// tuanNum "2" is the least number of room-nights this room accepts.
		h.tuanNum = "2";
		h.houseId = "h1r1";
		h.houseName = "高级大床房";
		h.housePrice = "588";
		h.houseVipPrice = "468";
		h.breakfast = "双早";
		h.houseType = "高级大床房";
		List<DemandHotelInfo> list = new ArrayList<DemandHotelInfo>();
		list.add(h);
		return new Intent().putExtra("isSpecifyHotel", true).putExtra("demandHotelInfoList", (Serializable) list)
				.putExtra("checkTime", day(1)).putExtra("leaveTime", day(1 + nights)).putExtra("hourseNum", "1")
				.putExtra("lowestPrice", 468 * 0.5f);
	}

	/** Sends a demand (two nights from tomorrow, one room, a nightly price) to hotels as GrabActivity lists them; returns it as BidListActivity has it. */
	static BidInfo sendDemand(Context context, int price, String... hotelIds) {
		List<DemandHotelInfo> list = new ArrayList<DemandHotelInfo>();
		for (String id : hotelIds) {
			DemandHotelInfo h = new DemandHotelInfo();
			h.hotelId = id;
			h.tuanNum = "1";
			list.add(h);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// From day(1) to day(3) is two nights, so the money sent is twice the nightly price for
		// one room, e.g. 300 gives "600"; a status other than 1 fails here.
		assertEquals(1, DemandHttpTool.getSingleton().sendDemand(context, list, f.format(day(1)), f.format(day(3)), "1",
				String.valueOf(price), String.valueOf(price * 2), "不限", "不限", "1", "0").status);
		return newestBid(context);
	}

	static BidInfo newestBid(Context context) {
		// Takes the first entry, relying on the server listing the newest demand first.
		return DemandHttpTool.getSingleton().getUserBids(context).data.get(0);
	}

	static void typePrice(Activity screen, String price) {
		((EditText) screen.findViewById(R.id.whcd_ye_number_input)).setText(price);
	}

	/** The custom window of the last AlertDialog, once shown. */
	static AlertDialog lastAlert(int viewId) {
		// A dialog must exist, be showing and contain the given view; the view check tells the
		// tests' custom dialogs apart by their layout.
		waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(viewId) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void bidForRoomSendsDemandAndOpensSecondTab() throws Exception {
		loginAs("13811110001");
		BidActivity bid = open(BidActivity.class, roomBid(2));
		assertEquals("￥468", text(bid, R.id.reference_price));
		assertTrue(text(bid, R.id.check_leave_time).endsWith(" 2晚"));

		typePrice(bid, "300");
		// 300 × 2 nights × 1 room = 600; with two rooms it becomes 300 × 2 × 2 = 1200.
		assertEquals("￥600", text(bid, R.id.total_money));
		click(bid, R.id.inc_num);
		assertEquals("2", text(bid, R.id.hourse_num));
		assertEquals("￥1200", text(bid, R.id.total_money));

		// new dates through DateActivity: three nights, floor price asked of the server again
		click(bid, R.id.check_leave_layout);
		Intent date = nextStarted(bid);
		assertEquals(DateActivity.class.getName(), date.getComponent().getClassName());
		// Equal to day(1) because both Dates are at the start of the same day.
		assertEquals(day(1), date.getSerializableExtra("checkTime"));
		shadowOf(bid).receiveResult(date, Activity.RESULT_OK,
				new Intent().putExtra("checkTime", day(2)).putExtra("leaveTime", day(5)));
		// Day 2 to day 5 is three nights: 300 × 3 × 2 rooms = 1800.
		assertEquals("￥1800", text(bid, R.id.total_money));
		// The floor price request shows a progress dialog, and the test waits until that dialog is
		// gone.
		waitUntil("floor price reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse("获取会员价失败".equals(toast()));
		assertEquals("￥468", text(bid, R.id.reference_price));

		click(bid, R.id.sure_bidden_btn);
		Intent main = nextStarted(bid);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity is told by this flag to show the quote tab.
		assertEquals("com.u6u.pzww.FORWARD_TO_QUOTE_ACTION", main.getStringExtra("flag"));

		List<BidInfo> bids = DemandHttpTool.getSingleton().getUserBids(bid).data;
		assertEquals(1, bids.size());
		JsonObject demand = server.demand(bids.get(0).demandId);
		// The server stored the new dates, so the demand starts on day(2), not day(1).
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(2)), demand.get("startDay").getAsString());
		assertEquals("2", demand.get("nums").getAsString());
		assertEquals("300", demand.get("price").getAsString());
		assertEquals("1800", demand.get("money").getAsString());
		assertEquals("h1r1", demand.getAsJsonArray("hotel").get(0).getAsJsonObject().get("houseId").getAsString());
	}

	@Test
	public void tooFewRoomNightsOrPriceUnderFloorIsRefused() throws Exception {
		loginAs("13811110002");
		BidActivity bid = open(BidActivity.class, roomBid(1));
		assertFalse("no price, no bid", bid.findViewById(R.id.sure_bidden_btn).isEnabled());
		assertFalse("rooms not under 1", bid.findViewById(R.id.dec_num).isEnabled());

		// a paste fills only the free slots of the four, and Del takes the last digit off
		typePrice(bid, "2");
		typePrice(bid, "3345");
		assertEquals("￥2334", text(bid, R.id.total_money));
		bid.findViewById(R.id.whcd_ye_number_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("￥233", text(bid, R.id.total_money));
		click(bid, R.id.sure_bidden_btn);
		// One room for one night is one room-night, under the two the room requires.
		AlertDialog tooFew = lastAlert(R.id.tip);
		assertEquals("入住达到2间夜才可发起议价", ((TextView) tooFew.getWindow().findViewById(R.id.tip)).getText().toString());
		tooFew.getWindow().findViewById(R.id.close_btn).performClick();
		assertFalse(tooFew.isShowing());

		// two rooms make two room-nights; 233 is under half of the VIP price 468
		click(bid, R.id.inc_num);
		click(bid, R.id.sure_bidden_btn);
		AlertDialog tooLow = lastAlert(R.id.close_btn);
		assertTrue(tooLow != tooFew);
		assertEquals(0, DemandHttpTool.getSingleton().getUserBids(bid).data.size());
	}

	@Test
	public void notLoggedInGoesToValidActivity() {
		// No loginAs here, so the app has no saved login.
		BidActivity bid = open(BidActivity.class, roomBid(2));
		typePrice(bid, "300");
		click(bid, R.id.sure_bidden_btn);
		assertEquals(ValidActivity.class.getName(), nextStarted(bid).getComponent().getClassName());
	}
}
