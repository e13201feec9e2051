/*
 * Tests the screen listing the quotes on one bargaining demand. Each test signs in, sends a demand
 * to two hotels through BidTest, has the server quote on one of them, and opens QuoteListActivity
 * through an ActivityController kept in a field so the screen can later be destroyed. Assertions
 * read the screen's text and the first row's buttons and cross-check against quotes fetched afresh
 * from the server. The payment countdown is driven by idling the main Looper for set durations, so
 * its ticks are deterministic.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.u6u.client.bargain.activity.ChatActivity;
import com.u6u.client.bargain.activity.QuoteListActivity;
import com.u6u.client.bargain.activity.SureBillActivity;
import com.u6u.client.bargain.adapter.QuoteListAdapter;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.domain.BidQuoteInfo;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.DemandHttpTool;

/** Job 3 of the bargaining issue: a demand's quotes in QuoteListActivity. */
public class QuoteListTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<QuoteListActivity> controller;

	/** A demand to 锦江大酒店 and 武侯商务酒店, which 锦江大酒店's salesperson has quoted at 350; its screen. */
	private QuoteListActivity quotedDemand(String tel) throws Exception {
		loginAs(tel);
		BidInfo bid = BidTest.sendDemand(app, 300, "h1", "h2");
		server.quote(bid.demandId, "h1", 350, "含双早");
		shadowOf(Looper.getMainLooper()).idle(); // the quote's push is delivered before the screen opens
		// Passes the newest stored bid as the bidInfo extra; setup runs the screen through create,
		// start and resume so it begins loading.
		controller = Robolectric.buildActivity(QuoteListActivity.class, new Intent().putExtra("bidInfo", BidTest.newestBid(app))).setup();
		QuoteListActivity screen = controller.get();
		// The list loads asynchronously, so the test waits for the quoted price to appear.
		waitUntil("the quote", () -> texts(screen).contains("报价￥350"));
		return screen;
	}

	private static View row(QuoteListActivity screen, int id) {
		// Returns the first view with this id under the list, which is the first quote row's.
		return screen.findViewById(R.id.quote_list_id).findViewById(id);
	}

	private static int seconds(String countdown) {
		// Turns a label such as 支付时限29:57 into seconds: 29 * 60 + 57 = 1797.
		String[] mmss = countdown.replace("支付时限", "").split(":");
		return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
	}

	private BidQuoteInfo firstQuote(String demandId) {
		// Reads the server's current quotes rather than the screen's copy, and takes the first.
		return DemandHttpTool.getSingleton().getBidQuotes(app, demandId).data.quotes.get(0);
	}

	/**
	 * The tall screen height lets the rows and their buttons be laid out.
	 */
	@Test
	@Config(qualifiers = "h1600dp")
	public void showsQuotesCountsDownChatsCallsPaysAndReloadsOnPush() throws Exception {
		QuoteListActivity screen = quotedDemand("13833330001");
		String shown = texts(screen);
		assertTrue(shown, shown.contains("已报价酒店(1)") && shown.contains("已有酒店报价") && shown.contains("300元/间夜 【共300元】")
				&& shown.contains("锦江大酒店、武侯商务酒店") && shown.contains("说明：含双早") && shown.contains("会员价￥468"));

		TextView countdown = (TextView) row(screen, R.id.expire_time);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list is drawn, between two ticks
		int before = seconds(countdown.getText().toString());
		// A fresh quote has more than 29 minutes left; three seconds of idling lower the label by
		// exactly three, e.g. 1797 to 1794.
		assertTrue(before > 29 * 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(before - 3, seconds(countdown.getText().toString()));

		row(screen, R.id.chat_btn).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the quoting hotel's salesperson, given as the user id and the user
		// info extras.
		assertEquals("saler_h1", chat.getStringExtra("userId"));
		assertEquals("王敏", ((UserInfo) chat.getSerializableExtra("userInfo")).name);

		row(screen, R.id.phone_btn).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		row(screen, R.id.pay_btn).performClick();
		Intent pay = nextStarted(screen);
		assertEquals(SureBillActivity.class.getName(), pay.getComponent().getClassName());
		BillDetailInfo bill = (BillDetailInfo) pay.getSerializableExtra("billDetailInfo");
		// The bill handed to SureBillActivity is the first quote's bill as the server holds it.
		assertEquals(firstQuote(((BidInfo) screen.getIntent().getSerializableExtra("bidInfo")).demandId).billId, bill.billId);
		assertEquals("700", bill.money);

		// the other hotel quotes: its push reloads the list
		server.quote(((BidInfo) screen.getIntent().getSerializableExtra("bidInfo")).demandId, "h2", 280, "");
		// The server's quote is pushed and the screen reloads, so the count of quoted hotels rises
		// to 2.
		waitUntil("the pushed quote", () -> texts(screen).contains("已报价酒店(2)"));
		assertTrue(texts(screen).contains("报价￥280"));

		// a quote in a status that this version doesn't know shows as an empty row
		ListView list = (ListView) screen.findViewById(R.id.quote_list_id);
		BidQuoteInfo unknown = firstQuote(((BidInfo) screen.getIntent().getSerializableExtra("bidInfo")).demandId);
		unknown.status = "6";
		// Only checks that the adapter returns a view for this status rather than failing.
		assertNotNull(new QuoteListAdapter(screen, Collections.singletonList(unknown)).getView(0, null, list));

		// closed, the page counts down no more
		BidQuoteInfo quote = (BidQuoteInfo) list.getItemAtPosition(list.getHeaderViewsCount());
		// The item keeps its seconds left in expireSeconds; after destroy, three more seconds of
		// idling must leave the value unchanged.
		String left = quote.expireSeconds;
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, quote.expireSeconds);
	}

	@Test
	public void counterOfferUnderFloorIsRefusedValidOneSent() throws Exception {
		QuoteListActivity screen = quotedDemand("13833330002");
		String demandId = ((BidInfo) screen.getIntent().getSerializableExtra("bidInfo")).demandId;

		// An empty price is refused with a toast before any floor check.
		AlertDialog rebid = rebidDialog(screen);
		rebid.getWindow().findViewById(R.id.ok_btn).performClick();
		waitUntil("empty price refused", () -> "请输入价格".equals(toast()));
		// 233 is under half of the VIP price 468
		((EditText) rebid.getWindow().findViewById(R.id.whcd_ye_number_input)).setText("233");
		// Under the floor a second dialog opens over the rebid dialog; closing both sends nothing.
		rebid.getWindow().findViewById(R.id.ok_btn).performClick();
		AlertDialog tooLow = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(rebid, tooLow);
		assertTrue(tooLow.isShowing() && tooLow.getWindow().findViewById(R.id.close_btn) != null);
		tooLow.getWindow().findViewById(R.id.close_btn).performClick();
		rebid.getWindow().findViewById(R.id.cancel_btn).performClick();
		// The server's quote keeps the status it had after the quote.
		assertEquals("1", firstQuote(demandId).status);

		// A fresh dialog is opened since the first was cancelled.
		rebid = rebidDialog(screen);
		((EditText) rebid.getWindow().findViewById(R.id.whcd_ye_number_input)).setText("320");
		rebid.getWindow().findViewById(R.id.ok_btn).performClick();
		waitUntil("the counter-offer sent", () -> "出价成功，酒店报价中".equals(toast()));
		BidQuoteInfo quote = firstQuote(demandId);
		// Sending changes the quote's stored status and sets its price to the counter-offer.
		assertEquals("5", quote.status);
		assertEquals("320", quote.price);

		// until the hotel quotes again, the quote's row pays its bill at the hotel's price
		ListView list = (ListView) screen.findViewById(R.id.quote_list_id);
		// Waits until the reloaded list's first item has the new status and MainTest.frame() also
		// holds, so the pay button clicked belongs to the redrawn row.
		waitUntil("the reloaded row", () -> "5".equals(((BidQuoteInfo) list.getItemAtPosition(list.getHeaderViewsCount())).status) && MainTest.frame());
		row(screen, R.id.pay_btn).performClick();
		Intent pay = nextStarted(screen);
		assertEquals(SureBillActivity.class.getName(), pay.getComponent().getClassName());
		// The bill amount is still 700, unchanged by the counter-offer of 320.
		assertEquals("700", ((BillDetailInfo) pay.getSerializableExtra("billDetailInfo")).money);
	}

	@Test
	public void withdrawDemand() throws Exception {
		QuoteListActivity screen = quotedDemand("13833330003");
		String demandId = ((BidInfo) screen.getIntent().getSerializableExtra("bidInfo")).demandId;
		// The title's right button only asks for confirmation; the confirm button withdraws.
		screen.findViewById(R.id.title_btn_right).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定撤销本次出价？"));
		ask.getWindow().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil("withdrawn", () -> "撤销成功".equals(toast()));
		assertTrue(screen.isFinishing());
		// After withdrawal the server stores status 4 on the demand.
		assertEquals("4", server.demand(demandId).get("status").getAsString());
	}

	private static AlertDialog rebidDialog(QuoteListActivity screen) {
		// Opens the first row's rebid dialog and checks it is showing and has an OK button.
		row(screen, R.id.rebid_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing() && dialog.getWindow().findViewById(R.id.ok_btn) != null);
		return dialog;
	}
}
