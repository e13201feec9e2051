/*
 * Lists the user's hotel messages, reloading them through GetHotelMessagesTask on every onResume,
 * and shows one of three layouts: content, empty or fail. Tapping a message opens
 * HotelMessageDetailActivity with that message. forwardToHotelPage fetches the hotel's details for
 * a stay from now until one day later, then opens HotelPageActivity with the hotel and both dates.
 * Each task shows a progress dialog in onPreExecute and closes it by calling its own onCancelled
 * at the start of onPostExecute. The isFristLoad flag limits the fail layout to loads that come
 * before the first success.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.HotelMessageAdapter;
import com.u6u.client.bargain.domain.HotelMessageInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.MineHttpTool;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.GetHotelMessagesResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HotelMessageActivity extends BaseActivity {

	private long lastClickTime = 0;

	private HotelMessageAdapter hotelMessageAdapter = null;

	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;

	/**
	 * Stays true until the first successful load. Until then a failure shows the fail layout;
	 * after it, a failure only shows a tip and leaves the current layout in place.
	 */
	private boolean isFristLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = HotelMessageActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u6u_bargain_activity_hotel_message);

		initTitleBar();
		initHotelMessageList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so the list refreshes
		// when the user comes back from a detail screen. The thread pool executor lets this task
		// run alongside other tasks instead of waiting in the serial queue.
		new GetHotelMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	protected void initTitleBar() {
		TopMenuBar topTitleBar = (TopMenuBar) this
				.findViewById(R.id.top_title_bar);
		topTitleBar.setTitle("酒店消息");
		
		Button titleLeftButton = topTitleBar.getLeftButton();
		Drawable backDrawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(),
				backDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		topTitleBar.hideRightButton();
	}

	private void initHotelMessageList() {
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		final ListView listView = (ListView) findViewById(R.id.hotel_message_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped message is sent as a serializable extra under "hotelMessageInfo"; the
				// cast assumes the adapter's items are HotelMessageInfo objects.
				Intent intent = new Intent(context,
						HotelMessageDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotelMessageInfo",
						(HotelMessageInfo) listView.getItemAtPosition(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The adapter starts with no list; GetHotelMessagesTask fills it through setList after a
		// successful load.
		hotelMessageAdapter = new HotelMessageAdapter(this, null);
		listView.setAdapter(hotelMessageAdapter);
	}

	/**
	 * Starts a detail fetch for the given hotel id; on success the task opens the hotel page.
	 */
	public void forwardToHotelPage(String hotelId) {
		new GetHotelDetailTask(hotelId)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		long clickTime = System.currentTimeMillis();
		if ((clickTime - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	class GetHotelDetailTask extends
			AsyncTask<Void, Void, GetHotelDetailResult> {

		/**
		 * Set in doInBackground and read in onPostExecute to tell "no network" apart from a failed
		 * request.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String hotelId = null;

		public GetHotelDetailTask(String hotelId) {
			this.hotelId = hotelId;
		}

		@Override
		protected void onCancelled() {
			// The dialog may be null if onPreExecute skipped it because the context was invalid.
			// Setting it to null afterwards makes a second call do nothing.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		/**
		 * Formats the two dates as year-month-day strings for the detail request.
		 */
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date checkTime;
		Date leaveTime;

		@Override
		protected GetHotelDetailResult doInBackground(Void... params) {
			GetHotelDetailResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// check in today, leave tomorrow
				Calendar calendar = Calendar.getInstance();
				// checkTime is the current moment and leaveTime is exactly one calendar day later,
				// so the request always covers a one-night stay starting today.
				checkTime = calendar.getTime();
				calendar.add(Calendar.DATE, 1);
				leaveTime = calendar.getTime();
				result = HotelHttpTool.getSingleton().getHotelDetail(hotelId,
						timeFormat.format(checkTime), timeFormat.format(leaveTime));
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetHotelDetailResult result) {
			// Calls onCancelled to close the progress dialog before any tip or navigation.
			onCancelled();
			// Checks run in order: no network, then no result, then a status other than 1, which
			// is shown using the server's message; only status 1 continues.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				// The room count sent to the hotel page is always "1".
				String hourseNum = "1";
				Intent intent = new Intent(context, HotelPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", result.data);
				// The Date objects are passed as they are; only the request used their formatted
				// strings.
				bundle.putSerializable("checkTime", checkTime);
				bundle.putSerializable("leaveTime", leaveTime);
				bundle.putString("hourseNum", hourseNum);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	class GetHotelMessagesTask extends
			AsyncTask<Void, Void, GetHotelMessagesResult> {

		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetHotelMessagesResult doInBackground(Void... params) {
			GetHotelMessagesResult result = null;
			// With no network the request is skipped and the result stays null; onPostExecute uses
			// the flag to pick the matching tip.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = MineHttpTool.getSingleton().getHotelMessages(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetHotelMessagesResult result) {
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				// Only before the first success does a failure replace the screen with the fail
				// layout; later refreshes keep the list already shown.
				if (isFristLoad) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				}
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isFristLoad) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				}
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				if (isFristLoad) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				}
			} else {
				// Cleared before the data check, so an empty result also counts as a success for
				// later failures.
				isFristLoad = false;
				// A null or empty list shows the empty layout; the adapter keeps whatever list it
				// already had.
				if (result.data == null || result.data.size() == 0) {
					failLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				} else {
					failLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);

					// The adapter gets the new list and is told to redraw, replacing any earlier
					// messages.
					hotelMessageAdapter.setList(result.data);
					hotelMessageAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
