/*
 * Collects hotel search conditions (check-in and check-out dates, an area or keyword, a price
 * range, star levels and a room count) and hands them to HotelActivity when search is tapped.
 * Dates and area come back from DateActivity and AreaActivity through onActivityResult, while
 * price and star are edited in a bottom popup and only committed by selectPriceStar when its
 * confirm button is pressed. Banners are fetched once by GetBannerTask, then advanced every 5
 * seconds by scrollBannerRunnable on handler, with the page listener keeping the dots in step. A
 * single onClick serves every registered view and ignores taps less than 500 ms apart.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.u6u.client.bargain.AbstractActivity;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.BannerPagerAdapter;
import com.u6u.client.bargain.domain.AreaInfo;
import com.u6u.client.bargain.domain.BannerInfo;
import com.u6u.client.bargain.domain.PromotionInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.PromotionHttpTool;
import com.u6u.client.bargain.http.response.GetBannersResult;
import com.u6u.client.bargain.http.response.GetPromotionsResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.BottomPopupWindow;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ConditionActivity extends AbstractActivity {

	/**
	 * Output is always six characters (two-digit month, 月, two-digit day, 日), which is why the
	 * date spans below start at index 6; it is only used from onActivityResult and intCondition,
	 * both on the main thread.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"MM月dd日");

	/**
	 * Starts as now, with leaveTime one day later, and is replaced together with leaveTime by
	 * whatever DateActivity returns.
	 */
	private Date checkTime; // 入店日期
	private Date leaveTime; // 离店日期
	private CheckBox allStarView;
	private CheckBox twoStarView;
	private CheckBox threeStarView;
	private CheckBox fourStarView;
	private CheckBox fiveStarView;
	private TextView checkTimeView;
	private TextView leaveTimeView;
	private TextView nightView;
	private TextView areaView;
	private Button clearAreaBtn;
	private TextView priceStarView;
	private TextView numView;
	private Button desNumButton;

	/**
	 * Time of the last accepted click, read and written only by onClick's 500 ms throttle.
	 */
	private long lastClickTime = 0;

	private LayoutInflater inflater = null;
	private LinearLayout rootLayout = null;
	
	/**
	 * Banner load state: NOT_LOAD until GetBannerTask starts, LOADING while it runs, LOADED only
	 * after a successful result; refreshPage starts a task only from NOT_LOAD.
	 */
	private final int NOT_LOAD=0;
	private final int LOADING=1;
	private final int LOADED=2;

	private ViewPager bannerViewPager = null;
	private BannerPagerAdapter bannerAdapter = null;
	private ImageView[] bannerBottomDots = null;

	/**
	 * Index of the banner whose dot is disabled to mark it as current; scrollBannerRunnable
	 * advances from this value.
	 */
	private int currentBannerIndex = 0;
	private int bannerLoadStatus = NOT_LOAD;

	/**
	 * Banner count from the last loaded list, used as the bound for every dot and page index.
	 */
	private int bannerSize = 0;

	/**
	 * The callback returns false and handles nothing; the handler is used only to post and remove
	 * scrollBannerRunnable on the thread that created the activity.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	/**
	 * Star codes: "0" means no limit, and "1" to "4" map to the two- to five-star checkboxes in
	 * showPriceStarWindow.
	 */
	private List<String> selectStarList = new ArrayList<String>();
	/**
	 * Either "0" for no limit or a "low,high" pair; showPriceStarWindow matches it by string
	 * equality, so it must be one of the seven values set in selectPriceStar.
	 */
	private String selectPrice = "0";
	/**
	 * Rebuilt each time the popup is shown, so it always refers to the radio buttons of the
	 * current popup view.
	 */
	private RadioButton[] priceViews = null;
	/**
	 * Whenever keyWords is set, this is reset to the "0"/"不限" area, so a search carries either a
	 * chosen area or a keyword.
	 */
	private AreaInfo selectArea = null;
	private String keyWords = null;


	private BottomPopupWindow priceStarPopupWindow = null;

	private ImageButton openPromotionButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = ConditionActivity.class.getSimpleName();

		setContentView(R.layout.u6u_bargain_activity_condition_new);

		inflater = LayoutInflater.from(context);
		rootLayout = (LinearLayout)findViewById(R.id.root_layout);
		
		// Seeds the "no limit" star code so the first popup opens with the all-star box checked.
		selectStarList.add("0");
		
		// 选择周边
		selectArea = new AreaInfo();
		selectArea.areaId = "0";
		selectArea.areaName = "不限";

		// Binds the condition views and fills in the default dates, which must happen before any
		// click can reach onClick.
		intCondition();

		findViewById(R.id.search_btn).setOnClickListener(this);

		openPromotionButton = (ImageButton) findViewById(R.id.open_btn);
		openPromotionButton.setOnClickListener(this);
		
		// refreshPage shows or hides openPromotionButton, so it has to run after that field is
		// assigned.
		this.refreshPage(null);

	}

	@Override
	protected void onDestroy() {
		// 停止广告自动翻页
		handler.removeCallbacks(scrollBannerRunnable);
		super.onDestroy();
	}

	/**
	 * Request codes that onActivityResult uses to tell the date result from the area result.
	 */
	private final static int FORWARD_TO_SELECT_CHECK_LEAVE_TIME = 1;
	private final static int FORWARD_TO_SELECT_AREA = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the previous dates and area stay as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == FORWARD_TO_SELECT_CHECK_LEAVE_TIME) {
				checkTime = (Date) data.getSerializableExtra("checkTime");
				leaveTime = (Date) data.getSerializableExtra("leaveTime");

				// For example "03月15日" plus the weekday plus "入店"; both spans cover index 6 to the
				// end, so only the weekday and suffix are greyed and drawn at 12sp.
				String date = sdf.format(checkTime) + CommonUtils.getWeekOfDate(checkTime) + "入店";

				SpannableString str = new SpannableString(date);
				str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_font_color)), 6, date.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 12)), 6, date.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				checkTimeView.setText(str);

				date = sdf.format(leaveTime) + CommonUtils.getWeekOfDate(leaveTime) + "离店";

				str = new SpannableString(date);
				str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_font_color)), 6, date.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 12)), 6, date.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				leaveTimeView.setText(str);

				// The nights count is the millisecond gap divided by 86,400,000 and rounded to the
				// nearest whole number, so a 23- or 25-hour day across a daylight-saving switch
				// still counts as one night; two days apart gives 172,800,000 / 86,400,000 = 2.
				nightView.setText(Math.round((leaveTime.getTime() - checkTime.getTime()) / (1 * 24 * 60 * 60 * 1000.0)) + "晚");
			} else if (requestCode == FORWARD_TO_SELECT_AREA) {
				// A keyword result resets the area to "no limit"; an empty keyword is stored as
				// null so the search sends no keyWords extra.
				if(data.hasExtra("keyWords")){
					keyWords = data.getStringExtra("keyWords");
					areaView.setText(keyWords);
					selectArea = new AreaInfo();
					selectArea.areaId = "0";
					selectArea.areaName = "不限";
					if(!TextUtils.isEmpty(keyWords)){
						clearAreaBtn.setVisibility(View.VISIBLE);
					}else{
						keyWords = null;
					}
				}else{
					// An area result clears any keyword, since the two are used one at a time.
					selectArea = (AreaInfo) data.getSerializableExtra("areaInfo");
					areaView.setText(selectArea.areaName);
					keyWords = null;
					clearAreaBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			// A "toMyBill" extra is passed on to MineActivity with the same flag.
			if (intent.hasExtra("toMyBill")) {
				Intent i = new Intent(context, MineActivity.class);
				i.putExtra("toMyBill", true);
				startActivity(i);
			}
		}
		
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topTitleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topTitleBar.setTitle(getString(R.string.app_name));

		// Both side buttons are hidden, leaving only the title text.
		topTitleBar.hideLeftButton();
		topTitleBar.hideRightButton();
	}

	private void initBannerView(List<BannerInfo> bannerList) {

		bannerViewPager = (ViewPager) findViewById(R.id.banner_view_pager);

		// A null list (no network or a failed load) leaves the pager empty, with no dots and no
		// auto-scroll.
		if (bannerList != null) {
			bannerSize = bannerList.size();
			bannerAdapter = new BannerPagerAdapter(this, bannerList);
			bannerViewPager.setAdapter(bannerAdapter);

			bannerViewPager.setOnPageChangeListener(new BannerOnPageChangeListener());

			// Uses bannerSize, so it must follow the assignment above.
			initBannerBottomDots();

			// Starts the auto-scroll chain; scrollBannerRunnable keeps rescheduling itself from
			// here on.
			handler.postDelayed(scrollBannerRunnable, 5000);
		}
	}

	private void initBannerBottomDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_layout);

		// One dot per banner; each dot's tag holds its index for bannerDotClickListener.
		bannerBottomDots = new ImageView[bannerSize];
		for (int i = 0; i < bannerSize; i++) {
			ImageView bottomDot = new ImageView(context);

			LinearLayout.LayoutParams bottomDotLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomDotLp.gravity = Gravity.CENTER_VERTICAL;

			bottomDot.setLayoutParams(bottomDotLp);
			bottomDot.setOnClickListener(bannerDotClickListener);

			int padding = DisplayUtils.dip2px(context, 5);
			bottomDot.setPadding(padding, padding, padding, padding);
			bottomDot.setImageResource(R.drawable.u6u_bargain_selector_pager_dot);
			bottomDot.setTag(i);
			bottomDot.setClickable(true);

			bannerBottomDots[i] = bottomDot;

			dotLayout.addView(bottomDot);
		}

		currentBannerIndex = 0;
		// Guards against an empty list, where the array has no element 0 to disable.
		if (bannerSize > 0) {
			bannerBottomDots[currentBannerIndex].setEnabled(false);
		}
	}

	/**
	 * Moves the "current" marker by swapping enabled flags; for example, going from page 0 to page
	 * 2 disables dot 2 and re-enables dot 0, while out-of-range or unchanged indexes do nothing.
	 */
	private void setBannerCurrentBottomDot(int positon) {
		if (positon < 0 || positon >= bannerSize || currentBannerIndex == positon) {
			return;
		}

		bannerBottomDots[positon].setEnabled(false);
		bannerBottomDots[currentBannerIndex].setEnabled(true);

		currentBannerIndex = positon;
	}

	private void intCondition(){
		findViewById(R.id.check_leave_time_layout).setOnClickListener(this);

		checkTimeView = (TextView) findViewById(R.id.check_time);
		leaveTimeView = (TextView) findViewById(R.id.leave_time);

		nightView = (TextView) findViewById(R.id.total_night);

		// Default stay is one night from the current moment.
		Calendar calendar = Calendar.getInstance();

		checkTime = calendar.getTime();
		// Calendar carries the day over month and year ends, so 31 January becomes 1 February.
		calendar.add(Calendar.DAY_OF_MONTH, 1);

		leaveTime = calendar.getTime();

		String date = sdf.format(checkTime) + CommonUtils.getWeekOfDate(checkTime) + "入店";

		SpannableString str = new SpannableString(date);
		str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_font_color)), 6, date.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 12)), 6, date.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		checkTimeView.setText(str);

		date = sdf.format(leaveTime) + CommonUtils.getWeekOfDate(leaveTime) + "离店";

		str = new SpannableString(date);
		str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_font_color)), 6, date.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 12)), 6, date.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		leaveTimeView.setText(str);

		// 计算住宿晚数
		nightView.setText(Math.round((leaveTime.getTime() - checkTime.getTime()) / (1 * 24 * 60 * 60 * 1000.0)) + "晚");

		findViewById(R.id.dest_layout).setOnClickListener(this);
		findViewById(R.id.area_layout).setOnClickListener(this);
		areaView = (TextView) findViewById(R.id.area);
		clearAreaBtn = (Button) findViewById(R.id.clear_keywords_btn);
		clearAreaBtn.setOnClickListener(this);

		findViewById(R.id.price_star_layout).setOnClickListener(this);
		priceStarView = (TextView) findViewById(R.id.price_star_btn);

		numView = (TextView) findViewById(R.id.num);
		desNumButton = (Button) findViewById(R.id.dec_num);
		desNumButton.setOnClickListener(numOnClickListener);
		findViewById(R.id.inc_num).setOnClickListener(numOnClickListener);
	}

	private void showPriceStarWindow() {
		// A new popup view is inflated on every call, so the star fields and priceViews are
		// rebound and their checked state rebuilt from the saved selection; edits only stick when
		// the confirm button calls selectPriceStar.
		View view = inflater.inflate(R.layout.u6u_bargain_view_price_star, rootLayout, false);

		View popContent = view.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams)popContent.getLayoutParams();
		contentLp.gravity = Gravity.BOTTOM;

		popContent.setTag(1);

		popContent.setLayoutParams(contentLp);

		allStarView = (CheckBox)view.findViewById(R.id.all_star);
		twoStarView = (CheckBox)view.findViewById(R.id.two_star);
		threeStarView = (CheckBox)view.findViewById(R.id.three_star);
		fourStarView = (CheckBox)view.findViewById(R.id.four_star);
		fiveStarView = (CheckBox)view.findViewById(R.id.five_star);

		allStarView.setOnClickListener(starOnClickListener);
		twoStarView.setOnClickListener(starOnClickListener);
		threeStarView.setOnClickListener(starOnClickListener);
		fourStarView.setOnClickListener(starOnClickListener);
		fiveStarView.setOnClickListener(starOnClickListener);

		// Restores the saved star codes onto the new checkboxes.
		for(String star : selectStarList){
			if(star.equals("0")){
				allStarView.setChecked(true);
			}else if(star.equals("1")){
				twoStarView.setChecked(true);
			}else if(star.equals("2")){
				threeStarView.setChecked(true);
			}else if(star.equals("3")){
				fourStarView.setChecked(true);
			}else if(star.equals("4")){
				fiveStarView.setChecked(true);
			}
		}

		RadioButton allPriceView = (RadioButton)view.findViewById(R.id.all_price);
		RadioButton onePriceView = (RadioButton)view.findViewById(R.id.one_price);
		RadioButton twoPriceView = (RadioButton)view.findViewById(R.id.two_price);
		RadioButton threePriceView = (RadioButton)view.findViewById(R.id.three_price);
		RadioButton fourPriceView = (RadioButton)view.findViewById(R.id.four_price);
		RadioButton fivePriceView = (RadioButton)view.findViewById(R.id.five_price);
		RadioButton sixPriceView = (RadioButton)view.findViewById(R.id.six_price);

		// selectPrice only ever holds one of these seven strings, so exactly one price button
		// starts checked.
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

		priceViews = new RadioButton[]{allPriceView,onePriceView,twoPriceView,
				threePriceView,fourPriceView,fivePriceView,sixPriceView};

		Button surePriceStarButton = (Button)view.findViewById(R.id.sure_price_star_btn);
		// Routed through the activity's onClick, which commits the selection and closes the popup.
		surePriceStarButton.setOnClickListener(this);

		priceStarPopupWindow = new BottomPopupWindow(this, view);

		priceStarPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0 , 0);
	}
	private void selectPriceStar(){
		// Builds the summary label as price, a full-width semicolon, then star labels each
		// followed by two spaces, while updating selectPrice and selectStarList from the checked
		// views.
		StringBuffer priceStarStr = new StringBuffer();

		for(RadioButton priceView : priceViews){
			if(priceView.isChecked()){
				switch(priceView.getId()){
					case R.id.all_price:
						selectPrice = "0";
						priceStarStr.append("不限");
						break;
					case R.id.one_price:
						selectPrice = "0,100";
						priceStarStr.append("￥100以下");
						break;
					case R.id.two_price:
						selectPrice = "100,200";
						priceStarStr.append("￥100-￥200");
						break;
					case R.id.three_price:
						selectPrice = "200,300";
						priceStarStr.append("￥200-￥300");
						break;
					case R.id.four_price:
						selectPrice = "300,400";
						priceStarStr.append("￥300-￥400");
						break;
					case R.id.five_price:
						selectPrice = "400,500";
						priceStarStr.append("￥400-￥500");
						break;
					case R.id.six_price:
						selectPrice = "500,100000";
						priceStarStr.append("￥500以上");
						break;
				}
				// Stops at the first checked price button, so only one price range is taken.
				break;
			}
		}

		priceStarStr.append("；");

		// A new list replaces the old one instead of clearing it.
		selectStarList = new ArrayList<String>();
		// All-star wins over the individual levels, matching starOnClickListener, which keeps the
		// two exclusive.
		if(allStarView.isChecked()){
			selectStarList.add("0");
			priceStarStr.append("不限  ");
		}else{
			if(twoStarView.isChecked()){
				selectStarList.add("1");
				priceStarStr.append("二星/经济  ");
			}
			if(threeStarView.isChecked()){
				selectStarList.add("2");
				priceStarStr.append("三星/舒适  ");
			}
			if(fourStarView.isChecked()){
				selectStarList.add("3");
				priceStarStr.append("四星/高档  ");
			}
			if(fiveStarView.isChecked()){
				selectStarList.add("4");
				priceStarStr.append("五星/豪华  ");
			}
		}


		// Drops the two trailing spaces of the last star label; for example "￥100以下；三星/舒适  四星/高档
		// " becomes "￥100以下；三星/舒适  四星/高档".
		priceStarView.setText(priceStarStr.toString().substring(0,priceStarStr.length()-2));
	}

	@Override
	public void onClick(View view) {
		// Taps within 500 ms of the last accepted one are dropped, which also keeps double taps
		// from opening two screens.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		// Shared by the date and search cases, which put their extras into it.
		Bundle b = new Bundle();

		switch (view.getId()) {
			case R.id.title_btn_left:
				Intent intent;
				if(BaseHttpTool.getSingleton().getLoginInfo(context) != null){
					intent = new Intent(context, MineActivity.class);
				}else{
					intent = new Intent(context, ValidActivity.class);
				}
				startActivity(intent);
				break;
			case R.id.title_btn_right:
				intent = new Intent(context, ChatActivity.class);
				startActivity(intent);
				break;
			case R.id.open_btn:
				if(CommonUtils.isNetworkAvailable(context)) {
					// The dialog is shown on the main thread before the request starts; the
					// request runs on a plain thread and every UI change is posted back with
					// runOnUiThread.
					final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final GetPromotionsResult result = PromotionHttpTool.getSingleton().getPromotions(BargainApplication.getInstance().getCurrentLocation());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The dialog is dismissed only while the context is still
									// valid, so a closed activity is not touched.
									if (isValidContext(context)) {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}
									// A null result means the request failed, a status other than
									// 1 shows the server's message, and only status 1 with a
									// non-empty list opens PromotionActivity.
									if (result == null) {
										showTipMsg("加载失败，请检查网络或稍后重试");
									} else if (result.status != 1) {
										showTipMsg(result.msg);
									} else {
										List<PromotionInfo> promotionList = result.data;
										if(promotionList == null ||promotionList.size() == 0){
											showTipMsg("当前无正在进行的活动");
										}else {
											Intent intent = new Intent(ConditionActivity.this.context, PromotionActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("promotionList", (Serializable) promotionList);
											intent.putExtras(bundle);
											ConditionActivity.this.startActivity(intent);
										}
									}
								}
							});
						}
					}).start();
				}else{
					showTipMsg(getString(R.string.no_network_tip));
				}
				break;
			case R.id.dest_layout:
				showTipMsg("更多城市准备中");
				break;
			case R.id.check_leave_time_layout:
				intent = new Intent(context, DateActivity.class);
				// The current dates go to DateActivity, and the chosen pair comes back under the
				// same keys in onActivityResult.
				b.putSerializable("checkTime", this.checkTime);
				b.putSerializable("leaveTime", this.leaveTime);
				intent.putExtras(b);
				startActivityForResult(intent, FORWARD_TO_SELECT_CHECK_LEAVE_TIME);
				break;
			case R.id.area_layout:
				intent = new Intent(context, AreaActivity.class);
				startActivityForResult(intent, FORWARD_TO_SELECT_AREA);
				break;
			case R.id.clear_keywords_btn:
				// Restores the same no-limit area and empty keyword that onCreate starts with.
				selectArea = new AreaInfo();
				selectArea.areaId = "0";
				selectArea.areaName = "不限";
				keyWords = null;
				areaView.setText("");
				clearAreaBtn.setVisibility(View.GONE);
				break;
			case R.id.price_star_layout:
			{
				showPriceStarWindow();
				break;
			}
			case R.id.search_btn:
				intent = new Intent(context, HotelActivity.class);

				b.putSerializable("checkTime", checkTime);
				b.putSerializable("leaveTime", leaveTime);
				b.putSerializable("selectArea", selectArea);
				// keyWords is added only when set, so HotelActivity can tell a keyword search by
				// whether the extra is present.
				if(keyWords != null){
					b.putString("keyWords",keyWords);
				}
				b.putString("selectPrice",selectPrice);
				b.putSerializable("selectStarList",(Serializable)selectStarList);
				// The room count is taken from the label's text, which numOnClickListener keeps as
				// a whole number.
				b.putString("hourseNum",numView.getText().toString());

				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.sure_price_star_btn:
				// Commits before dismissing, while the popup's views are still readable.
				selectPriceStar();
				priceStarPopupWindow.dismiss();
				break;
			default:
				break;
		}

	}

	/**
	 * Reads the count from the label; increase has no upper bound, while decrease stops at 1 and
	 * disables the minus button there, so from 2 a decrease gives 1 and disables it, and a
	 * following increase gives 2 and enables it again.
	 */
	private View.OnClickListener numOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int value = Integer.valueOf(numView.getText().toString());
			if(v.getId() == R.id.inc_num){
				value++;
				desNumButton.setEnabled(true);
			}else{
				if(value > 1){
					value--;
				}
				desNumButton.setEnabled(value > 1);
			}
			numView.setText(String.valueOf(value));
		}
	};
	/**
	 * Keeps all-star and the specific levels exclusive: checking all clears the levels, checking a
	 * level clears all, and unchecking the last checked level turns all back on, so at least one
	 * box stays checked.
	 */
	private View.OnClickListener starOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox starView = (CheckBox)v;
			if(starView.isChecked()){
				if(starView.getId() == R.id.all_star){
					twoStarView.setChecked(false);
					threeStarView.setChecked(false);
					fourStarView.setChecked(false);
					fiveStarView.setChecked(false);
				}else{
					allStarView.setChecked(false);
				}
			}else if(!allStarView.isChecked() && !twoStarView.isChecked()
					&& !threeStarView.isChecked() && !fourStarView.isChecked()
					&& !fiveStarView.isChecked()){
				allStarView.setChecked(true);
			}
		}
	};
	/**
	 * Unchecks every other entry in priceViews when one becomes checked, so only one price is
	 * selected at a time.
	 */
	private View.OnClickListener priceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioButton priceView = (RadioButton)v;
			if(priceView.isChecked()){
				for(int i = 0;i < priceViews.length;i++){
					if(priceViews[i].getId() != priceView.getId()){
						priceViews[i].setChecked(false);
					}
				}
			}
		}
	};

	private View.OnClickListener bannerDotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set to the dot's index in initBannerBottomDots; changing the page fires
			// onPageSelected, which moves the dot marker.
			int index = Integer.valueOf(v.getTag().toString());
			if (index < 0 || index >= bannerSize) {
				return;
			}

			bannerViewPager.setCurrentItem(index);
		}
	};

	@Override
	protected void refreshPage(Object obj) {

		// 首页活动
		if (Integer.valueOf(BargainApplication.getInstance().configInfo.activityCount) > 0) {
			openPromotionButton.setVisibility(View.VISIBLE);
		} else {
			openPromotionButton.setVisibility(View.GONE);
		}

		// banner
		if (bannerLoadStatus == NOT_LOAD) {
			// Runs on the thread pool executor, so this task does not wait behind other AsyncTasks
			// queued on the serial default.
			new GetBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class BannerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {
			setBannerCurrentBottomDot(index);
		}
	}

	private Runnable scrollBannerRunnable = new Runnable() {
		@Override
		public void run() {
			// Wraps past the last banner, so with three banners the order is 0, 1, 2, 0.
			int bannerIndex = currentBannerIndex + 1;

			if (bannerIndex >= bannerSize) {
				bannerIndex = 0;
			}

			bannerViewPager.setCurrentItem(bannerIndex);

			// Reschedules itself, so a single post keeps the banners moving until onDestroy
			// removes it.
			handler.postDelayed(this, 5000);
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
	 * bannerLoadStatus and the views are only touched from the main thread.
	 */
	class GetBannerTask extends AsyncTask<Void, Void, GetBannersResult> {

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step completes.
		 */
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			bannerLoadStatus = LOADING;
		}

		@Override
		protected GetBannersResult doInBackground(Void... params) {
			GetBannersResult getBannersResult = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);

			if (isNetworkAvailable) {
				getBannersResult = HotelHttpTool.getSingleton().getBanners(context);
			}

			return getBannersResult;
		}

		@Override
		protected void onPostExecute(GetBannersResult getBannersResult) {
			List<BannerInfo> bannerList = null;

			// Only status 1 counts as loaded; any other outcome passes null, so initBannerView
			// sets up nothing.
			if (isNetworkAvailable && getBannersResult != null && getBannersResult.status == 1) {
				bannerLoadStatus = LOADED;
				bannerList = getBannersResult.data;
			}

			initBannerView(bannerList);

		}
	}

}
