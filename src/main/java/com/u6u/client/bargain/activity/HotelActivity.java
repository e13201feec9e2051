/*
 * Shows a paged list of hotel search results and lets the user narrow it by price and star level,
 * area, sort order and keyword. The search criteria come from the launching intent or the saved
 * state. Popup filters opened from the filter bar change them, and each change goes through
 * refreshHotelList, which resets to page 1 and restarts the list's refresh. The list's refresh and
 * load-more callbacks set currentPage and start GetSearchHotelsTask, which sends every criterion
 * to HotelHttpTool and either replaces or extends hotelList when the result comes back. Areas are
 * fetched once by GetAreaTask and cached, and tapping a hotel opens HotelPageActivity with the
 * stay dates and room count.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.AreaAdapter;
import com.u6u.client.bargain.adapter.HotelAdapter;
import com.u6u.client.bargain.adapter.OrderAdapter;
import com.u6u.client.bargain.domain.AreaInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.domain.OrderInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetAreasResult;
import com.u6u.client.bargain.http.response.GetHotelsResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.LogUtils;
import com.u6u.client.bargain.widget.BottomPopupWindow;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.PageListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class HotelActivity extends BaseActivity {
	
	/**
	 * Request code that onActivityResult matches to recognise a result coming back from
	 * SearchActivity.
	 */
	private static final int SEARCH_REQUEST_CODE = 1;
	
	/**
	 * Number of hotels asked for per page; a page shorter than this is taken as the last one and
	 * turns load-more off.
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * Formats checkTime and leaveTime as year-month-day strings for the hotel request.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Time of the last accepted click, used by onClick to drop repeated taps that come within 500
	 * ms.
	 */
	private long lastClickTime = 0;
	
	private LayoutInflater inflater = null;
	
	private RelativeLayout rootLayout = null;
	
	/**
	 * Current search criteria; onCreate fills them, the filter popups and search result change
	 * them, and GetSearchHotelsTask sends every one with each page request.
	 */
	private Date checkTime;
	private Date leaveTime;
	private AreaInfo selectArea;
	private String selectPrice;
	private List<String> selectStarList;
	private String hourseNum;
	private String keyWords;

	private TextView keyWordsView = null;
	
	/**
	 * Areas shown in the area popup; stays null until GetAreaTask succeeds, then is reused for
	 * every later opening.
	 */
	private List<AreaInfo> areaList = null;
	/**
	 * Sort key sent with the hotel request: "" for the default order, or "price" or "distance" as
	 * chosen in initOrderList.
	 */
	public String order = "";
	
	private CheckBox allStarView;
	private CheckBox twoStarView;
	private CheckBox threeStarView;
	private CheckBox fourStarView;
	private CheckBox fiveStarView;
	
	/**
	 * The seven price buttons in on-screen order, rebuilt each time initPriceStarFilter runs; read
	 * by priceOnClickListener and selectPriceStar.
	 */
	private RadioButton[] priceViews = null;
	
	private BottomPopupWindow priceStarWindow = null;
	
	/**
	 * One-based page number of the next or last hotel request; the list listener and
	 * refreshHotelList set it before each fetch.
	 */
	private int currentPage = 1;
	
	private PageListView hotelListView = null;
	private HotelAdapter hotelListAdapter = null;
	/**
	 * Backing list handed to hotelListAdapter; page 1 replaces its contents and later pages append
	 * to it.
	 */
	private List<HotelInfo> hotelList = new ArrayList<HotelInfo>();
	
	private RelativeLayout emptyLayout = null;
	private RelativeLayout failLayout = null;
	
	/**
	 * Stays true until a hotel request succeeds; while true, a failed request swaps the list for
	 * failLayout instead of only showing a tip.
	 */
	private boolean isFristLoad = true;
	
	/**
	 * 处理线程可运行的任务和消息
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	private PageListView.PageListViewListener hotelListViewListener = new PageListView.PageListViewListener() {

		@Override
		public void onRefresh() {
			// A pull-to-refresh always starts again at page 1; the result handler clears hotelList
			// when it sees page 1.
			handler.post(new Runnable() {
				public void run() {
					currentPage = 1;
					new GetSearchHotelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
		
		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {
				public void run() {
					// Moves on to the next page; if that request fails, onPostExecute steps
					// currentPage back.
					currentPage = currentPage+1;
					new GetSearchHotelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
	};
	
	private View.OnClickListener starOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			CheckBox checkView = (CheckBox)view;
			
			if (checkView.isChecked()) {
				if (checkView.getId() == R.id.all_star) {
					twoStarView.setChecked(false);
					threeStarView.setChecked(false);
					fourStarView.setChecked(false);
					fiveStarView.setChecked(false);
				} else {
					allStarView.setChecked(false);
				}
			} else {
				if (!allStarView.isChecked() && !twoStarView.isChecked() &&
						!threeStarView.isChecked() && !fourStarView.isChecked() && !fiveStarView.isChecked()) {
					allStarView.setChecked(true);
				}
			}
		}
	};
	
	private View.OnClickListener priceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			RadioButton checkView = (RadioButton)view;
			if (checkView.isChecked()) {
				for (int i=0; i<priceViews.length; i++) {
					if (priceViews[i].getId() != checkView.getId()) {
						priceViews[i].setChecked(false);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = HotelActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_hotel);
		
		// Launch extras are read first and saved state second, so after a process restart the
		// restored values override the ones the intent first passed in.
		if (getIntent() != null) {
			if (getIntent().hasExtra("checkTime")) {
				checkTime = (Date) getIntent().getSerializableExtra("checkTime");
			}
			
			if (getIntent().hasExtra("leaveTime")) {
				leaveTime = (Date) getIntent().getSerializableExtra("leaveTime");
			}
			
			if (getIntent().hasExtra("selectArea")) {
				selectArea = (AreaInfo) getIntent().getSerializableExtra("selectArea");
			}
			
			if (getIntent().hasExtra("selectPrice")) {
				selectPrice = getIntent().getStringExtra("selectPrice");
			}
			
			if (getIntent().hasExtra("selectStarList")) {
				selectStarList = (List<String>)getIntent().getSerializableExtra("selectStarList");
			}
			
			if (getIntent().hasExtra("hourseNum")) {
				hourseNum = getIntent().getStringExtra("hourseNum");
			}
			
			if (getIntent().hasExtra("keyWords")) {
				keyWords = getIntent().getStringExtra("keyWords");
			}
		}
		
		if (savedInstanceState != null)	{
			if (savedInstanceState.containsKey("checkTime")) {
				checkTime = (Date) savedInstanceState.getSerializable("checkTime");
			}
			
			if (savedInstanceState.containsKey("leaveTime")) {
				leaveTime = (Date) savedInstanceState.getSerializable("leaveTime");
			}
			
			if (savedInstanceState.containsKey("selectArea")) {
				selectArea = (AreaInfo) savedInstanceState.getSerializable("selectArea");
			}
			
			if (savedInstanceState.containsKey("selectPrice")) {
				selectPrice = savedInstanceState.getString("selectPrice");
			}
			
			if (savedInstanceState.containsKey("selectStarList")) {
				selectStarList = (List<String>)savedInstanceState.getSerializable("selectStarList");
			}
			
			if (savedInstanceState.containsKey("hourseNum")) {
				hourseNum = savedInstanceState.getString("hourseNum");
			}
			
			if (savedInstanceState.containsKey("keyWords")) {
				keyWords = savedInstanceState.getString("keyWords");
			}
		}
		
		inflater = LayoutInflater.from(context);
		
		rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
		
		initTitleBar();
		initFilterBar();
		initHotelList();
		
		// Starts the first load only after initHotelList has registered the list listener and
		// adapter.
		hotelListView.startRefresh();
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows when coming back, for example from HotelPageActivity, without fetching
		// again.
		hotelListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("checkTime", checkTime);
		outState.putSerializable("leaveTime", leaveTime);
		outState.putSerializable("selectArea", selectArea);
		// Values are stored even when null; onCreate restores only the keys that are present.
		outState.putString("selectPrice", selectPrice);
		outState.putSerializable("selectStarList", (Serializable) selectStarList);
		outState.putString("hourseNum", hourseNum);
		
		// keyWords is stored only when set, so a missing key leaves keyWords unset on restore.
		if (keyWords != null) {
			outState.putString("keyWords", keyWords);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed search replaces the keyword and reloads; a cancelled search leaves the
		// list as it is.
		if (requestCode == SEARCH_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				keyWords = data.getStringExtra("keyWords");
				keyWordsView.setText(keyWords);
				refreshHotelList();
			}
		}
	}
	
	@Override
	protected void initTitleBar() {
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		keyWordsView = (TextView)findViewById(R.id.title_text);
		if (keyWords != null) {
			keyWordsView.setText(keyWords);
		}
		keyWordsView.setOnClickListener(this);
	}
	
	private void initFilterBar() {
		findViewById(R.id.price_star_btn).setOnClickListener(this);
		findViewById(R.id.area_btn).setOnClickListener(this);
		findViewById(R.id.order_btn).setOnClickListener(this);
	}
	
	/**
	 * Builds a new price and star popup every time it opens and preloads its checks from
	 * selectPrice and selectStarList. Checks the user changes reach the search only through
	 * sure_price_star_btn, which calls selectPriceStar; closing the popup any other way discards
	 * them.
	 */
	private void initPriceStarFilter() {
		View priceStarView = inflater.inflate(R.layout.u6u_bargain_view_price_star, rootLayout, false);

		allStarView = (CheckBox)priceStarView.findViewById(R.id.all_star);
		twoStarView = (CheckBox)priceStarView.findViewById(R.id.two_star);
		threeStarView = (CheckBox)priceStarView.findViewById(R.id.three_star);
		fourStarView = (CheckBox)priceStarView.findViewById(R.id.four_star);
		fiveStarView = (CheckBox)priceStarView.findViewById(R.id.five_star);
		
		allStarView.setOnClickListener(starOnClickListener);
		twoStarView.setOnClickListener(starOnClickListener);
		threeStarView.setOnClickListener(starOnClickListener);
		fourStarView.setOnClickListener(starOnClickListener);
		fiveStarView.setOnClickListener(starOnClickListener);
		
		// Star codes map "0" to the "all" box and "1" to "4" to the two- to five-star boxes;
		// selectPriceStar writes the same codes back.
		for (String item : selectStarList) {
			if (item.equals("0")) {
				allStarView.setChecked(true);
			} else if (item.equals("1")) {
				twoStarView.setChecked(true);
			} else if (item.equals("2")) {
				threeStarView.setChecked(true);
			} else if (item.equals("3")) {
				fourStarView.setChecked(true);
			} else if (item.equals("4")) {
				fiveStarView.setChecked(true);
			}
		}
		
		RadioButton allPriceView = (RadioButton)priceStarView.findViewById(R.id.all_price);
		RadioButton onePriceView = (RadioButton)priceStarView.findViewById(R.id.one_price);
		RadioButton twoPriceView = (RadioButton)priceStarView.findViewById(R.id.two_price);
		RadioButton threePriceView = (RadioButton)priceStarView.findViewById(R.id.three_price);
		RadioButton fourPriceView = (RadioButton)priceStarView.findViewById(R.id.four_price);
		RadioButton fivePriceView = (RadioButton)priceStarView.findViewById(R.id.five_price);
		RadioButton sixPriceView = (RadioButton)priceStarView.findViewById(R.id.six_price);
		
		// Each price button matches one selectPrice string, e.g. "100,200" checks two_price, and
		// "0" checks all_price.
		allPriceView.setChecked(selectPrice.equals("0"));
		onePriceView.setChecked(selectPrice.equals("0,100"));
		twoPriceView.setChecked(selectPrice.equals("100,200"));
		threePriceView.setChecked(selectPrice.equals("200,300"));
		fourPriceView.setChecked(selectPrice.equals("300,400"));
		fivePriceView.setChecked(selectPrice.equals("400,500"));
		sixPriceView.setChecked(selectPrice.equals("500,100000"));
		
		allPriceView.setOnClickListener(priceOnClickListener);
		onePriceView.setOnClickListener(priceOnClickListener);
		twoPriceView.setOnClickListener(priceOnClickListener);
		threePriceView.setOnClickListener(priceOnClickListener);
		fourPriceView.setOnClickListener(priceOnClickListener);
		fivePriceView.setOnClickListener(priceOnClickListener);
		sixPriceView.setOnClickListener(priceOnClickListener);
		
		priceViews = new RadioButton[] {allPriceView, onePriceView, twoPriceView, threePriceView, 
										fourPriceView, fivePriceView, sixPriceView};
		
		priceStarView.findViewById(R.id.sure_price_star_btn).setOnClickListener(this);
		
		priceStarWindow = new BottomPopupWindow(this, priceStarView);
		priceStarWindow.showAsDropDown(findViewById(R.id.filter_bar_divider));
	}
	
	/**
	 * Turns the popup's checks back into selectPrice and selectStarList, then closes the popup and
	 * reloads the list. Example: two-star and four-star checked with "all" unchecked gives
	 * ["1","3"], which GetSearchHotelsTask sends as "1,3".
	 */
	private void selectPriceStar() {
		// The first checked button sets the price; if none is checked, selectPrice keeps its
		// earlier value.
		for (RadioButton radio : priceViews) {
			if (radio.isChecked()) {
				switch (radio.getId()) {
				case R.id.all_price:
					selectPrice = "0";
					break;
				case R.id.one_price:
					selectPrice = "0,100";
					break;
				case R.id.two_price:
					selectPrice = "100,200";
					break;
				case R.id.three_price:
					selectPrice = "200,300";
					break;
				case R.id.four_price:
					selectPrice = "300,400";
					break;
				case R.id.five_price:
					selectPrice = "400,500";
					break;
				case R.id.six_price:
					selectPrice = "500,100000";
					break;
				}
				
				break;
			}
		}
		
		selectStarList = new ArrayList<String>();
		if (allStarView.isChecked()) {
			selectStarList.add("0");
		} else {
			if (twoStarView.isChecked()) {
				selectStarList.add("1");
			}
			
			if (threeStarView.isChecked()) {
				selectStarList.add("2");
			}
			
			if (fourStarView.isChecked()) {
				selectStarList.add("3");
			}
			
			if (fiveStarView.isChecked()) {
				selectStarList.add("4");
			}
		}
		
		priceStarWindow.dismiss();
		refreshHotelList();
	}
	
	/**
	 * Shows the cached areaList in a popup, marking the current selectArea through its id. Picking
	 * a row replaces selectArea and reloads from page 1. onClick calls this only once areaList is
	 * loaded.
	 */
	private void initAreaFilter() {
		View areaView = inflater.inflate(R.layout.u6u_bargain_view_area, rootLayout, false);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, areaView);
		
		final ListView listView = (ListView)areaView.findViewById(R.id.area_list_id);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectArea = (AreaInfo) listView.getItemAtPosition(position);
				dialog.dismiss();
				refreshHotelList();
			}
		});
		
		AreaAdapter adapter = new AreaAdapter(this, areaList, selectArea.areaId);
		listView.setAdapter(adapter);
		
		setFilterListHeight(listView);
		
		dialog.showAsDropDown(findViewById(R.id.filter_bar_divider));
	}
	
	/**
	 * Builds the three fixed sort choices on every opening; the chosen orderId becomes the order
	 * sent with each later hotel request.
	 */
	private void initOrderList() {
		View orderView = inflater.inflate(R.layout.u6u_bargain_view_order, rootLayout, false);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, orderView);
		
		final ListView listView = (ListView)orderView.findViewById(R.id.order_list_id);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderInfo tmpOrderInfo = (OrderInfo) listView.getItemAtPosition(position);
				order = tmpOrderInfo.orderId;
				dialog.dismiss();
				refreshHotelList();
			}
		});
		
		List<OrderInfo> orderList = new ArrayList<OrderInfo>();
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.orderId = "";
		orderInfo.orderName = "推荐排序";
		orderList.add(orderInfo);
		
		orderInfo = new OrderInfo();
		orderInfo.orderId = "price";
		orderInfo.orderName = "价格：低——>高";
		orderList.add(orderInfo);
		
		orderInfo = new OrderInfo();
		orderInfo.orderId = "distance";
		orderInfo.orderName = "距离：近——>远";
		orderList.add(orderInfo);
		
		OrderAdapter adapter = new OrderAdapter(this, orderList, order);
		listView.setAdapter(adapter);
		
		setFilterListHeight(listView);
		
		dialog.showAsDropDown(findViewById(R.id.filter_bar_divider));
	}
	
	/**
	 * Sizes the list to fit at most six rows, so longer lists scroll inside the popup. Example: 8
	 * rows of 40 px each with 1 px dividers give size 6 and a height of 6×40 + 5×1 = 245 px.
	 */
	private void setFilterListHeight(ListView listView) {
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		int size = listAdapter.getCount() > 6 ? 6 : listAdapter.getCount();
		for (int i=0; i<size; i++) {
			// Each row view is created and measured with unspecified size to read its natural
			// height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (size - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Common entry point after any change to the criteria. It resets paging, sets isFristLoad so
	 * that a failure shows failLayout, brings the list back in case an empty or failed state hid
	 * it, scrolls to the top and starts a refresh.
	 */
	private void refreshHotelList() {
		isFristLoad = true;
		currentPage = 1;
		emptyLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		hotelListView.setVisibility(View.VISIBLE);
		// A page-1 result made only of recommendations turns pull-to-refresh off, so it is turned
		// back on here.
		hotelListView.setPullRefreshEnable(true);
		hotelListView.setSelection(0);
		hotelListView.startRefresh();
	}
	
	private void initHotelList() {
		emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);
		failLayout = (RelativeLayout)findViewById(R.id.fail_layout);
		failLayout.findViewById(R.id.refresh_btn).setOnClickListener(this);
		
		hotelListView = (PageListView)findViewById(R.id.hotel_list_id);
		// Load-more stays off until a full page of PAGE_SIZE hotels comes back.
		hotelListView.setPullLoadEnable(false);
		hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HotelInfo hotelInfo = (HotelInfo) hotelListView.getItemAtPosition(position);
				
				// A tap on a non-hotel row, such as a header or footer, can give null here; it is
				// only logged.
				if (hotelInfo == null) {
					LogUtils.debug(TAG, "hotelInfo为空，position="+position);
				} else {
					Intent intent = new Intent(context, HotelPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("hotel", hotelInfo);
					bundle.putSerializable("checkTime", checkTime);
					bundle.putSerializable("leaveTime", leaveTime);
					bundle.putString("hourseNum", hourseNum);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		// The adapter starts with no list; setList supplies hotelList once the first page arrives.
		hotelListAdapter = new HotelAdapter(this, null);
		hotelListView.setPageListViewListener(hotelListViewListener);
		hotelListView.setAdapter(hotelListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Debounce: with lastClickTime at 1000 ms, a click at 1300 is dropped and one at 1600 is
		// accepted, since 600 ≥ 500. This covers every button this activity handles, the popup
		// confirm button included.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return;
		}
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_text:
			startActivityForResult(new Intent(context, SearchActivity.class), SEARCH_REQUEST_CODE);
			break;
		case R.id.price_star_btn:
			initPriceStarFilter();
			break;
		case R.id.area_btn:
			// The first tap fetches the areas, and GetAreaTask opens the popup when they arrive;
			// later taps open it at once from the cache.
			if (areaList == null) {
				new GetAreaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				initAreaFilter();
			}
			break;
		case R.id.order_btn:
			initOrderList();
			break;
		case R.id.refresh_btn:
			// Empties the shown list before retrying, so old rows don't remain under the reload.
			hotelList.clear();
			hotelListAdapter.setList(hotelList);
			hotelListAdapter.notifyDataSetChanged();
			refreshHotelList();
			break;
		case R.id.sure_price_star_btn:
			selectPriceStar();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the area list behind a progress dialog, then caches it and opens the area popup. Any
	 * failure, whether no network, no result or a status other than 1, only shows a tip and leaves
	 * areaList null, so the next tap tries again.
	 */
	class GetAreaTask extends AsyncTask<Void, Void, GetAreasResult> {
		
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		@Override
		protected void onCancelled() {
			// Dismisses the progress dialog; onPostExecute also calls this, so the dialog is
			// closed on every outcome.
			if (dialog != null && isValidContext(context)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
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
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			
			GetAreasResult data = null;
			
			if (isNetworkAvailable) {
				data = HotelHttpTool.getSingleton().getAreas();
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(GetAreasResult result) {
			this.onCancelled();
			
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				return;
			}
			
			if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				return;
			}
			
			if (result.status != 1) {
				showTipMsg(result.msg);
				return;
			}
			
			// Puts an extra entry with areaId "0" at index 0 of the server list before caching it,
			// so choosing it sends "0" as the area id.
			List<AreaInfo> areaList = result.data;
			AreaInfo area = new AreaInfo();
			area.areaId = "0";
			area.areaName = "不限";
			areaList.add(0, area);

			HotelActivity.this.areaList = areaList;
			
			initAreaFilter();
		}
	}
	
	/**
	 * Loads the currentPage page of hotels for the current criteria. The network call runs in the
	 * background, and all list and layout updates happen in onPostExecute.
	 */
	class GetSearchHotelsTask extends AsyncTask<Void, Void, GetHotelsResult> {
		
		private boolean isNetworkAvailable = false;
		
		@Override
		protected GetHotelsResult doInBackground(Void... params) {
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			
			GetHotelsResult data = null;
			
			if (isNetworkAvailable) {
				// Joins the star codes with commas, e.g. ["1","3"] becomes "1,3" and ["0"] stays
				// "0".
				StringBuffer starSb = new StringBuffer();
				for (String star : selectStarList) {
					starSb.append(star + ",");
				}
				// drop the trailing comma
				if (starSb.length() > 0) {
					starSb.setLength(starSb.length()-1);
				}
				
				// Latitude and longitude are sent only when the application has a current
				// location; otherwise both go as null.
				LocationInfo locationInfo = ((BargainApplication)getApplication()).getCurrentLocation();
				
				data = HotelHttpTool.getSingleton().
						getHotels(format.format(checkTime), format.format(leaveTime), hourseNum, selectArea.areaId, 
								starSb.toString(), selectPrice, order, String.valueOf(currentPage), String.valueOf(PAGE_SIZE),
								locationInfo!=null ? String.valueOf(locationInfo.getLat()) : null,
								locationInfo!=null ? String.valueOf(locationInfo.getLon()) : null,
								keyWords);
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(GetHotelsResult result) {
			// Both indicators are stopped because this task serves both refresh and load-more.
			hotelListView.stopLoadMore();
			hotelListView.stopRefresh();
			
			// A failed later page is asked for again by the next load-more.
			if ((!isNetworkAvailable || result == null || result.status != 1) && currentPage > 1) currentPage--;
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				// Only a failed first load replaces the list with failLayout; on later pages the
				// hotels already shown stay visible.
				if (isFristLoad) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					hotelListView.setVisibility(View.GONE);
				}
				return;
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isFristLoad) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					hotelListView.setVisibility(View.GONE);
				}
				return;
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				if (isFristLoad) {
					failLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					hotelListView.setVisibility(View.GONE);
				}
				return;
			}
			
			// A successful page 1 drops the old rows and clears the recommendation mode before new
			// data goes in.
			if (currentPage == 1) {
				hotelList.clear();
				hotelListAdapter.setRecommendHotels(false);
			}
			
			isFristLoad = false;
			
			// An empty page 1 shows result.recommendData in place of search hits, with
			// pull-to-refresh off, and the adapter is put into recommendation mode. An empty later
			// page only shows a no-more tip.
			if (result.data == null || result.data.size() == 0) {
				hotelListView.setPullLoadEnable(false);
				if (currentPage == 1) {
					failLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					hotelListView.setVisibility(View.VISIBLE);
					hotelListView.setPullRefreshEnable(false);
					hotelList.clear();
					hotelList.addAll(result.recommendData);
					hotelListAdapter.setList(hotelList);
					hotelListAdapter.setRecommendHotels(true);
					hotelListAdapter.notifyDataSetChanged();
				} else {
					CommonUtils.showTipMsg(context, "暂无更多推荐");
				}
			} else {
				failLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				hotelListView.setVisibility(View.VISIBLE);
				hotelList.addAll(result.data);
				
				// A short page ends paging. Example: page 2 returns 7 hotels, so the list holds 17
				// rows, load-more turns off and the tip is shown. A short page 1 shows no tip.
				if (result.data.size() < PAGE_SIZE) {
					hotelListView.setPullLoadEnable(false); 
					if (currentPage != 1) {
						CommonUtils.showTipMsg(context, "暂无更多推荐");
					}
				} else {
					hotelListView.setPullLoadEnable(true);
				}
				
				hotelListAdapter.setList(hotelList);
			}
			
			hotelListAdapter.notifyDataSetChanged();
		}
	}
}
