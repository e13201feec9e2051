/*
 * Shows a list of areas loaded from the server and returns the tapped one to the calling activity
 * as an AreaInfo under the "areaInfo" extra. onCreate wires the title bar and the list, then
 * starts a GetAreasTask on the thread-pool executor. The task checks connectivity and calls the
 * area service off the UI thread. Back on the UI thread it either fills the adapter or replaces
 * the content with a failure layout, whose refresh button starts a new task. Tapping the title
 * opens SearchActivity for a result, and a successful search result is handed straight back to
 * this activity's caller.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.AreaAdapter;
import com.u6u.client.bargain.domain.AreaInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetAreasResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;

import java.util.List;

public class AreaActivity extends BaseActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity
	 * instance exists.
	 */
	public static AreaActivity instance = null;
    
	private long lastClickTime = 0;
	
	private AreaAdapter areaAdapter = null;
	
	private LinearLayout contentLayout = null;
	
	private RelativeLayout failLayout = null;
	
	public static final int SEARCH_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = AreaActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_area);
		
		instance = this;

		initTitleBar();
		initAreaList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful search is forwarded, and the intent from SearchActivity is returned
		// unchanged, so the caller gets whatever extras the search set; a cancelled search leaves
		// this screen open.
		if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			back();
		}
	}

	private void initAreaList(){
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		failLayout.findViewById(R.id.refresh_btn).setOnClickListener(this);
		
		final ListView listView = (ListView)findViewById(R.id.area_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AreaInfo areaInfo = (AreaInfo) listView.getItemAtPosition(position);
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("areaInfo", areaInfo);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				back();
			}
		});
		
		// Starts with no list; onPostExecute supplies the areas once a request succeeds.
		areaAdapter = new AreaAdapter(this, null, null);
		listView.setAdapter(areaAdapter);
		
		GetAreasTask getAreasTask = new GetAreasTask();
		getAreasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void initTitleBar() {
		
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.title_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap 300 ms after the last accepted one is dropped; only accepted clicks move
		// lastClickTime forward.
		if (System.currentTimeMillis() - lastClickTime < 500) {// 防止短时间按钮重复点击
			return;
		} 
		else {
			lastClickTime = System.currentTimeMillis();
		}
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		
		case R.id.title_text:
			Intent intent = new Intent(context, SearchActivity.class);
			startActivityForResult(intent, SEARCH_REQUEST_CODE);
			break;
			
		// Each accepted tap starts a fresh task, so a retry repeats the full network check,
		// request and dialog cycle.
		case R.id.refresh_btn:
			GetAreasTask getAreasTask = new GetAreasTask();
			getAreasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;

		default:
			break;
		}
	}
	
	class GetAreasTask extends AsyncTask<Void, Void, GetAreasResult> {

		/**
		 * Written in doInBackground and read in onPostExecute, so the UI step can tell a missing
		 * network apart from a failed request.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		public GetAreasTask() {
			
		}

		@Override
		protected void onCancelled() {
			// Nulling the dialog makes a second call a no-op, which matters because onPostExecute
			// also calls this method.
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
		protected GetAreasResult doInBackground(Void... params) {

			GetAreasResult getAreasResult = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);

			if (!isNetworkAvailable) {
				return null;
			}

			getAreasResult = HotelHttpTool.getSingleton().getAreas();

			return getAreasResult;
		}

		@Override
		protected void onPostExecute(GetAreasResult result) {
			// Reuses onCancelled to close the progress dialog before any outcome is shown.
			onCancelled();
			
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				failLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				return;
			}

			if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				failLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				return;
			}

			// Any status other than 1 counts as a failure, and the server's msg is shown as the
			// tip.
			if (result.status != 1) {
				showTipMsg(result.msg);
				failLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				return;
			}
			
			failLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			List<AreaInfo> cityList = result.data;
			areaAdapter.setList(cityList);
			areaAdapter.notifyDataSetChanged();
		}
	}
}
