/*
 * Tests BillActivity, the list of the user's orders grouped under a date header. The first test
 * makes three orders in different states (unpaid, confirmed with payment at the hotel, and waiting
 * for the hotel to confirm rooms) and checks each row's text and action button. It also checks
 * where a tap on a row's detail, name or address leads. The second test checks that cancelling
 * asks first and then changes the order on the server and on screen.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.u6u.client.bargain.activity.BillActivity;
import com.u6u.client.bargain.activity.BillDetailActivity;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.LocationActivity;
import com.u6u.client.bargain.activity.SureBillActivity;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.BillHttpTool;

/** Job 3: BillActivity lists the orders by day; rows lead to paying, the detail, the hotel and its map; cancel. */
@Config(qualifiers = "h1200dp") // all rows on screen
public class BillListTest extends AppTestCase {

	/** "My orders" as MineActivity opens it, once its rows show. */
	private static BillActivity orders(int rows) {
		BillActivity screen = open(BillActivity.class, new Intent().putExtra("isFinishedBill", true));
		ListView list = screen.findViewById(R.id.bill_list_id);
		// The rows appear only after the list request returns, so the test waits on the child
		// count.
		waitUntil(rows + " rows", () -> list.getChildCount() == rows);
		return screen;
	}

	private static View row(BillActivity screen, int i) {
		return ((ListView) screen.findViewById(R.id.bill_list_id)).getChildAt(i);
	}

	private static String comment(BillActivity screen, int i) {
		View button = row(screen, i).findViewById(R.id.comment);
		// Null when the row's action button is hidden.
		return button.getVisibility() == View.VISIBLE ? ((TextView) button).getText().toString() : null;
	}

	@Test
	public void ordersShowByDayAndOpenWhereTheyLead() throws Exception {
		loginAs("13800005301");
		String unpaid = SureBillTest.book("h1", "h1r1"), confirmed = SureBillTest.book("h1", "h1r1");
		BillHttpTool.getSingleton().payBill(RuntimeEnvironment.getApplication(), confirmed, "用户5301", "13800005301", "[\"用户5301\"]", "1");
		// Booking at h3 leaves the order waiting for the hotel to confirm rooms; as the newest of
		// the three, it is row 0, the confirmed order row 1, and the unpaid one row 2.
		String asked = BillHttpTool.getSingleton().createBill(RuntimeEnvironment.getApplication(), "h3", "", "h3r1", "", "2", "", "1", SureBillTest.dayText(1), SureBillTest.dayText(2)).data.billId;

		BillActivity screen = orders(3);
		String shown = texts(screen);
		assertTrue(shown, shown.contains("我的订单"));
		int day = shown.indexOf(LocalDate.now().toString()); // one header for the day the three were made
		// The first and last matches of today's date coincide, so it occurs exactly once.
		assertTrue(shown, day >= 0 && day == shown.lastIndexOf(LocalDate.now().toString()));
		assertTrue(shown, shown.contains("青羊精品客栈\n" + SureBillTest.dayText(1) + "入店\n待酒店询房确认"));
		assertTrue(shown, shown.contains("锦江大酒店\n" + SureBillTest.dayText(1) + "入店\n到店支付 最晚到店18:00"));
		// The regex accepts 14 or 15 minutes, because the countdown may tick over during the test.
		assertTrue(shown, ((TextView) row(screen, 2).findViewById(R.id.limit_time)).getText().toString().matches("待支付 支付时限1[45]:\\d\\d"));
		assertEquals(null, comment(screen, 0));
		assertEquals("点评", comment(screen, 1));
		assertEquals("取消", comment(screen, 2));

		row(screen, 2).findViewById(R.id.detail_layout).performClick();
		Intent next = nextStarted(screen);
		assertEquals(SureBillActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(unpaid, ((BillDetailInfo) next.getSerializableExtra("billDetailInfo")).billId);
		// An unpaid order opens SureBillActivity with the pay types it offers, "1" and "2".
		assertArrayEquals(new String[] {"1", "2"}, (String[]) next.getSerializableExtra("payType"));

		row(screen, 1).findViewById(R.id.detail_layout).performClick();
		next = nextStarted(screen);
		assertEquals(BillDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(confirmed, ((BillDetailInfo) next.getSerializableExtra("billDetailInfo")).billId);

		row(screen, 1).findViewById(R.id.name).performClick();
		next = nextStarted(screen);
		assertEquals(HotelPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("h1", ((HotelInfo) next.getSerializableExtra("hotel")).hotelId);

		row(screen, 0).findViewById(R.id.addr).performClick();
		next = nextStarted(screen);
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		HotelInfo hotel = (HotelInfo) next.getSerializableExtra("hotel");
		assertEquals("青羊精品客栈", hotel.name);
		// The map gets the order's latitude from the server's bill, which matches the hotel as
		// shown.
		assertEquals(server.bill(asked).get("lat").getAsString(), hotel.lat);
	}

	@Test
	public void cancelAsksThenCancels() throws Exception {
		loginAs("13800005302");
		String billId = SureBillTest.book("h1", "h1r1");
		BillActivity screen = orders(1);

		row(screen, 0).findViewById(R.id.comment).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("取消后不可恢复，确认取消？"));
		ask.findViewById(R.id.alert_cancel_button).performClick();
		assertFalse(ask.isShowing());
		// Declining leaves the order untouched: status still "0".
		assertEquals("0", server.bill(billId).get("status").getAsString());

		row(screen, 0).findViewById(R.id.comment).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil("the cancelled order", () -> texts(screen).contains("已取消 客户取消"));
		// Confirming sets status "4", and the row then shows no action button.
		assertEquals("4", server.bill(billId).get("status").getAsString());
		assertEquals(null, comment(screen, 0));
	}
}
