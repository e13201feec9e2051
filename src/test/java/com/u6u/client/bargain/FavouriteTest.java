/*
 * Tests the favourites screen against the test server. One test checks that the list loads two
 * hotels, that a row opens the hotel page and that deleting removes hotels on the server until the
 * empty page shows. The other checks that a failed first load shows the fail page.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.ProfileTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.u6u.client.bargain.activity.FavouriteActivity;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.BaseHttpTool;

/** FavouriteActivity lists the favourite hotels, opens one and deletes them. */
public class FavouriteTest extends AppTestCase {

	@Test
	public void listsOpensAndDeletesFavourites() throws Exception {
		String tel = "13900000631";
		loginAs(tel);
		// With h2 added, the list is expected to hold two hotels, so the user's favourites must
		// already hold one other.
		server.addFavourite(tel, "h2");
		FavouriteActivity favourites = open(FavouriteActivity.class, new Intent());
		ListView list = (ListView) favourites.findViewById(R.id.favourite_list_view);
		waitUntil("favourites", () -> list.getAdapter().getCount() == 2);
		// Lays out the list's rows so the texts and child views can be read.
		shadowOf(list).populateItems();
		String shown = texts(list);
		assertTrue(shown, shown.contains("锦江大酒店") && shown.contains("武侯商务酒店") && shown.contains("成都市锦江区红星路一段8号"));

		clickItem(favourites, R.id.favourite_list_view, 1);
		Intent page = nextStarted(favourites);
		assertEquals(HotelPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("h2", ((HotelInfo) page.getSerializableExtra("hotel")).hotelId);
		// The hotel page is opened for one room by default.
		assertEquals("1", page.getStringExtra("hourseNum"));

		list.getChildAt(0).findViewById(R.id.delete).performClick();
		waitUntil("first deleted", () -> list.getAdapter().getCount() == 1);
		// Deleting row 0 leaves only h2 on the server, which shows that row 0 held the other
		// hotel.
		assertEquals("[\"h2\"]", server.user(tel).get("favourites").toString());
		// The rows are laid out again after the adapter changes, before the remaining child is
		// read.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		waitUntil("empty", () -> favourites.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, favourites.findViewById(R.id.content_layout).getVisibility());
		assertEquals(0, server.user(tel).getAsJsonArray("favourites").size());
	}

	@Test
	public void firstLoadFailingShowsTheFailPage() throws Exception {
		loginAs("13900000632");
		// Logging out after logging in makes the first load fail, as the toast asks the user to
		// log in.
		BaseHttpTool.getSingleton().logout(RuntimeEnvironment.getApplication());
		FavouriteActivity favourites = open(FavouriteActivity.class, new Intent());
		MineTest.expectToast("请先登录");
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.fail_layout).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.content_layout).getVisibility());
	}
}
