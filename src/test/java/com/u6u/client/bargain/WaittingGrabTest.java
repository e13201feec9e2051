/*
 * Exercises two bargaining screens from the demand side. WaittingActivity is opened fresh after
 * each server change (demand sent, hotel quoted) to see which layout it shows, and to pay a quote
 * or cancel the demand. GrabActivity gets a hotel list, dates and a room count as extras and lets
 * hotels be removed. It computes the lowest allowed price from the rest and hands it to
 * BidActivity, whose sent demand is then read from the server.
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
import android.view.View;
import android.widget.ListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u6u.client.bargain.activity.BidActivity;
import com.u6u.client.bargain.activity.GrabActivity;
import com.u6u.client.bargain.activity.SureBillActivity;
import com.u6u.client.bargain.activity.WaittingActivity;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.HotelHttpTool;

/** Job 4 of the bargaining issue: the older WaittingActivity and GrabActivity, started with their extras. */
@Config(qualifiers = "h1600dp")
public class WaittingGrabTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void waittingShowsDemandThenQuotesAndAcceptsOne() throws Exception {
		loginAs("13844440001");
		BidInfo bid = BidTest.sendDemand(app, 300, "h1", "h2");
		WaittingActivity waitting = open(WaittingActivity.class, new Intent());
		// 300 a room-night and 600 in all means two room-nights, and the demand lists both hotels
		// joined with 、.
		waitUntil("the demand", () -> texts(waitting).contains("300元/间夜 【共600元】"));
		assertTrue(texts(waitting).contains("锦江大酒店、武侯商务酒店"));
		assertEquals(View.VISIBLE, visibility(waitting, R.id.waitting_layout));
		assertEquals(View.GONE, visibility(waitting, R.id.quote_layout));

		server.quote(bid.demandId, "h1", 350, "含双早");
		// A new screen is opened instead of refreshing the first, so it loads the quoted state,
		// and the quote replaces the waiting layout.
		WaittingActivity quoted = open(WaittingActivity.class, new Intent());
		waitUntil("the quote", () -> texts(quoted).contains("报价￥350"));
		String shown = texts(quoted);
		assertTrue(shown, shown.contains("锦江大酒店") && shown.contains("王敏") && shown.contains("说明：含双早") && shown.contains("撤销"));
		assertEquals(View.GONE, visibility(quoted, R.id.waitting_layout));

		quoted.findViewById(R.id.quote_list_view).findViewById(R.id.pay_btn).performClick();
		Intent pay = nextStarted(quoted);
		assertEquals(SureBillActivity.class.getName(), pay.getComponent().getClassName());
		// The quote of 350 over the same two room-nights makes the order's money 700.
		assertEquals("700", ((BillDetailInfo) pay.getSerializableExtra("billDetailInfo")).money);
	}

	@Test
	public void waittingCancelsDemand() throws Exception {
		loginAs("13844440002");
		BidInfo bid = BidTest.sendDemand(app, 300, "h2");
		WaittingActivity waitting = open(WaittingActivity.class, new Intent());
		waitUntil("the demand", () -> texts(waitting).contains("武侯商务酒店"));
		click(waitting, R.id.waitting_cancel_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定撤销本次出价？"));
		// Confirming empties the screen, and the server stores status 4 for the demand.
		ask.getWindow().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil("cancelled", () -> "撤销成功".equals(toast()));
		assertEquals(View.VISIBLE, visibility(waitting, R.id.empty_layout));
		assertEquals(View.GONE, visibility(waitting, R.id.scroll_view));
		assertEquals("4", server.demand(bid.demandId).get("status").getAsString());
	}

	@Test
	public void grabListsHotelsRemovesOneAndOffersToAll() throws Exception {
		loginAs("13844440003");
		// Dates one and three days out give two nights, which is why the later offer of 230 is
		// stored as money 460.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		List<HotelInfo> hotels = HotelHttpTool.getSingleton().getHotels(f.format(day(1)), f.format(day(3)), "1",
				null, null, null, null, "1", "10", null, null, null).data;
		Intent start = new Intent().putExtra("grabList", (Serializable) new ArrayList<HotelInfo>(hotels))
				.putExtra("checkTime", day(1)).putExtra("leaveTime", day(3)).putExtra("hourseNum", "1");
		GrabActivity grab = open(GrabActivity.class, start);
		// The class-wide h1600dp qualifier makes the screen tall enough for ListView to give every
		// hotel row a view, since getChildAt only reaches rows that have one.
		ListView list = (ListView) grab.findViewById(R.id.grab_list_id);
		assertTrue(texts(list).contains("青羊精品客栈"));

		// remove 青羊精品客栈; the floor is half the mean of the other two hotels' prices (588, 298)
		list.getChildAt(2).findViewById(R.id.delete).performClick();
		// Runs the pending main-thread work so the list has redrawn before its text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(texts(list).contains("青羊精品客栈"));
		click(grab, R.id.sure_grab_btn);
		Intent offer = nextStarted(grab);
		assertEquals(BidActivity.class.getName(), offer.getComponent().getClassName());
		// (588 + 298) / 2 = 443, and half of that is 221.5, the floor passed as lowestPrice.
		assertEquals(221.5f, offer.getFloatExtra("lowestPrice", 0), 0.01f);
		@SuppressWarnings("unchecked")
		List<DemandHotelInfo> chosen = (List<DemandHotelInfo>) offer.getSerializableExtra("demandHotelInfoList");
		assertEquals("2", chosen.get(0).tuanNum);

		BidActivity bid = open(BidActivity.class, offer);
		// Opened from the grab screen, BidActivity hides the reference price. Tapping
		// contain_break makes the server record breakfast as 含早.
		assertEquals(View.GONE, visibility(bid, R.id.reference_price_layout));
		click(bid, R.id.contain_break);
		BidTest.typePrice(bid, "230");
		click(bid, R.id.sure_bidden_btn);
		assertEquals(MainActivity.class.getName(), nextStarted(bid).getComponent().getClassName());
		JsonObject demand = server.demand(BidTest.newestBid(app).demandId);
		JsonArray sent = demand.getAsJsonArray("hotel");
		assertEquals(2, sent.size());
		assertEquals("h1", sent.get(0).getAsJsonObject().get("hotelId").getAsString());
		assertEquals("含早", demand.get("breakfast").getAsString());
		// 230 a room-night over two nights is 460, and 230 clears the 221.5 floor.
		assertEquals("460", demand.get("money").getAsString());

		// removing the rest leaves nothing to offer to
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		// Deleting index 1 before index 0 keeps each index pointing at a row, whether or not the
		// list has relaid out in between.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(View.VISIBLE, visibility(grab, R.id.empty_layout));
		assertFalse(grab.findViewById(R.id.sure_grab_btn).isEnabled());
	}
}
