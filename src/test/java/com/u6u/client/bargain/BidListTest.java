/*
 * Checks BidListActivity, the second tab. It lists the user's demands newest first with price,
 * status and hotel names, and marks a demand that has a hotel quote with an end drawable. Tapping
 * a row opens QuoteListActivity for that demand, and a logged-out user sees the empty view instead
 * of the list.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.u6u.client.bargain.activity.BidListActivity;
import com.u6u.client.bargain.activity.QuoteListActivity;
import com.u6u.client.bargain.domain.BidInfo;

/** Job 2 of the bargaining issue: the second tab lists the user's demands. */
public class BidListTest extends AppTestCase {

	@Test
	public void listsDemandsWithStatusAndNewFlagAndOpensQuotes() throws Exception {
		loginAs("13822220001");
		// Two demands are sent, and only the first is quoted by h1, so the two rows differ in
		// status and flag.
		BidInfo quoted = BidTest.sendDemand(RuntimeEnvironment.getApplication(), 300, "h1", "h2");
		BidTest.sendDemand(RuntimeEnvironment.getApplication(), 150, "h3");
		server.quote(quoted.demandId, "h1", 350, "");

		BidListActivity screen = open(BidListActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.bid_list_id);
		// The list fills after its request returns, so the test waits for the quoted row's status
		// text.
		waitUntil("two demands", () -> texts(list).contains("已有酒店报价"));
		String shown = texts(list);
		// The 150 demand was sent second and is listed above the 300 one: newest first.
		assertTrue(shown, shown.indexOf("150元/间夜 【共150元】") < shown.indexOf("300元/间夜 【共300元】"));
		assertTrue(shown, shown.contains("酒店报价中...") && shown.contains("锦江大酒店、武侯商务酒店"));
		assertEquals(View.GONE, screen.findViewById(R.id.empty_layout).getVisibility());

		// the quoted demand carries the "new" flag, the other one not
		int quotedRow = rowOf(list, quoted.demandId);
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the flag sits.
		assertNotNull(status(list, quotedRow).getCompoundDrawables()[2]);
		// The newest demand is the unquoted 150 one.
		assertNull(status(list, rowOf(list, newestId())).getCompoundDrawables()[2]);

		// The child index is the adapter position minus the first visible position;
		// performItemClick fires the list's item listener as a tap would.
		list.performItemClick(list.getChildAt(quotedRow - list.getFirstVisiblePosition()), quotedRow, quotedRow);
		Intent next = nextStarted(screen);
		assertEquals(QuoteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(quoted.demandId, ((BidInfo) next.getSerializableExtra("bidInfo")).demandId);
	}

	@Test
	public void loggedOutShowsEmptyView() {
		BidListActivity screen = open(BidListActivity.class, new Intent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.bid_list_id).getVisibility());
	}

	private static String newestId() {
		return BidTest.newestBid(RuntimeEnvironment.getApplication()).demandId;
	}

	private static int rowOf(ListView list, String demandId) {
		// Searches the adapter items, not the views, so the row is found even when its view is off
		// screen.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof BidInfo && ((BidInfo) item).demandId.equals(demandId)) {
				return i;
			}
		}
		throw new AssertionError("no row for " + demandId);
	}

	private static TextView status(ListView list, int row) {
		return (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.status);
	}
}
