/*
 * Tests BillDetailActivity, opened with the detail the server returns as BillActivity would pass
 * it. For a confirmed order it checks the shown fields, the dial intent to the salesperson, the
 * chat with them, and the link to the comment screen. For a cancelled order it checks that the pay
 * type, salesperson and comment are hidden.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.u6u.client.bargain.activity.BillDetailActivity;
import com.u6u.client.bargain.activity.ChatActivity;
import com.u6u.client.bargain.activity.SubmitCommentActivity;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.BillHttpTool;

/** Job 4: BillDetailActivity shows the order, calls and chats with the salesperson, leads to the comment. */
public class BillDetailTest extends AppTestCase {

	/** An order of tomorrow night at 锦江大酒店, paid at the hotel for 张三 with 李四 as guest. */
	static String confirmedOrder() {
		String billId = SureBillTest.book("h1", "h1r1");
		// Pays with pay type "1", which the detail shows as 到店支付, for guest 李四 given as a JSON
		// array.
		BillHttpTool.getSingleton().payBill(RuntimeEnvironment.getApplication(), billId, "张三", "13912345678", "[\"李四\"]", "1");
		return billId;
	}

	/** The detail screen as BillActivity opens it. */
	static BillDetailActivity detail(String billId) {
		return open(BillDetailActivity.class, new Intent().putExtra("billDetailInfo",
				BillHttpTool.getSingleton().getBillDetail(RuntimeEnvironment.getApplication(), billId).data));
	}

	@Test
	public void showsTheOrderAndReachesTheSalesperson() throws Exception {
		loginAs("13800005401");
		String billId = confirmedOrder();
		JsonObject bill = server.bill(billId);
		BillDetailActivity screen = detail(billId);
		String shown = texts(screen);
		// createTime is cut to its first 16 characters and followed by a line break, so the screen
		// must show it down to the minute and no further; 468元 is one room for one night.
		for (String part : new String[] {bill.get("billCoder").getAsString(), "到店支付", "468元", bill.get("createTime").getAsString().substring(0, 16) + "\n",
				"王敏", "锦江大酒店", "高级大床房  双早", "1晚", "18:00(在线支付不受该限制)", "张三", "13912345678", "李四"})
			assertTrue(part + " in " + shown, shown.contains(part));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comment).getVisibility());

		click(screen.findViewById(R.id.phone_btn));
		Intent next = nextStarted(screen);
		assertEquals(Intent.ACTION_DIAL, next.getAction());
		// The dial intent carries the salesperson's number, not the hotel's or the user's.
		assertEquals("tel:13900000001", next.getDataString());

		click(screen.findViewById(R.id.chat_btn));
		next = nextStarted(screen);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("saler_h1", next.getStringExtra("userId"));
		assertEquals("王敏", ((UserInfo) next.getSerializableExtra("userInfo")).name);

		click(screen.findViewById(R.id.comment));
		next = nextStarted(screen);
		assertEquals(SubmitCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(billId, next.getStringExtra("billId"));
		assertEquals("h1", ((HotelInfo) next.getSerializableExtra("hotel")).hotelId);
	}

	@Test
	public void aCancelledOrderShowsNoPayTypeSalespersonOrComment() throws Exception {
		loginAs("13800005402");
		String billId = SureBillTest.book("h1", "h1r1");
		// Cancelled before payment, so there is neither a pay type nor a salesperson to show.
		BillHttpTool.getSingleton().cancelBill(RuntimeEnvironment.getApplication(), billId);
		BillDetailActivity screen = detail(billId);
		assertEquals(View.GONE, screen.findViewById(R.id.pay_type_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.saler_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.comment).getVisibility());
	}
}
