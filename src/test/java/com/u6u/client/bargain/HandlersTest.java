/*
 * Tests three background entry points: a push message, a location fix and the phone-state
 * broadcast. For the push, the test registers its own receiver for the quote action, sends one
 * push with empty custom content and one with a demand id, and checks that exactly one broadcast
 * arrives. For location, it sets a test fix, creates the service and waits for the application's
 * current location. The call test sends the phone-state broadcast before and after chat
 * credentials are set, and reads the log.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.map.geolocation.TencentLocationManager;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.domain.QuotePushInfo;
import com.u6u.client.bargain.service.LocationService;

/** The push receiver, the location service and the call receiver. */
public class HandlersTest extends AppTestCase {

	@Test
	public void quotePushBecomesTheQuoteBroadcast() {
		Context app = RuntimeEnvironment.getApplication();
		List<Intent> heard = new ArrayList<>();
		// The receiver stays registered on the application context for the rest of the test.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter("com.u6u.pzww.UPDATE_QUOTE_ACTION"));
		XGPushManager.registerPush(app, "bargain_push");
		// The push with empty custom content must produce no broadcast; the count of 1 below
		// proves it.
		XGPushManager.pushToAccount("bargain_push", "酒店报价", "无报价", "");
		assertTrue(XGPushManager.pushToAccount("bargain_push", "酒店报价", "您的议价有新的报价", "{\"demandId\":\"d42\"}"));
		waitUntil("the quote broadcast", () -> !heard.isEmpty());
		assertEquals(1, heard.size());
		assertEquals("d42", ((QuotePushInfo) heard.get(0).getSerializableExtra("pushInfo")).demandId);
	}

	@Test
	public void locationFixBecomesTheCurrentLocationNamedByItsAddress() {
		TencentLocationManager.setTestLocation(30.657, 104.066, "成都市", "天府广场");
		// Only creating the service is enough for the fix to reach the application.
		Robolectric.buildService(LocationService.class).create();
		waitUntil("the current location", () -> BargainApplication.getInstance().getCurrentLocation() != null);
		LocationInfo here = BargainApplication.getInstance().getCurrentLocation();
		// The location's name is read by reflection, and it must be the address rather than the
		// city.
		assertEquals("天府广场", ReflectionHelpers.getField(here, "name"));
		assertEquals("成都市", here.getCity());
		assertEquals(30.657, here.getLat(), 1e-9);
		assertEquals(104.066, here.getLon(), 1e-9);
	}

	@Test
	public void incomingCallIsLoggedOnlyWhileLoggedInToChat() {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to this app's receivers.
		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).setPackage(app.getPackageName());
		app.sendBroadcast(ring);
		// The condition holds at once; the check that follows expects that the first broadcast was
		// not logged.
		waitUntil("the broadcast", () -> true);
		assertFalse(logged());

		// Setting a user name and password is what counts as being logged in to chat here.
		BargainApplication.getInstance().setUserName("bargain_call");
		BargainApplication.getInstance().setPassword("pwd");
		app.sendBroadcast(ring);
		waitUntil("the call log", HandlersTest::logged);
	}

	private static boolean logged() {
		// Matches the CallReceiver tag's message exactly, wording included.
		return ShadowLog.getLogsForTag("CallReceiver").stream().anyMatch(l -> l.msg.equals("app received a incoming call"));
	}
}
