/*
 * Shows the user's favourite hotels and lets them open or delete one, with each network call run
 * as an AsyncTask on the thread pool. onResume starts GetFavouritesTask, whose result fills
 * favouriteAdapter and decides which of contentLayout, emptyLayout and failLayout is visible. A
 * tap on a row starts GetHotelDetailTask, which opens HotelPageActivity on success.
 * deleteFavourite starts DeleteFavouriteTask, which removes the row from the adapter's list. Every
 * task shows a progress dialog in onPreExecute, and onPostExecute calls onCancelled to close it
 * before it handles the result.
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
import com.u6u.client.bargain.adapter.FavouriteAdapter;
import com.u6u.client.bargain.domain.FavouriteInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.MineHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetFavouritesResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FavouriteActivity extends BaseActivity {

	/**
	 * Time of the last click that onClick accepted; it is used to drop a second tap that comes too
	 * soon after it.
	 */
	private long lastClickTime = 0;
	private FavouriteAdapter favouriteAdapter = null;
	private LinearLayout contentLayout = null;
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;
	
	/**
	 * Stays true until the first successful favourites response. While it is true, a failed load
	 * switches to failLayout; after that, a failed refresh only shows a tip and leaves the last
	 * list or empty view in place.
	 */
	private boolean isFristLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = FavouriteActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u6u_bargain_activity_favourtie);		
		initTitleBar();
		initFavouriteList();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is fetched
		// again when the user comes back from the hotel page or another screen.
		new GetFavouritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}

	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("收藏酒店");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable returnImg = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        returnImg.setBounds(0, 0, returnImg.getIntrinsicWidth(), returnImg.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(returnImg, null, null, null); 
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
	}
	
	private void initFavouriteList() {
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		final ListView listView = (ListView) findViewById(R.id.favourite_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavouriteInfo favouriteInfo = (FavouriteInfo) listView.getItemAtPosition(position);
				// Each tap starts its own request for the tapped row's hotelId; quick repeated
				// taps are not filtered here, unlike the title button in onClick.
				new GetHotelDetailTask(favouriteInfo)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
		});

		// The adapter starts with no list; GetFavouritesTask supplies one through setList on the
		// first successful load.
		favouriteAdapter = new FavouriteAdapter(FavouriteActivity.this, null);
		listView.setAdapter(favouriteAdapter);
	}
	
	@SuppressLint("SimpleDateFormat")
	class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult>{
		
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private FavouriteInfo favouriteInfo = null;
		/**
		 * doInBackground sets these, and onPostExecute reads them after it, so the next screen
		 * gets the same stay dates that were sent in the detail request.
		 */
		Date checkTime;
		Date leaveTime;
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");

		public GetHotelDetailTask(FavouriteInfo favouriteInfo) {
			this.favouriteInfo = favouriteInfo;
		}
		
		@Override
		protected void onCancelled() {
			if(dialog != null
					&& isValidContext(context) 
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;	
			}
		}
		
		@Override
		protected void onPreExecute() {
			// If the context is not valid, no dialog is made and dialog stays null, so onCancelled
			// skips the dismiss.
			if(isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetHotelDetailResult doInBackground(Void... params) {
			GetHotelDetailResult getHotelDetailResult = null;
			// The network state is kept in a field so onPostExecute can tell "no network" apart
			// from a request that returned null.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);			
			if(isNetworkAvailable) {
				Calendar calendar = Calendar.getInstance();
				checkTime = calendar.getTime();
				// The stay is always today to tomorrow; Calendar.add carries over, so day 31 of a
				// 31-day month gives day 1 of the next month as the leave date.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				leaveTime = calendar.getTime();
				getHotelDetailResult = HotelHttpTool.getSingleton().getHotelDetail(favouriteInfo.hotelId, timeFormat.format(checkTime), timeFormat.format(leaveTime));
			}
			return getHotelDetailResult;
		}

		@Override
		protected void onPostExecute(GetHotelDetailResult result) {
			onCancelled();	
			if(!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));				
			}else {
				if(result == null) {
					showTipMsg(getString(R.string.request_return_exception_tip));					
				}else if(result.status != 1) {
					showTipMsg(result.msg);
				}else {
					// The extras always carry the string "1" under hourseNum, next to the hotel
					// data and the two dates built in doInBackground.
					final String hourseNum = "1";
					Intent intent = new Intent(context, HotelPageActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("hotel", result.data);
					bundle.putSerializable("checkTime", checkTime);
					bundle.putSerializable("leaveTime", leaveTime);
					bundle.putString("hourseNum", hourseNum);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			}
		}		
	}
	
	class GetFavouritesTask extends AsyncTask<Void, Void, GetFavouritesResult>{
		
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			if(dialog != null
					&& isValidContext(context) 
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				
			}
		}
		
		@Override		
		protected void onPreExecute() {
			if(isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetFavouritesResult doInBackground(Void... params) {
			GetFavouritesResult getFavouritesResult = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);			
			if(isNetworkAvailable) {
				getFavouritesResult = MineHttpTool.getSingleton().getFavourites(context);
			}
			return getFavouritesResult;
		}

		@Override
		protected void onPostExecute(GetFavouritesResult result) {
			// The dialog is closed first, so the tip or the layout change is not drawn beneath it.
			onCancelled();	
			if(!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				// The failure layout replaces the screen only before the first success; after
				// that, the earlier content stays visible.
				if(isFristLoad){
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				}
			}else {
				if(result == null) {
					showTipMsg(getString(R.string.request_return_exception_tip));
					if(isFristLoad){
						failLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
					}
				}else if(result.status != 1) {
					showTipMsg(result.msg);
					if(isFristLoad){
						failLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
					}
				}else {
					// Any successful response ends the first-load phase, even when it holds no
					// favourites.
					isFristLoad = false;
					// A null data list and an empty one both lead to the empty layout.
					if(result.data != null && result.data.size() != 0) {
						failLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						favouriteAdapter.setList(result.data);
						favouriteAdapter.notifyDataSetChanged();
					}else {
						failLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}					
				}
			}
		}		
	}
	
	/**
	 * Starts a delete request for one favourite; the row is removed from the screen only after the
	 * server reports success.
	 */
	public void deleteFavourite(FavouriteInfo favouriteInfo) {
		new DeleteFavouriteTask(favouriteInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	class DeleteFavouriteTask extends AsyncTask<Void, Void, CommonResult>{
		
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private FavouriteInfo favouriteInfo = null;

		public DeleteFavouriteTask(FavouriteInfo favouriteInfo) {
			this.favouriteInfo = favouriteInfo;
		}
		
		@Override
		protected void onCancelled() {
			if(dialog != null
					&& isValidContext(context) 
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;	
			}
		}

		@Override
		protected void onPreExecute() {
			if(isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult commonResult = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);			
			if(isNetworkAvailable) {
				commonResult = MineHttpTool.getSingleton().deleteFavourite(context, favouriteInfo.hotelId);
			}
			return commonResult;		
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();	
			if(!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			}else {
				if(result == null) {
					showTipMsg(getString(R.string.request_return_exception_tip));
				}else if(result.status != 1) {
					showTipMsg(result.msg);
				}else {
					// The local list is changed only after a success status, so a failed delete
					// leaves the row shown.
					favouriteAdapter.getList().remove(favouriteInfo);
					favouriteAdapter.notifyDataSetChanged();
					// After the last row is deleted, the screen switches to the empty layout,
					// matching what GetFavouritesTask shows for an empty response.
					if(favouriteAdapter.getList().size() == 0){
						failLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// A click less than 500 ms after the last accepted one is ignored. For example, clicks at
		// 1000, 1300 and 1600 ms give one accepted at 1000, one ignored at 1300 (300 < 500), and
		// one accepted at 1600 (600 ms).
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		default:
			break;
		}
		
	}
}
