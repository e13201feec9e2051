/*
 * Checks SureBillActivity against the test server for each way of paying. Each test makes an order
 * through the HTTP tools and builds the screen from payIntent with the extras its callers pass. It
 * then acts on the screen and reads the bill back from the server to see what was stored. The
 * Alipay test also reads the signed order string from the log and verifies its RSA signature with
 * the server's public key, then uses PayTask.setTestResult to make the next payment succeed.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.u6u.client.bargain.activity.BillActivity;
import com.u6u.client.bargain.activity.PayResultActivity;
import com.u6u.client.bargain.activity.SureBillActivity;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.DemandHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;

/** Job 2: SureBillActivity pays the order at the hotel, on credit or by Alipay. */
public class SureBillTest extends AppTestCase {
	/**
	 * Gives an ISO date counted from today, e.g. dayText(1) is tomorrow as yyyy-MM-dd. The
	 * check-in and check-out dates of the test orders are built from it.
	 */
	static String dayText(int fromToday) {
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/** A direct booking of one room for tomorrow night, as HotelPageActivity makes it; returns its id. */
	static String book(String hotelId, String houseId) {
		return BillHttpTool.getSingleton().createBill(RuntimeEnvironment.getApplication(), hotelId, "", houseId, "", "1", "", "1", dayText(1), dayText(2)).data.billId;
	}

	/** The extras SureBillActivity's callers give: the order's detail and the hotel's pay types. */
	static Intent payIntent(String billId) {
		// Fetches the detail first, then looks up the hotel's pay types by the hotelId the server
		// stored on the bill, so the visible pay options follow that hotel.
		return new Intent().putExtra("billDetailInfo", BillHttpTool.getSingleton().getBillDetail(RuntimeEnvironment.getApplication(), billId).data)
				.putExtra("payType", HotelHttpTool.getSingleton().getHotelPayType(RuntimeEnvironment.getApplication(), server.bill(billId).get("hotelId").getAsString()).data);
	}

	static SureBillActivity sureBill(String billId) {
		return open(SureBillActivity.class, payIntent(billId));
	}

	@Test
	public void payingAtTheHotelConfirmsAndShowsTheResult() throws Exception {
		loginAs("13800005201");
		String billId = book("h1", "h1r1");
		SureBillActivity sure = sureBill(billId);
		// Alipay starts checked, and tapping the hotel-pay row must move the check, since the two
		// radio buttons exclude each other.
		assertTrue(((RadioButton) sure.findViewById(R.id.alipay_check)).isChecked());
		click(sure.findViewById(R.id.hotel_pay_layout));
		assertTrue(((RadioButton) sure.findViewById(R.id.hotel_pay_check)).isChecked());
		assertFalse(((RadioButton) sure.findViewById(R.id.alipay_check)).isChecked());
		// the guest and the contact are filled from the login, and the user types over them
		assertEquals("用户5201", text(sure, R.id.contact_name));
		for (int id : new int[] { R.id.check_in_person, R.id.contact_name, R.id.contact_phone })
			assertTrue(((TextView) sure.findViewById(id)).onCheckIsTextEditor());
		// A single space counts as empty: it is refused with a toast and no screen starts.
		type(sure, R.id.check_in_person, " ");
		click(sure.findViewById(R.id.sure_bill_btn));
		assertEquals("入住人不能为空", toast());
		// Robolectric hands back and removes the next started intent, so null here means the
		// refused tap started nothing.
		assertNull(shadowOf(sure).getNextStartedActivity());
		type(sure, R.id.check_in_person, "李四");
		type(sure, R.id.contact_name, "王五");
		type(sure, R.id.contact_phone, "13900000001");
		click(sure.findViewById(R.id.sure_bill_btn));

		Intent result = nextStarted(sure);
		assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
		JsonObject bill = server.bill(billId);
		// Paying at the hotel leaves status 2 and pay type 1 on the server, the typed contact, and
		// the check-in person as a one-name JSON array.
		assertEquals("2", bill.get("status").getAsString());
		assertEquals("1", bill.get("payType").getAsString());
		assertEquals("王五", bill.getAsJsonObject("contact").get("name").getAsString());
		assertEquals("13900000001", bill.getAsJsonObject("contact").get("contactTel").getAsString());
		assertEquals("[\"李四\"]", bill.get("use").toString());

		// Both buttons are tapped on the same result screen and each start is read in turn. Home
		// carries the forward-to-index flag, and the orders list opens on finished bills.
		PayResultActivity paid = open(PayResultActivity.class, result);
		click(paid.findViewById(R.id.return_home));
		Intent home = nextStarted(paid);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("com.u6u.pzww.FORWARD_TO_INDEX_ACTION", home.getStringExtra("flag"));
		click(paid.findViewById(R.id.view_bill));
		Intent orders = nextStarted(paid);
		assertEquals(BillActivity.class.getName(), orders.getComponent().getClassName());
		assertTrue(orders.getBooleanExtra("isFinishedBill", false));
	}

	@Test
	public void anOrderOnCreditIsPaidOnCredit() throws Exception {
		loginAs("13800005202");
		DemandHotelInfo hotel = new DemandHotelInfo();
		hotel.hotelId = "h3";
		hotel.houseId = "h3r1";
		// A demand to h3 that the server then quotes at 130 yields an order through bargaining
		// rather than direct booking. It is found as the first bill of the first list that
		// getBills(…, 2) returns.
		DemandHttpTool.getSingleton().sendDemand(RuntimeEnvironment.getApplication(), Collections.singletonList(hotel), dayText(3), dayText(4), "1", "120", "120", null, null, "0", "1");
		server.quote(DemandHttpTool.getSingleton().getUserBids(RuntimeEnvironment.getApplication()).data.get(0).demandId, "h3", 130, "");
		String billId = BillHttpTool.getSingleton().getBills(RuntimeEnvironment.getApplication(), 2).data.get(0).list.get(0).billId;

		SureBillActivity sure = sureBill(billId);
		// Only the credit row is shown for this order, so the button pays on credit without a
		// choice, and the server stores pay type 5.
		assertEquals(View.VISIBLE, sure.findViewById(R.id.sign_pay_layout).getVisibility());
		assertEquals(View.GONE, sure.findViewById(R.id.alipay_layout).getVisibility());
		assertEquals(View.GONE, sure.findViewById(R.id.hotel_pay_layout).getVisibility());
		click(sure.findViewById(R.id.sure_bill_btn));
		assertEquals(PayResultActivity.class.getName(), nextStarted(sure).getComponent().getClassName());
		assertEquals("5", server.bill(billId).get("payType").getAsString());
		assertEquals("2", server.bill(billId).get("status").getAsString());
	}

	@Test
	public void alipaySignsTheOrderAndAnUnpaidAnswerStays() throws Exception {
		loginAs("13800005203");
		String billId = book("h2", "h2r1");
		SureBillActivity sure = sureBill(billId);
		assertEquals(View.GONE, sure.findViewById(R.id.hotel_pay_layout).getVisibility());
		// Clearing the log first leaves the order this tap builds as the only logged line with
		// "&sign=".
		ShadowLog.clear();
		click(sure.findViewById(R.id.sure_bill_btn));
		// With no test result set, PayTask answers 6001, so the screen toasts a failure and stays.
		// The bill keeps status 0 while its pay type is already 2.
		waitUntil("the pay answer", () -> "支付失败".equals(toast()));
		assertNull(shadowOf(sure).getNextStartedActivity());
		assertEquals("0", server.bill(billId).get("status").getAsString());
		assertEquals("2", server.bill(billId).get("payType").getAsString());

		// the order handed to PayTask carries the bill and a sign that the server's key verifies
		String order = ShadowLog.getLogsForTag("SureBillActivity").stream().map(l -> l.msg).filter(l -> l.contains("&sign=")).findFirst().get();
		assertTrue(order, order.contains("out_trade_no=\"" + server.bill(billId).get("billCoder").getAsString() + "\"")
				&& order.contains("total_fee=\"238\"") && order.endsWith("&sign_type=\"RSA\""));
		// The marker &sign=" is seven characters, so at + 7 is the first character of the
		// URL-encoded signature, which runs to the next quote. Everything before at is the signed
		// text.
		int at = order.indexOf("&sign=\"");
		String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
		Signature rsa = Signature.getInstance("SHA1withRSA");
		// The server's Alipay public key is Base64 X.509, and SHA1withRSA over the UTF-8 bytes of
		// the signed text must accept the decoded signature.
		rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(server.alipayPublicKey()))));
		rsa.update(order.substring(0, at).getBytes("UTF-8"));
		assertTrue(rsa.verify(Base64.getDecoder().decode(sign)));

		// 9000 makes the next pay succeed, and the same button now reaches the result screen.
		PayTask.setTestResult("resultStatus={9000};memo={};result={}");
		click(sure.findViewById(R.id.sure_bill_btn));
		assertEquals(PayResultActivity.class.getName(), nextStarted(sure).getComponent().getClassName());
	}

	@Test
	public void anOrderNoLongerToBePaidIsRefused() throws Exception {
		loginAs("13800005204");
		String billId = book("h1", "h1r1");
		// away from the screen for two minutes, the time left to pay is two minutes shorter
		Intent intent = payIntent(billId);
		ActivityController<SureBillActivity> controller = Robolectric.buildActivity(SureBillActivity.class, intent).setup();
		SureBillActivity sure = controller.get();
		controller.pause();
		// The screen is paused for two minutes of main-looper time. On resume the countdown must
		// take that time off rather than carry on where it stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(sure, R.id.expire_time); // 剩余 mm:ss, the part of a second taken by the start cut off
		// "剩余 " is three characters, so minutes sit at 3–4 and seconds at 6–7: "剩余 27:58" gives 27
		// × 60 + 58 = 1678.
		int left = Integer.parseInt(shown.substring(3, 5)) * 60 + Integer.parseInt(shown.substring(6, 8));
		int full = Integer.parseInt(((BillDetailInfo) intent.getSerializableExtra("billDetailInfo")).expireSeconds);
		// The shown time may be one second under the exact value because the start's part-second
		// is dropped: with 1800 seconds in full, 1679 or 1680 passes.
		assertTrue(shown, left <= full - 120 && left >= full - 121);

		// Cancelling behind the screen's back checks that the tap looks at the order's current
		// state on the server, not the detail it was opened with.
		BillHttpTool.getSingleton().cancelBill(RuntimeEnvironment.getApplication(), billId); // cancelled from the orders list meanwhile
		click(sure.findViewById(R.id.sure_bill_btn));
		waitUntil("the refusal", () -> "当前订单不能支付".equals(toast()));
		assertNull(shadowOf(sure).getNextStartedActivity());
		assertEquals("4", server.bill(billId).get("status").getAsString());
	}
}
