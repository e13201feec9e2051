/*
 * Drives the comment flow end to end: a confirmed order's detail screen opens
 * SubmitCommentActivity, and the test sets the four rating bars and the text and taps submit. It
 * then checks three things: the server's bill flag, the comment read back through HotelHttpTool,
 * and a freshly opened detail screen. The second test walks the refusals in order: empty text
 * first, then unrated bars, which ask before sending.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.u6u.client.bargain.activity.BillDetailActivity;
import com.u6u.client.bargain.activity.SubmitCommentActivity;
import com.u6u.client.bargain.domain.CommentItemInfo;
import com.u6u.client.bargain.http.HotelHttpTool;

/** Job 5: SubmitCommentActivity sends four ratings and a text; the order is then marked commented. */
public class SubmitCommentTest extends AppTestCase {

	/** The comment screen as the order's detail opens it. */
	private static SubmitCommentActivity commentScreen(BillDetailActivity detail) {
		// The detail screen's comment button starts the comment screen, and open builds it from
		// that started intent, so it gets the extras the app itself passes.
		click(detail.findViewById(R.id.comment));
		return open(SubmitCommentActivity.class, nextStarted(detail));
	}

	/**
	 * Sets the bars in the order time, health, service, facility. The first test shows they come
	 * back as sendTimeScore, heathScore, serverScore and bargainScore, in that order.
	 */
	private static void rate(SubmitCommentActivity screen, int time, int health, int service, int facility) {
		((RatingBar) screen.findViewById(R.id.time_score_bar)).setRating(time);
		((RatingBar) screen.findViewById(R.id.health_score_bar)).setRating(health);
		((RatingBar) screen.findViewById(R.id.service_score_bar)).setRating(service);
		((RatingBar) screen.findViewById(R.id.facility_score_bar)).setRating(facility);
	}

	/**
	 * Reads the order's isComment flag from the test server: "0" before a comment is accepted, "1"
	 * after.
	 */
	private static String isComment(String billId) {
		return server.bill(billId).get("isComment").getAsString();
	}

	@Test
	public void ratingsAndTextAreSentAndTheOrderIsCommented() throws Exception {
		loginAs("13800005501");
		String billId = BillDetailTest.confirmedOrder();
		BillDetailActivity detail = BillDetailTest.detail(billId);
		SubmitCommentActivity screen = commentScreen(detail);
		assertTrue(texts(screen).contains("锦江大酒店\n成都市锦江区红星路一段8号"));
		rate(screen, 5, 4, 3, 2);
		((EditText) screen.findViewById(R.id.content)).setText("房间干净，服务周到");
		click(screen.findViewById(R.id.comment));

		waitUntil("the comment sent", () -> "评论成功".equals(toast()));
		assertTrue(screen.isFinishing() && detail.isFinishing());
		assertEquals("1", isComment(billId));
		CommentItemInfo sent = HotelHttpTool.getSingleton().getHotelComment(RuntimeEnvironment.getApplication(), "h1", 1, 10).data.list.get(0);
		assertEquals("房间干净，服务周到", sent.content);
		// The ratings come back as floats, so the whole stars 5, 4, 3, 2 read as 5.0 4.0 3.0 2.0.
		assertEquals("5.0 4.0 3.0 2.0", sent.sendTimeScore + " " + sent.heathScore + " " + sent.serverScore + " " + sent.bargainScore);
		// A fresh detail screen, not the finished one, is opened to show that the comment button
		// is hidden once the order is commented.
		assertEquals(View.GONE, BillDetailTest.detail(billId).findViewById(R.id.comment).getVisibility());
	}

	@Test
	public void anEmptyTextIsRefusedAndMissingRatingsAsk() throws Exception {
		loginAs("13800005502");
		String billId = BillDetailTest.confirmedOrder();
		SubmitCommentActivity screen = commentScreen(BillDetailTest.detail(billId));
		rate(screen, 5, 5, 5, 5);
		// All four bars are rated here, so only the empty text can stop the send.
		click(screen.findViewById(R.id.comment));
		waitUntil("the refusal", () -> "请输入评论内容".equals(toast()));

		((EditText) screen.findViewById(R.id.content)).setText("不错");
		((RatingBar) screen.findViewById(R.id.service_score_bar)).setRating(0);
		click(screen.findViewById(R.id.comment));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("尚有未评星的指标，是否继续提交？"));
		// Cancelling the question leaves the screen open and sends nothing, so the flag stays "0".
		// The later confirm sends with the service bar still at zero.
		ask.findViewById(R.id.alert_cancel_button).performClick();
		assertFalse(screen.isFinishing());
		assertEquals("0", isComment(billId));

		click(screen.findViewById(R.id.comment));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		waitUntil("the comment sent", () -> "评论成功".equals(toast()));
		assertEquals("1", isComment(billId));
	}
}
