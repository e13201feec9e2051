/*
 * Tests "会员直订" on HotelPageActivity. hotelPage builds the page from the server's hotel detail for
 * chosen dates and rooms, and clickBuy taps a room row's button. With enough rooms, the order is
 * created and held, and SureBillActivity shows it with its countdown and pay types. When rooms are
 * short, a dialog asks first; confirming creates an order that waits for the hotel, and its pay
 * button stays disabled.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.SureBillActivity;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.http.HotelHttpTool;

/** Job 1: "会员直订" on a hotel page creates the order and opens SureBillActivity. */
public class BookDirectTest extends AppTestCase {

	/** The hotel page as HotelActivity opens it: the hotel from tomorrow, the nights and rooms chosen. */
	private static HotelPageActivity hotelPage(String hotelId, String rooms, int nights) {
		Date check = day(1);
		Date leave = day(1 + nights);
		Intent intent = new Intent().putExtra("checkTime", check).putExtra("leaveTime", leave).putExtra("hourseNum", rooms)
				.putExtra("hotel", HotelHttpTool.getSingleton().getHotelDetail(hotelId, String.format("%tF", check), String.format("%tF", leave)).data);
		return open(HotelPageActivity.class, intent);
	}

	private static void clickBuy(HotelPageActivity page, int row) {
		ListView rooms = page.findViewById(R.id.hourse_list_id);
		View button = rooms.getChildAt(row).findViewById(R.id.buy_btn);
		// The label is checked first, so the test fails clearly if a row offers something else.
		assertEquals("会员直订", ((TextView) button).getText().toString());
		button.performClick();
	}

	@Test
	public void bookingOpensTheOrderWithItsCountdownAndPayTypes() throws Exception {
		loginAs("13800005101");
		HotelPageActivity page = hotelPage("h1", "2", 2);
		clickBuy(page, 0);
		Intent next = nextStarted(page);
		assertEquals(SureBillActivity.class.getName(), next.getComponent().getClassName());
		BillDetailInfo bill = (BillDetailInfo) next.getSerializableExtra("billDetailInfo");
		JsonObject held = server.bill(bill.billId);
		assertEquals("0", held.get("status").getAsString());
		// 468 VIP × 2 rooms × 2 nights = 1872, shown again on SureBillActivity.
		assertEquals(String.valueOf(468 * 2 * 2), held.get("money").getAsString());

		SureBillActivity sure = open(SureBillActivity.class, next);
		String shown = texts(sure);
		assertTrue(shown, shown.contains("锦江大酒店") && shown.contains("高级大床房  双早") && shown.contains("2晚") && shown.contains("1872"));
		assertEquals("2", text(sure, R.id.hourse_num));
		// The regex accepts 14 or 15 minutes left, because the countdown may tick over.
		assertTrue(shown, ((TextView) sure.findViewById(R.id.expire_time)).getText().toString().matches("剩余 1[45]:\\d\\d"));
		assertEquals(View.VISIBLE, sure.findViewById(R.id.alipay_layout).getVisibility());
		assertEquals(View.VISIBLE, sure.findViewById(R.id.hotel_pay_layout).getVisibility());
		assertEquals(View.GONE, sure.findViewById(R.id.sign_pay_layout).getVisibility());
		assertTrue(sure.findViewById(R.id.sure_bill_btn).isEnabled());
	}

	@Test
	public void roomsShortAsksTheHotelFirst() throws Exception {
		loginAs("13800005102");
		HotelPageActivity page = hotelPage("h1", "3", 1);
		clickBuy(page, 1); // 行政双床房: 2 rooms left
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("该房型房间已不够"));
		dialog.findViewById(R.id.alert_cancel_button).performClick();
		assertFalse(dialog.isShowing());
		// Cancelling the dialog starts nothing and creates no order.
		assertNull(shadowOf(page).getNextStartedActivity());

		clickBuy(page, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		Intent next = nextStarted(page);
		BillDetailInfo bill = (BillDetailInfo) next.getSerializableExtra("billDetailInfo");
		// Confirming despite the shortage creates the order with status "6", not the "0" of a held
		// order.
		assertEquals("6", server.bill(bill.billId).get("status").getAsString());
		SureBillActivity sure = open(SureBillActivity.class, next);
		assertFalse(sure.findViewById(R.id.sure_bill_btn).isEnabled());
		assertEquals("待酒店询房", ((TextView) sure.findViewById(R.id.sure_bill_btn)).getText().toString());
	}
}
