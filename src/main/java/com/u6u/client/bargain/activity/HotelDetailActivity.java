/*
 * Shows one hotel's details: a phone list where tapping a number dials it, a facility grid of
 * icons and names, and an HTML description. The hotel comes from the "hotel" intent extra, or from
 * saved state under the same key when the activity is recreated. onCreate must load hotelInfo
 * before initContent, because initContent reads its tels, facility and content fields directly.
 * After the views are filled, a posted runnable scrolls the page back to its top. Clicks on the
 * back button are debounced by onClick.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.HotelPhoneAdapter;
import com.u6u.client.bargain.domain.FacilityInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.ImageUtils;
import com.u6u.client.bargain.widget.CustomGridView;
import com.u6u.client.bargain.widget.TopMenuBar;

public class HotelDetailActivity extends BaseActivity {
	/**
	 * Time of the last accepted click; onClick drops any click that comes within 500 ms of it.
	 */
	private long lastClickTime = 0;

	/**
	 * Must be non-null before initContent runs, since that method reads tels, facility.all and
	 * content from it without checks.
	 */
	private HotelInfo hotelInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = HotelDetailActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_hotel_detail);

		if (getIntent() != null && getIntent().hasExtra("hotel")) {
			hotelInfo = (HotelInfo) getIntent().getSerializableExtra("hotel");
		}
		// Checked after the intent so that, on recreation, the saved copy replaces the one from
		// the intent.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("hotel") != null) {
			hotelInfo = (HotelInfo) savedInstanceState.getSerializable("hotel");
		}

		initTitleBar();
		initContent();
		// scroll back to the top once the content has been laid out
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// The handler belongs to the thread that created the activity, so the scroll runs on that
		// thread after onCreate returns rather than inside it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key onCreate reads back, so a recreated activity shows the same
		// hotel.
		outState.putSerializable("hotel", hotelInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topTitleBar = (TopMenuBar) this
				.findViewById(R.id.top_title_bar);
		topTitleBar.setTitle("酒店详情");

		Button titleLeftButton = topTitleBar.getLeftButton();
		Drawable backDrawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws the drawable at its bounds, so they are set to its intrinsic
		// size first; without bounds the icon would not appear.
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(),
				backDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backDrawable, null, null, null);
		// Clicks go to onClick, which handles this button through the title_btn_left id.
		titleLeftButton.setOnClickListener(this);

		topTitleBar.hideRightButton();
	}

	private void initContent() {
		final ListView phoneListView = (ListView) findViewById(R.id.phone_list_view);
		phoneListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The cast assumes HotelPhoneAdapter returns the phone number string as
						// each item.
						String phone = (String) phoneListView
								.getItemAtPosition(position);
						CommonUtils.tel(HotelDetailActivity.this, phone);
					}

				});
		HotelPhoneAdapter phoneAdapter = new HotelPhoneAdapter(this,
				hotelInfo.tels);
		phoneListView.setAdapter(phoneAdapter);
		// Runs after setAdapter, so the adapter's rows already exist when the list height is set
		// from them.
		CommonUtils.setListViewHeightBasedOnChildren(phoneListView);
		CustomGridView facilityGridView = (CustomGridView) findViewById(R.id.facilities);
		FacilityAdapter adapter = new FacilityAdapter(hotelInfo.facility.all);
		facilityGridView.setAdapter(adapter);
		TextView descView = (TextView) findViewById(R.id.desc);
		// content holds HTML markup, which Html.fromHtml turns into styled text.
		descView.setText(Html.fromHtml(hotelInfo.content));
	}

	@Override
	public void onClick(View v) {
		long clickTime = System.currentTimeMillis();
		// Example: clicks at 1000 ms and 1300 ms give a gap of 300, so the second is dropped; a
		// click at 1600 ms gives 600 and is accepted. Dropped clicks do not move lastClickTime.
		if ((clickTime - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			}
		}
	}

	/**
	 * Grid adapter over a fixed array of facility items; getCount reads its length, so the array
	 * passed in must not be null.
	 */
	final class FacilityAdapter extends BaseAdapter {
		private FacilityInfo.FacilityItem[] facilities = null;

		public FacilityAdapter(FacilityInfo.FacilityItem[] facilities) {
			this.facilities = facilities;
		}

		@Override
		public int getCount() {
			return facilities.length;
		}

		@Override
		public FacilityInfo.FacilityItem getItem(int position) {
			return facilities[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FacilityViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; recycled rows get their
			// child views from the holder kept in the tag instead of looking them up again.
			if (convertView == null) {
				holder = new FacilityViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.u6u_bargain_item_facility, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.facility_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.facility_name);
				convertView.setTag(holder);
			} else {
				holder = (FacilityViewHolder) convertView.getTag();
			}
			// The item's sign is turned into a drawable resource id by ImageUtils, using the
			// activity context.
			holder.iconView.setImageResource(ImageUtils.getResource(context,
					getItem(position).sign));
			holder.nameView.setText(getItem(position).name);
			return convertView;
		}

	}

	/**
	 * Caches a row's icon and name views. It is stored as the row's tag so that getView can reuse
	 * them.
	 */
	static final class FacilityViewHolder {
		ImageView iconView;
		TextView nameView;
	}

	/**
	 * The callback returns false and handles no messages; the handler is only used to post the
	 * scroll runnable in onCreate.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
}
