/*
 * Shows the hotels picked for a group bid and lets the user drop some or confirm. The list, the
 * check-in and leave dates and hourseNum come from the starting Intent, are overridden by saved
 * state when the activity is recreated, and are saved again in onSaveInstanceState. removeGrabList
 * drops a hotel by hotelId and switches between the list and the empty view. Either back path
 * returns the current list to the caller as a RESULT_OK result. Confirming turns the list into
 * DemandHotelInfo entries and an average-based lowest price, then starts BidActivity.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.GrabAdapter;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GrabActivity extends BaseActivity {
	
	private long lastClickTime = 0;
	private Button sureGrabButton = null; 
	private RelativeLayout emptyLayout = null;
	private ListView grabListView = null;
	/**
	 * Starts as an empty list, so the size checks still work when the Intent has no grabList
	 * extra.
	 */
	private List<HotelInfo> grabList = new ArrayList<HotelInfo>();

	private Date checkTime;
	private Date leaveTime;
	private String hourseNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = GrabActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_grab);
		if(getIntent() != null) {
			if(getIntent().hasExtra("grabList")) {
				grabList = (List<HotelInfo>) getIntent().getSerializableExtra("grabList");
			}
			if(getIntent().hasExtra("checkTime")) {
				checkTime = (Date) getIntent().getSerializableExtra("checkTime");
			}
			if(getIntent().hasExtra("leaveTime")) {
				leaveTime = (Date) getIntent().getSerializableExtra("leaveTime");
			}
			if(getIntent().hasExtra("hourseNum")) {
				hourseNum = getIntent().getStringExtra("hourseNum");
			}
		}	
		
		// Saved state is read after the Intent extras, so on recreation the saved values,
		// including any removals the user made, win over the values the activity was started with.
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("grabList")) {
				grabList = (List<HotelInfo>) savedInstanceState.getSerializable("grabList");
			}
			if(savedInstanceState.containsKey("checkTime")) {
				checkTime = (Date) savedInstanceState.getSerializable("checkTime");
			}
			if(savedInstanceState.containsKey("leaveTime")) {
				leaveTime = (Date) savedInstanceState.getSerializable("leaveTime");
			}
			if(savedInstanceState.containsKey("hourseNum")) {
				hourseNum =savedInstanceState.getString("hourseNum");
			}
		}
		
		initTitleBar();
		initContentLayout();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The list must be Serializable at run time for this cast; it is normally the same object
		// that was read from the Intent or from saved state.
		outState.putSerializable("grabList", (Serializable) grabList);
		outState.putSerializable("checkTime", checkTime);
		outState.putSerializable("leaveTime", leaveTime);
		outState.putString("hourseNum", hourseNum);
		super.onSaveInstanceState(outState);
	}

	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("群发出价列表");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable returnImg = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        returnImg.setBounds(0, 0, returnImg.getIntrinsicWidth(), returnImg.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(returnImg, null, null, null); 
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
	}
	
	private void initContentLayout() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		grabListView = (ListView) findViewById(R.id.grab_list_id);
		GrabAdapter adapter = new GrabAdapter(GrabActivity.this, grabList);
		grabListView.setAdapter(adapter);
		sureGrabButton= (Button) findViewById(R.id.sure_grab_btn);
		sureGrabButton.setOnClickListener(this);
		
		// Disabling the confirm button on an empty list also keeps the average price computed in
		// onClick from dividing by zero.
		if(grabList.size() == 0) {
			sureGrabButton.setEnabled(false);
			emptyLayout.setVisibility(View.VISIBLE);
			grabListView.setVisibility(View.GONE);
		}else {
			sureGrabButton.setEnabled(true);
			emptyLayout.setVisibility(View.GONE);
			grabListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes only the first hotel with a matching hotelId, then updates the confirm button and
	 * switches between the list and the empty view in the same way as initContentLayout.
	 */
	public void removeGrabList(HotelInfo hotel) {
		for(HotelInfo info : grabList){
			if(info.hotelId.equals(hotel.hotelId)){
				grabList.remove(info);
				// Leaving the loop right after remove stops the for-each iterator from moving on
				// over the changed list, which for the usual java.util lists would throw
				// ConcurrentModificationException.
				break;
			}
		}
		if(grabList.size() == 0) {
			sureGrabButton.setEnabled(false);
			emptyLayout.setVisibility(View.VISIBLE);
			grabListView.setVisibility(View.GONE);
		}else {
			sureGrabButton.setEnabled(true);
			emptyLayout.setVisibility(View.GONE);
			grabListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the list the same way the title back button does.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The list, with any removals, goes back in a RESULT_OK result before finish, so the
			// caller can update its own selection.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
	        bundle.putSerializable("grabList", (Serializable)grabList);
	        resultIntent.putExtras(bundle);
	        setResult(RESULT_OK, resultIntent);
	        finish();				
			return false;
		}else{			
			return super.onKeyDown(keyCode, event);
		}			
	}
	
	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		Intent intent = null;
		Intent resultIntent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.title_btn_left:
			resultIntent = new Intent();
			bundle = new Bundle();
	        bundle.putSerializable("grabList", (Serializable) grabList);
	        resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		case R.id.sure_grab_btn:
			List<DemandHotelInfo> demandHotelInfoList = new ArrayList<DemandHotelInfo>();
			float sumPrice = 0;
			DemandHotelInfo hotelInfo;
			// Each hotel's price string is parsed with Float.valueOf and added to the sum, and the
			// hotel is copied into a DemandHotelInfo with its id, name and tuanNum.
			for(HotelInfo info : grabList){
				hotelInfo = new DemandHotelInfo();
				hotelInfo.hotelId = info.hotelId;
				hotelInfo.hotelName = info.name;
				hotelInfo.tuanNum = info.tuanNum;
				demandHotelInfoList.add(hotelInfo);
				sumPrice += Float.valueOf(info.price);
			}
			
			intent = new Intent(context, BidActivity.class);
			bundle = new Bundle();		
			bundle.putBoolean("isSpecifyHotel", false);
			bundle.putSerializable("demandHotelInfoList", (Serializable)demandHotelInfoList);
			bundle.putSerializable("checkTime", checkTime);
			bundle.putSerializable("leaveTime", leaveTime);
			bundle.putString("hourseNum", hourseNum);			
			// The average price is multiplied by the configured sendPriceDiss factor. For example,
			// prices "200" and "300" with sendPriceDiss "0.8" give (500 / 2) * 0.8 = 200.
			bundle.putFloat("lowestPrice", (sumPrice / demandHotelInfoList.size()) * Float.valueOf(BargainApplication.getInstance().configInfo.sendPriceDiss));		
			intent.putExtras(bundle);	
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
