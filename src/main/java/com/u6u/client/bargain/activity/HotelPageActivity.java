/*
 * Shows one hotel's details and its room list, and opens the follow-up screens: map, photos,
 * details, comments, date picker, room detail, bargaining and order confirmation. onCreate reads
 * hotelInfo, the stay dates, the room count and two flags from the launching intent, then from
 * saved state, so saved values win. It then builds the title bar, the hotel info and the room
 * list, in that order. checkTime, leaveTime and hourseNum are shared by every screen launched from
 * here. New dates from DateActivity trigger GetHotelDetailTask to reload the rooms. createBill
 * runs its network calls on a worker thread and returns to the UI thread only to show results.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.HourseAdapter;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.domain.FacilityInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.HourseInfo;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.CreateBillResult;
import com.u6u.client.bargain.http.response.GetBillDetailResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.GetPayTypeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.utils.ImageUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 酒店主页
 */
public class HotelPageActivity extends BaseActivity {

	/**
	 * Points at the most recently created instance, set in onCreate; createBill passes it to the
	 * network check as a Context, and it is public so other classes can reach this activity.
	 */
	public static HotelPageActivity singleton = null;

	/**
	 * Time of the last accepted click; onClick ignores clicks that come less than 500 ms after it.
	 */
	private long lastClickTime = 0;

	/**
	 * Request code for DateActivity; onActivityResult matches on it to pick up new stay dates.
	 */
	private static final int FORWARD_TO_SELECT_CHECK_LEAVE_TIME = 1;

	/**
	 * Must be non-null before initBasicInfo runs, which reads its fields without null checks; its
	 * imgs and comment members must also be present.
	 */
	private HotelInfo hotelInfo = null;

	/**
	 * Assigned in initBasicInfo; setCheckLeaveTime and the room-count popup write to these, so
	 * neither may run before it.
	 */
	TextView checkTimeView, leaveTimeView, hourseNumView;
	private Date checkTime, leaveTime;
	/**
	 * Room count kept as a numeric string; the popup parses it with Integer.valueOf, so a
	 * non-numeric value would throw there.
	 */
	private String hourseNum;
	/** 标记是否可以报价 */
	private boolean isCanQuote = true;

	/** 标记是否是从splash进入的 */
	private boolean isFromSplash = false;

	/**
	 * Static, so every instance shares one formatter; it renders month and day for the check-in
	 * and check-out labels.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	/** 一位小数格式化 */
	private DecimalFormat format = new DecimalFormat("#0.0");
	/** 日期格式化，yyyy-MM-dd */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Created in initHourseList from hotelInfo.house; GetHotelDetailTask later swaps in the rooms
	 * returned by the server.
	 */
	private HourseAdapter hourseAdapter = null;

	private LayoutInflater inflater = null;
	/**
	 * Recreated on every tap of the room count; the item listener dismisses whichever popup was
	 * built last.
	 */
	private PopupWindow numPopupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is inherited from BaseActivity and is set per screen for its use.
		TAG = HotelPageActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_hotel_page);
		// Set early so that code running from here on, such as createBill, can reach this
		// instance.
		singleton = this;

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reads launch arguments first; each key is optional, so absent ones keep the field
		// defaults.
		if (getIntent() != null) {
			if (getIntent().hasExtra("hotel"))
				hotelInfo = (HotelInfo) getIntent().getSerializableExtra(
						"hotel");
			if (getIntent().hasExtra("checkTime"))
				checkTime = (Date) getIntent()
						.getSerializableExtra("checkTime");
			if (getIntent().hasExtra("leaveTime"))
				leaveTime = (Date) getIntent()
						.getSerializableExtra("leaveTime");
			if (getIntent().hasExtra("hourseNum"))
				hourseNum = getIntent().getStringExtra("hourseNum");
			if (getIntent().hasExtra("isCanQuote"))
				isCanQuote = getIntent().getBooleanExtra("isCanQuote", true);
			if (getIntent().hasExtra("isFromSplash"))
				isFromSplash = getIntent().getBooleanExtra("isFromSplash",
						false);
		}
		// Restored values are applied after the intent, so after recreation the saved state
		// overrides the intent. For example, a room count changed in the popup survives a
		// rotation.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("hotel") != null)
				hotelInfo = (HotelInfo) savedInstanceState
						.getSerializable("hotel");
			if (savedInstanceState.containsKey("checkTime"))
				checkTime = (Date) savedInstanceState
						.getSerializable("checkTime");
			if (savedInstanceState.containsKey("leaveTime"))
				leaveTime = (Date) savedInstanceState
						.getSerializable("leaveTime");
			if (savedInstanceState.containsKey("hourseNum"))
				hourseNum = savedInstanceState.getString("hourseNum");
			if (savedInstanceState.containsKey("isCanQuote"))
				isCanQuote = savedInstanceState.getBoolean("isCanQuote");
			if (savedInstanceState.containsKey("isFromSplash"))
				isFromSplash = savedInstanceState.getBoolean("isFromSplash");
		}

		// The order matters: initBasicInfo binds the date and count views that later refreshes
		// use, and initHourseList needs hotelInfo.house.
		initTitleBar();
		initBasicInfo();
		initHourseList();

		final ScrollView scrollView = (ScrollView) this
				.findViewById(R.id.scroll_view);
		// Posted rather than run directly, so the scroll to the top happens after the queued
		// layout, including the list height that initHourseList just set.
		handler.post(new Runnable() {
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the room rows every time the screen comes back to the front; the adapter always
		// exists here because onCreate builds it.
		hourseAdapter.notifyDataSetChanged();
	}

	public String getHourseNum() {
		return hourseNum;
	}

	public HotelInfo getHotelInfo() {
		return hotelInfo;
	}

	public Date getCheckTime() {
		return checkTime;
	}

	public Date getLeaveTime() {
		return leaveTime;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the same keys that onCreate reads back, so a recreated activity restores the same
		// hotel, dates, room count and flags.
		outState.putSerializable("hotel", hotelInfo);
		outState.putSerializable("checkTime", checkTime);
		outState.putSerializable("leaveTime", leaveTime);
		outState.putString("hourseNum", hourseNum);
		outState.putBoolean("isCanQuote", isCanQuote);
		outState.putBoolean("isFromSplash", isFromSplash);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the current dates stay.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORWARD_TO_SELECT_CHECK_LEAVE_TIME:// 到计划住/离界面返回
				// Assumes DateActivity always returns both dates in data on RESULT_OK; they
				// replace the current stay dates.
				checkTime = (Date) data.getSerializableExtra("checkTime");
				leaveTime = (Date) data.getSerializableExtra("leaveTime");
				// Relabels the dates right away, before the room list reload below finishes.
				setCheckLeaveTime();
				// 重新请求服务，刷新数据
				new GetHotelDetailTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initTitleBar() {
		// Both title buttons route to onClick, which calls back() for either one.
		TopMenuBar topMenuBar = (TopMenuBar) this
				.findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("酒店主页");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		// When opened from the splash screen, the back arrow is hidden and the right-hand home
		// icon is shown. Otherwise it is the other way round, so exactly one of the two is
		// visible.
		if (isFromSplash)
			topMenuBar.hideLeftButton();
		else
			topMenuBar.showLeftButton();

		Button titleRightButton = topMenuBar.getRightButton();
		drawable = getResources().getDrawable(
				R.drawable.u6u_bargain_icon_bottom_hotel);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		titleRightButton.setCompoundDrawables(null, null, drawable, null);
		titleRightButton.setOnClickListener(this);

		if (isFromSplash)
			topMenuBar.showRightButton();
		else
			topMenuBar.hideRightButton();
	}

	private void initBasicInfo() {

		TextView addressView = (TextView) this.findViewById(R.id.address);
		// Cuts the address at the first full-width opening bracket, but only if the bracket is not
		// at index 0. For example, "某路1号（近地铁）" shows as "某路1号". If the address is blank, the
		// layout's default text stays.
		if (hotelInfo.address != null && !hotelInfo.address.trim().equals("")) {
			String address = hotelInfo.address.trim();
			if (address.indexOf("（") > 0)
				address = address.substring(0, address.indexOf("（"));
			addressView.setText(address);
		}
		addressView.setOnClickListener(this);

		// 设施
		LinearLayout facilityLayout = (LinearLayout) this
				.findViewById(R.id.facility_layout);
		// Clears earlier icons so a rebuild does not duplicate them; one icon is added per
		// facility item.
		facilityLayout.removeAllViews();
		if (hotelInfo.facility != null && hotelInfo.facility.detail != null) {
			for (int i = 0; i < hotelInfo.facility.detail.length; i++) {
				FacilityInfo.FacilityItem facilityItem = hotelInfo.facility.detail[i];

				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				// Only the first icon gets no left margin; each later one is spaced 5dp from the
				// previous one.
				layoutParams
						.setMargins(i == 0 ? 0 : DisplayUtils.dip2px(context,
								5), 0, 0, 0);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageResource(ImageUtils.getResource(context,
						facilityItem.sign));

				facilityLayout.addView(imageView);
			}
		}

		this.findViewById(R.id.detail_layout).setOnClickListener(this);
		// 支付标记
		ImageView onlinePayView = (ImageView) this
				.findViewById(R.id.online_pay_flag);
		// Both payment badges are always hidden here.
		onlinePayView.setVisibility(View.GONE);
		ImageView hotelPayView = (ImageView) this
				.findViewById(R.id.hotel_pay_flag);
		hotelPayView.setVisibility(View.GONE);

		// 缩略图
		ImageView thumbView = (ImageView) this.findViewById(R.id.thumb);
		thumbView.setOnClickListener(this);
		// The image path is relative and is prefixed with the server host. Without a path, the
		// layout's placeholder remains, but the thumbnail still opens the gallery.
		if (hotelInfo.litpic != null && !hotelInfo.litpic.trim().equals("")) {
			// 加载缩略图
			ImageLoader.getInstance().displayImage(
					BargainApplication.SERVER_HOSTS + hotelInfo.litpic,
					thumbView);
		}
		// Counts outdoor plus indoor photos, treating a missing array as 0. For example, 3 outdoor
		// and 5 indoor give "共8张".
		int outImageSize = 0, insideImageSize = 0;
		if (hotelInfo.imgs.out != null)
			outImageSize = hotelInfo.imgs.out.length;
		if (hotelInfo.imgs.inside != null)
			insideImageSize = hotelInfo.imgs.inside.length;
		TextView imageNumView = (TextView) this.findViewById(R.id.image_num);
		imageNumView.setText("共"
				+ String.valueOf(outImageSize + insideImageSize) + "张");

		// 住店政策
		if (hotelInfo.tip != null && hotelInfo.tip.trim().length() != 0) {
			this.findViewById(R.id.policy_layout).setVisibility(View.VISIBLE);
			TextView tipView = (TextView) this.findViewById(R.id.tip);
			tipView.setText(hotelInfo.tip);
		} else
			this.findViewById(R.id.policy_layout).setVisibility(View.GONE);

		// 会员说明
		if (hotelInfo.vipInfo != null && hotelInfo.vipInfo.trim().length() != 0) {
			this.findViewById(R.id.vip_layout).setVisibility(View.VISIBLE);
			TextView vipView = (TextView) this.findViewById(R.id.vip);
			vipView.setText(hotelInfo.vipInfo);
		} else
			this.findViewById(R.id.vip_layout).setVisibility(View.GONE);

		// 周边热点
		if (hotelInfo.circumInfo != null
				&& hotelInfo.circumInfo.trim().length() != 0) {
			this.findViewById(R.id.circum_layout).setVisibility(View.VISIBLE);
			TextView circumView = (TextView) this.findViewById(R.id.circum);
			circumView.setText(hotelInfo.circumInfo);
		} else
			this.findViewById(R.id.circum_layout).setVisibility(View.GONE);

		// 酒店名称，以及星级
		TextView nameView = (TextView) this.findViewById(R.id.name);
		nameView.setText(hotelInfo.name);
		TextView starView = (TextView) this.findViewById(R.id.star);
		starView.setText(hotelInfo.star);

		// 评分
		int count = Integer.valueOf(hotelInfo.comment.count).intValue();// 评论条数
		if (count != 0) {
			this.findViewById(R.id.scroll_layout_divider).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.scroll_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.scroll_layout).setOnClickListener(this);
			RatingBar scoreBar = (RatingBar) this.findViewById(R.id.score_bar);
			TextView totalScoreView = (TextView) this
					.findViewById(R.id.total_score);
			TextView timeScoreView = (TextView) this
					.findViewById(R.id.time_score);
			TextView heathScoreView = (TextView) this
					.findViewById(R.id.heath_score);
			TextView serviceScoreView = (TextView) this
					.findViewById(R.id.service_score);
			TextView facilityScoreView = (TextView) this
					.findViewById(R.id.facility_score);

			// The comment fields hold sums over all reviews; each is divided by count below to get
			// an average.
			float averageScore = Float.valueOf(hotelInfo.comment.averageScore)
					.floatValue();// 平均分
			float sendTimeScore = Float.valueOf(hotelInfo.comment.sendTimeScore)
					.floatValue();// 设施分
			float heathScore = Float.valueOf(hotelInfo.comment.heathScore)
					.floatValue();// 卫生分
			float serverScore = Float.valueOf(hotelInfo.comment.serverScore)
					.floatValue();// 服务分
			float bargainScore = Float.valueOf(hotelInfo.comment.bargainScore)
					.floatValue();// 位置分

			// Example: a sum of "45" over 10 reviews gives 4.5, shown as "总分4.5" because the
			// format keeps one decimal.
			float totalAverageScore = averageScore / count;// 总分平均值
			float totalSendTimeScore = sendTimeScore / count;// 设施分平均值
			float totalHeathScore = heathScore / count;// 卫生分平均值
			float totalServerScore = serverScore / count;// 服务分平均值
			float totalBargainScore = bargainScore / count;// 位置分平均值

			scoreBar.setRating(totalAverageScore);
			totalScoreView.setText("总分"
					+ format.format(totalAverageScore).toString());
			// Each line is a label followed by the formatted score. The green span starts at
			// length minus the score text's length, so only the number is colored. For example,
			// "位置    4.5" colors the last 3 characters.
			String scoreTextContent = "位置    "
					+ format.format(totalBargainScore);
			SpannableString scoreStyleTextContent = new SpannableString(
					scoreTextContent);
			scoreStyleTextContent.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.green_color)),
					scoreTextContent.length()
							- format.format(totalBargainScore).length(),
					scoreTextContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			timeScoreView.setText(scoreStyleTextContent);

			scoreTextContent = "卫生    " + format.format(totalHeathScore);
			scoreStyleTextContent = new SpannableString(scoreTextContent);
			scoreStyleTextContent.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.green_color)),
					scoreTextContent.length()
							- format.format(totalHeathScore).length(),
					scoreTextContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			heathScoreView.setText(scoreStyleTextContent);

			scoreTextContent = "服务    " + format.format(totalServerScore);
			scoreStyleTextContent = new SpannableString(scoreTextContent);
			scoreStyleTextContent.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.green_color)),
					scoreTextContent.length()
							- format.format(totalServerScore).length(),
					scoreTextContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			serviceScoreView.setText(scoreStyleTextContent);

			scoreTextContent = "设施    " + format.format(totalSendTimeScore);
			scoreStyleTextContent = new SpannableString(scoreTextContent);
			scoreStyleTextContent.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.green_color)),
					scoreTextContent.length()
							- format.format(totalSendTimeScore).length(),
					scoreTextContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			facilityScoreView.setText(scoreStyleTextContent);
		} else {
			this.findViewById(R.id.scroll_layout_divider).setVisibility(
					View.GONE);
			this.findViewById(R.id.scroll_layout).setVisibility(View.GONE);
		}

		// 入离店
		checkTimeView = (TextView) this.findViewById(R.id.check_time);
		leaveTimeView = (TextView) this.findViewById(R.id.leave_time);
		hourseNumView = (TextView) this.findViewById(R.id.hourse_nums);
		this.findViewById(R.id.check_leave_time_layout).setOnClickListener(this);
		setCheckLeaveTime();

		// Shows the count with the rooms unit; tapping it opens the dropdown built in
		// initDrapDownHourseNumList.
		hourseNumView.setText(hourseNum + "间");
		hourseNumView.setOnClickListener(this);
	}

	/** 设置入离店时间 */
	private void setCheckLeaveTime() {
		// 入离店
		String timeText = sdf.format(checkTime) + "入";
		// Colors only the trailing 入 marker green; for the check-out date, only 离 is colored red.
		// Both dates must be non-null, or format throws.
		SpannableString timeStyleText = new SpannableString(timeText);
		timeStyleText.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.green_color)), timeText.length() - "入".length(),
				timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		checkTimeView.setText(timeStyleText);
		timeText = sdf.format(leaveTime) + "离";
		timeStyleText = new SpannableString(timeText);
		timeStyleText.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.red_color)), timeText.length() - "离".length(),
				timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		leaveTimeView.setText(timeStyleText);
	}

	/** 判断是否有此支付方式支持 */
	private boolean isHasThisPayType(String payType) {
		// Linear scan of hotelInfo.payType with exact string equality; it stops at the first
		// match.
		boolean isHasThisPayType = false;
		for (String temp : hotelInfo.payType) {
			if (temp.equals(payType)) {
				isHasThisPayType = true;
				break;
			}
		}
		return isHasThisPayType;
	}

	/** 初始化房间列表 */
	private void initHourseList() {
		final ListView listView = (ListView) this
				.findViewById(R.id.hourse_list_id);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Opens the room detail with the page's current dates, count and quote flag, so a
				// count chosen in the popup is passed along.
				HourseInfo hourseInfo = (HourseInfo) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(context, HourseDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hourseInfo", hourseInfo);
				bundle.putSerializable("checkTime", checkTime);
				bundle.putSerializable("leaveTime", leaveTime);
				bundle.putString("hourseNum", hourseNum);
				bundle.putBoolean("isCanQuote", isCanQuote);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Built from the rooms delivered with hotelInfo; isCanQuote is fixed when the adapter is
		// created.
		hourseAdapter = new HourseAdapter(this, hotelInfo.house, isCanQuote);
		listView.setAdapter(hourseAdapter);

		// The list sits inside a ScrollView, so its height is set from its rows; without this it
		// would not show all rows.
		CommonUtils.setListViewHeightBasedOnChildren(listView);
	}

	/** 显示发起砍价数量不足对话框 */
	public void showNumNotEnoughDialog() {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		// show() comes before setContentView so the dialog's window exists; the custom layout then
		// replaces the default dialog content.
		ad.show();

		Window window = ad.getWindow();
		window.setContentView(R.layout.view_bid_num_not_enough_dialog);

		TextView tipView = (TextView) window.findViewById(R.id.tip);
		// tuanNum is the room-night threshold that the message tells the user to reach.
		tipView.setText("入住达到" + hotelInfo.tuanNum + "间夜才可发起议价");
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Dialog width is 90% of the screen; for example, a 1080 px screen gives 972 px.
		p.width = (int) (DisplayUtils.getScreenWidth(this) * 0.9); // 宽度为屏幕的0.9
		window.setAttributes(p);
		window.findViewById(R.id.close_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Dismisses only while the context is still valid and the dialog is
						// showing.
						if (isValidContext(context)) {
							if (ad.isShowing())
								ad.dismiss();
						}
					}
				});
	}

	/** 确认房间砍价，跳转到砍价页 */
	public void sureGrab(HourseInfo hourseInfo) {
		// Wraps the chosen room in a one-element list; houseType is filled with the room name as
		// well.
		DemandHotelInfo demandHotelInfo = new DemandHotelInfo();
		demandHotelInfo.hotelId = hotelInfo.hotelId;
		demandHotelInfo.hotelName = hotelInfo.name;
		demandHotelInfo.tuanNum = hotelInfo.tuanNum;
		demandHotelInfo.houseId = hourseInfo.houseId;
		demandHotelInfo.houseName = hourseInfo.name;
		demandHotelInfo.housePrice = hourseInfo.price;
		demandHotelInfo.houseVipPrice = hourseInfo.vipPrice;
		demandHotelInfo.breakfast = hourseInfo.breakfast;
		demandHotelInfo.houseType = hourseInfo.name;
		List<DemandHotelInfo> demandHotelInfoList = new ArrayList<DemandHotelInfo>();
		demandHotelInfoList.add(demandHotelInfo);

		Intent intent = new Intent(context, BidActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSpecifyHotel", true);// 是指定砍价还是非指定砍价
		bundle.putSerializable("demandHotelInfoList",
				(Serializable) demandHotelInfoList);// 将要砍的酒店的酒店ID和房间ID集合
		bundle.putSerializable("checkTime", checkTime);// 入住时间
		bundle.putSerializable("leaveTime", leaveTime);// 离店时间
		bundle.putString("hourseNum", hourseNum);// 入住间数
		// The lowest target price is the member price times the configured factor. For example,
		// "200" times "0.8" gives 160.0. Either string failing to parse throws
		// NumberFormatException.
		float lowestPrice = Float.valueOf(hourseInfo.vipPrice)
				* Float.valueOf(BargainApplication
						.getInstance().configInfo.sendPriceDiss);
		bundle.putFloat("lowestPrice", lowestPrice);// 最低砍至价格
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void back() {
		// From the splash screen there is no earlier screen to return to, so it opens
		// MainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes
		// screens above it, and the flag extra tells it which page to show.
		if (isFromSplash) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_INDEX_ACTION");
			startActivity(intent);
			this.finish();
		} else
			this.finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted one are dropped, so a double tap cannot open a
		// screen twice.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			Bundle bundle = new Bundle();
			Intent intent = null;
			switch (v.getId()) {
			case R.id.title_btn_left:
				this.back();
				break;
			case R.id.address:
				intent = new Intent(context, LocationActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("hotel", hotelInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.title_btn_right:// 右侧图标，回到主页面
				this.back();
				break;
			case R.id.check_leave_time_layout:// 入离店时间
				intent = new Intent(context, DateActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("checkTime", checkTime);
				bundle.putSerializable("leaveTime", leaveTime);
				intent.putExtras(bundle);
				// Started for a result, so the chosen dates come back through onActivityResult.
				startActivityForResult(intent,
						FORWARD_TO_SELECT_CHECK_LEAVE_TIME);
				break;
			case R.id.thumb:
				intent = new Intent(context, HotelImageActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("imageInfo", hotelInfo.imgs);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.detail_layout:
				intent = new Intent(context, HotelDetailActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("hotel", hotelInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.scroll_layout:
				intent = new Intent(context, CommentListActivity.class);
				bundle = new Bundle();
				bundle.putString("hotelId", hotelInfo.hotelId);
				bundle.putSerializable("commentInfo", hotelInfo.comment);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.hourse_nums:
				// Builds a fresh popup on every tap.
				initDrapDownHourseNumList();
				break;

			}
		}
	}

	/** 初始化下拉的房间数量列表 */
	private void initDrapDownHourseNumList() {
		// Inflated with no parent, because the view becomes the popup's content.
		View view = inflater.inflate(R.layout.view_drop_down_hourse_num, null);
		ListView numListView = (ListView) view.findViewById(R.id.num_list_view);
		numListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are 0-based, so position 2 means "3". Choosing the current count
				// changes nothing; a new count only updates the label and is not sent to the
				// server.
				if (Integer.valueOf(hourseNum).intValue() != (position + 1)) {
					hourseNum = String.valueOf(position + 1);
					hourseNumView.setText(hourseNum + "间");
				}
				// Skips the dismiss if the activity is already finishing.
				if (!HotelPageActivity.this.isFinishing()
						&& numPopupWindow.isShowing())
					numPopupWindow.dismiss();
			}
		});
		// The choices run from 1 to 20 rooms; the item at position i stands for i+1 rooms.
		String[] items = { "1间", "2间", "3间", "4间", "5间", "6间", "7间", "8间",
				"9间", "10间", "11间", "12间", "13间", "14间", "15间", "16间", "17间",
				"18间", "19间", "20间" };
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				R.layout.item_hourse_num, items);
		numListView.setAdapter(arrayAdapter);

		// The popup is 20dp wider than the count label and 200dp tall, and it drops 10.5dp below
		// the divider view.
		numPopupWindow = new PopupWindow(view, hourseNumView.getWidth()
				+ DisplayUtils.dip2px(context, 20),
				DisplayUtils.dip2px(context, 200));
		numPopupWindow.setFocusable(true);
		// With a background drawable set, the focusable popup can be closed by touching outside
		// it.
		numPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		numPopupWindow.showAsDropDown(findViewById(R.id.hourse_nums_divider),
				0, DisplayUtils.dip2px(context, 10.5f));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		switch (keyCode) {
		// Back is consumed and sent to back(), so launches from the splash screen return to
		// MainActivity instead of just closing.
		case KeyEvent.KEYCODE_BACK:
			this.back();
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}

		return retValue;
	}

	/**
	 * The callback handles no messages; this handler is only used to post the initial scroll.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	/** 创建订单 */
	public void createBill(final HourseInfo hourseInfo) {
		// On no network, only a tip is shown and no dialog or thread is started.
		if (CommonUtils.isNetworkAvailable(singleton)) {
			final CustomProgressDialog dialog = CustomProgressDialog.show(
					context, "请稍候...", true, null);

			// Network calls run off the UI thread; every outcome dismisses the dialog on the UI
			// thread, either here or in sureBill.
			new Thread(new Runnable() {
				public void run() {
					// Sends the room's member price, a fixed "1" argument, and the dates as
					// yyyy-MM-dd strings.
					final CreateBillResult result = BillHttpTool
							.getSingleton().createBill(
									context,
									hotelInfo.hotelId,
									hotelInfo.name,
									hourseInfo.houseId,
									hourseInfo.name,
									hourseNum,
									hourseInfo.vipPrice,
									"1",
									dateFormat.format(checkTime),
									dateFormat.format(leaveTime));
					// Success means a non-null result with status 1. sureBill then runs on this
					// same worker thread and takes over dismissing the dialog.
					if (result != null && result.status == 1)
						sureBill(result.data.billId, dialog);
					else
						runOnUiThread(new Runnable() {
							public void run() {
								if (isValidContext(context)) {
									if (dialog.isShowing())
										dialog.dismiss();
								}
								// A null result gets a generic network message; otherwise the
								// server's own message is shown.
								if (result == null)
									showTipMsg("创建订单失败，请检查网络或稍后重试");
								else
									showTipMsg(result.msg);
							}
						});
				}
			}).start();
		} else
			showTipMsg(getString(R.string.no_network_tip));
	}

	/** 确认订单 */
	private void sureBill(String billId, final CustomProgressDialog dialog) {
		// Runs on the caller's worker thread. It fetches the new bill's details, then the hotel's
		// pay types, and only after that moves to the UI thread.
		final GetBillDetailResult result = BillHttpTool.getSingleton()
				.getBillDetail(context, billId);
		if (result != null && result.status == 1) { // 获取支付类型
			final GetPayTypeResult payTypeResult = HotelHttpTool
					.getSingleton()
					.getHotelPayType(context, hotelInfo.hotelId);
			runOnUiThread(new Runnable() {
				public void run() {
					if (isValidContext(context)) {
						if (dialog.isShowing())
							dialog.dismiss();
					}
					// SureBillActivity opens only when both calls succeed. A failed pay-type
					// lookup leaves the bill created, and only a tip is shown.
					if (payTypeResult != null && payTypeResult.status == 1) {
						Intent intent = new Intent(context,
								SureBillActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("billDetailInfo", result.data);
						bundle.putSerializable("payType",
								payTypeResult.data);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (payTypeResult == null)
						showTipMsg("获取支付信息失败，请检查网络或稍后重试");
					else
						showTipMsg(payTypeResult.msg);
				}
			});
		} else
			runOnUiThread(new Runnable() {
				public void run() {
					if (isValidContext(context)) {
						if (dialog.isShowing())
							dialog.dismiss();
					}
					if (result == null)
						showTipMsg("获取订单详情失败，请检查网络或稍后重试");
					else
						showTipMsg(result.msg);
				}
			});
	}

	/** 获取酒店详情 */
	@SuppressLint("SimpleDateFormat")
	class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult> {

		/**
		 * Set in doInBackground and read in onPostExecute to tell "no network" apart from "request
		 * failed".
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		/**
		 * Per-task formatter; it formats checkTime and leaveTime as yyyy-MM-dd for the request.
		 */
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		protected void onCancelled() {
			// Also called directly from onPostExecute to close the progress dialog; the dialog is
			// nulled so a second call does nothing.
			if (dialog != null) {
				if (isValidContext(context)) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}
		}

		protected void onPreExecute() {
			// The dialog is shown only while the context is valid; otherwise it stays null and
			// onCancelled skips it.
			if (isValidContext(context))
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
		}

		@Override
		protected GetHotelDetailResult doInBackground(Void... arg0) {
			GetHotelDetailResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) { // 获取酒店详情
				result = HotelHttpTool.getSingleton().getHotelDetail(
						hotelInfo.hotelId, timeFormat.format(checkTime),
						timeFormat.format(leaveTime));
			}
			return result;
		}

		@Override
		protected void onPostExecute(final GetHotelDetailResult result) {
			// Closes the progress dialog first; each branch then shows a tip or applies the new
			// rooms.
			onCancelled();
			if (!isNetworkAvailable)
				showTipMsg(getString(R.string.no_network_tip));
			else if (result == null)
				showTipMsg(getString(R.string.request_return_exception_tip));
			else if (result.status != 1)
				showTipMsg(result.msg);
			else {
				// Only the room list is refreshed; hotelInfo and the other sections keep their
				// earlier data.
				hourseAdapter.setList(result.data.house);
				hourseAdapter.notifyDataSetChanged();
				// The list sits in a ScrollView, so its height is set again for the new rooms.
				CommonUtils.setListViewHeightBasedOnChildren((ListView) findViewById(R.id.hourse_list_id));
			}
		}
	}

}
