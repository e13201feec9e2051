/*
 * Tests the hotel messages list and detail screens against the test server. A message with two
 * pictures is posted; the list must show it above the older message along with dates, hotel names
 * and text. Tapping a row's name opens that hotel, and tapping the row opens the detail. From the
 * detail, the second picture opens the image pager at index 1 with full picture URLs, and the name
 * opens the message's hotel. opensHotel checks the next started intent for both the list and the
 * detail screen.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.ProfileTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.u6u.client.bargain.activity.HotelMessageActivity;
import com.u6u.client.bargain.activity.HotelMessageDetailActivity;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.ImagePagerActivity;
import com.u6u.client.bargain.domain.HotelInfo;

/** The hotels' messages: the list, one message with its pictures, and its hotel. */
public class HotelMessageTest extends AppTestCase {

	/**
	 * Reads the next intent the screen started, so it must follow the click that opens the hotel.
	 */
	private static void opensHotel(android.app.Activity screen, String hotelId) {
		Intent page = nextStarted(screen);
		assertEquals(HotelPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(hotelId, ((HotelInfo) page.getSerializableExtra("hotel")).hotelId);
	}

	@Test
	public void listShowsMessagesAndOneWithPicturesAndItsHotel() throws Exception {
		loginAs("13900000641");
		// The posted message is dated today and must be listed before the older one.
		server.postHotelMessage("h1", "周末特惠", "周末入住送晚餐。", "img/h1.png", "img/h1_in.png");
		HotelMessageActivity messages = open(HotelMessageActivity.class, new Intent());
		ListView list = (ListView) messages.findViewById(R.id.hotel_message_list_view);
		waitUntil("messages", () -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		String shown = texts(list);
		// The list and detail show dates as month and day, so today's date is formatted the same
		// way.
		String today = new SimpleDateFormat("MM月dd日").format(new Date());
		assertTrue(shown, shown.indexOf("周末特惠") < shown.indexOf("春季房价下调") && shown.contains(today) && shown.contains("03月01日")
				&& shown.contains("武侯商务酒店") && shown.contains("周末入住送晚餐。"));
		// Tapping the name inside row 1 opens that row's hotel, h2, instead of the message detail.
		click(list.getChildAt(1).findViewById(R.id.name));
		opensHotel(messages, "h2");

		clickItem(messages, R.id.hotel_message_list_view, 0);
		Intent detailIntent = nextStarted(messages);
		HotelMessageDetailActivity detail = open(HotelMessageDetailActivity.class, detailIntent);
		shown = texts(detail);
		assertTrue(shown, shown.contains("周末特惠") && shown.contains("锦江大酒店") && shown.contains(today) && shown.contains("周末入住送晚餐。"));
		assertEquals(2, ((ListView) detail.findViewById(R.id.hotel_message_img_list_view)).getAdapter().getCount());
		clickItem(detail, R.id.hotel_message_img_list_view, 1);
		Intent pager = nextStarted(detail);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// Relative picture paths must reach the pager as full URLs on the server, in their posted
		// order.
		assertEquals(Arrays.asList(server.url() + "img/h1.png", server.url() + "img/h1_in.png"), pager.getStringArrayListExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", -1));
		// The pager must open with that intent.
		open(ImagePagerActivity.class, pager);

		click(detail, R.id.name);
		opensHotel(detail, "h1");
	}
}
