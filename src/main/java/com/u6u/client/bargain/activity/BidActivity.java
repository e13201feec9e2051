/*
 * Collects a hotel-room bid made of stay dates, a room count and a per-night price, shows the
 * running total, and posts the bid to the server. onCreate fills the fields from the launching
 * intent and then from saved state, and onSaveInstanceState writes the same six keys back. The
 * price field and the room buttons call updateTotalMoney, which also enables or disables the
 * submit button. New dates come back through onActivityResult, and for a specific hotel they
 * trigger a background fetch that refreshes the VIP price and lowestPrice. Submitting checks
 * login, the room-night minimum and lowestPrice, in that order, before SendDemandTask sends the
 * request and returns to MainActivity on success.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.DemandHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetHoursePriceResult;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.http.response.SendDemandResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.utils.LogUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.NumberEditText;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 出价页面
 */
@SuppressLint("SimpleDateFormat")
public class BidActivity extends BaseActivity{
	
	/**
	 * Request code for DateActivity; onActivityResult only acts on results that carry this code.
	 */
	private static final int FORWARD_TO_SELECT_CHECK_LEAVE_TIME = 1;
	
	/**
	 * Dash-separated year-month-day form used for the dates passed to getHoursePrice and
	 * sendDemand.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Display form for the date line, month and day with Chinese markers.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	
	private TextView checkLeaveTimeVIew;
	
	private TextView hourseNumView; 
	
	private TextView totalMoneyView; 
	
	private Button decNumButton;
	
	private Button sureBiddenButton;
	
	/**
	 * Must be non-null by the time initContent runs, since the dates are formatted and subtracted
	 * there without a check.
	 */
	private Date checkTime;
	
	private Date leaveTime;
	
	/**
	 * Room count kept as text; it must parse as an integer, and updateTotalMoney resyncs it from
	 * hourseNumView.
	 */
	private String hourseNum;
	
	private RadioGroup ticketTypeView = null;
	
	private RadioGroup breakTypeView = null;
	
	private RadioGroup hourseTypeView = null;
	
	private RadioGroup reservationTypeView = null;
	
	/**
	 * Per-room, per-night bid from the price field; it stays 0 until typed, which keeps the submit
	 * button disabled.
	 */
	private int singlePrice = 0;
	
	private TextView referencePriceView;
	
	private NumberEditText singlePriceView;
	
	/**
	 * When true, the reference price is shown, and breakfast and room type come from the first
	 * hotel entry instead of the radio groups.
	 */
	private boolean isSpecifyHotel = false;
	
	/**
	 * The first entry supplies the reference price, hotel and house ids, tuanNum, and for a
	 * specific hotel the breakfast and house type; the submit path reads it in every mode.
	 */
	private List<DemandHotelInfo> demandHotelInfoList = null;

	private long lastClickTime = 0;
	
	/**
	 * Minimum per-night bid; a lower singlePrice opens the too-low dialog, and 0 sets no minimum.
	 */
	private float lowestPrice = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = BidActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_bid);
		
		// Intent extras are read first, so any key also found in savedInstanceState is overwritten
		// below by the value from before recreation.
		if(getIntent() != null) {
			if(getIntent().hasExtra("checkTime")) {
				checkTime = (Date) getIntent().getSerializableExtra("checkTime");
			}
			
			if(getIntent().hasExtra("leaveTime")) {
				leaveTime = (Date) getIntent().getSerializableExtra("leaveTime");
			}
			
			if(getIntent().hasExtra("hourseNum")) {
				hourseNum = getIntent().getStringExtra("hourseNum");
			}
			
			if(getIntent().hasExtra("isSpecifyHotel")) {
				isSpecifyHotel = getIntent().getBooleanExtra("isSpecifyHotel", false);
			}
			
			if(getIntent().hasExtra("demandHotelInfoList")) {
				demandHotelInfoList = (List<DemandHotelInfo>) getIntent().getSerializableExtra("demandHotelInfoList");
			}
			
			if(getIntent().hasExtra("lowestPrice")) {
				lowestPrice = getIntent().getFloatExtra("lowestPrice", 0);
			}
		}
		
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("checkTime")) {
				checkTime = (Date) savedInstanceState.getSerializable("checkTime");
			}
			
			if(savedInstanceState.containsKey("leaveTime")) {
				leaveTime = (Date) savedInstanceState.getSerializable("leaveTime");
			}
			
			if(savedInstanceState.containsKey("hourseNum")) {
				hourseNum = savedInstanceState.getString("hourseNum");
			}

			if(savedInstanceState.containsKey("isSpecifyHotel")) {
				isSpecifyHotel = savedInstanceState.getBoolean("isSpecifyHotel");
			}
			
			if(savedInstanceState.containsKey("demandHotelInfoList")) {
				demandHotelInfoList = (List<DemandHotelInfo>) savedInstanceState.getSerializable("demandHotelInfoList");
			}
			
			if(savedInstanceState.containsKey("lowestPrice")) {
				lowestPrice = savedInstanceState.getFloat("lowestPrice");
			}
		}
		
		// Runs only after the fields are filled, because initContent formats the dates and parses
		// hourseNum at once.
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void onResume() {
		// The reservation option shows only when login data exists and its auth status is "2"; the
		// check repeats on each resume, so it picks up a login made in ValidActivity.
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		if(loginData != null && loginData.auth.status.equals("2")) {
			findViewById(R.id.reservation_layout_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.reservation_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.reservation_layout_divider).setVisibility(View.GONE);
			findViewById(R.id.reservation_layout).setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same keys that onCreate reads back; a null list is stored as null.
		outState.putSerializable("checkTime", checkTime);
		outState.putSerializable("leaveTime", leaveTime);
		outState.putString("hourseNum", hourseNum);
		outState.putBoolean("isSpecifyHotel", isSpecifyHotel);
		outState.putSerializable("demandHotelInfoList", (Serializable) demandHotelInfoList);
		outState.putFloat("lowestPrice", lowestPrice);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled date pick leaves both dates as they were.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORWARD_TO_SELECT_CHECK_LEAVE_TIME:
				checkTime = (Date) data.getSerializableExtra("checkTime");
				leaveTime = (Date) data.getSerializableExtra("leaveTime");
				// Example: dates three days apart show the two dates followed by "3晚".
				checkLeaveTimeVIew.setText(sdf.format(checkTime)
					   + "-" + sdf.format(leaveTime) + " "
					   + Math.round((leaveTime.getTime() - checkTime.getTime()) / (1000 * 60 * 60 * 24.0)) + "晚");
				// The total depends on the night count, and for a specific hotel the price lookup
				// uses the check-in date, so both are refreshed.
				updateTotalMoney();
				if(isSpecifyHotel) {
					updateVipPrice();
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("出价");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable= getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		
		// The back button is routed through onClick, which calls back() and is subject to its 500
		// ms debounce.
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}
	
	/**
	 * 初始化内容
	 */
	private void initContent() {
		sureBiddenButton = (Button) findViewById(R.id.sure_bidden_btn);
		sureBiddenButton.setOnClickListener(this);
		
		findViewById(R.id.check_leave_layout).setOnClickListener(this);
		checkLeaveTimeVIew = (TextView) findViewById(R.id.check_leave_time);
		checkLeaveTimeVIew.setText(sdf.format(checkTime)
								   + "-" + sdf.format(leaveTime) + " "
								   + Math.round((leaveTime.getTime() - checkTime.getTime()) / (1000 * 60 * 60 * 24.0)) + "晚");
		
		hourseNumView = (TextView) findViewById(R.id.hourse_num);
		hourseNumView.setText(hourseNum);
		
		decNumButton = (Button) findViewById(R.id.dec_num);
		// Minus is enabled only for 2 or more rooms; Integer.valueOf throws if hourseNum is null
		// or not numeric.
		decNumButton.setEnabled(Integer.valueOf(hourseNum) > 1);
		decNumButton.setOnClickListener(numOnClickListener);
		findViewById(R.id.inc_num).setOnClickListener(numOnClickListener);
		
		if(isSpecifyHotel) {
			findViewById(R.id.reference_price_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.reference_price_layout).setVisibility(View.VISIBLE);
			referencePriceView = (TextView) findViewById(R.id.reference_price);
			// Needs a non-empty list whenever isSpecifyHotel is true.
			referencePriceView.setText("￥" + demandHotelInfoList.get(0).houseVipPrice);
		} else {
			findViewById(R.id.reference_price_divider).setVisibility(View.GONE);
			findViewById(R.id.reference_price_layout).setVisibility(View.GONE);
		}
		
		singlePriceView = (NumberEditText) findViewById(R.id.price);
		ViewTreeObserver vto = singlePriceView.getViewTreeObserver(); 
		// 价格输入框高度按宽度的四分之一设置
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() { 
				LogUtils.debug(TAG, "singlePriceView.getWidth()====================>" + singlePriceView.getWidth());
				int width = singlePriceView.getWidth(); 
				// Width is 0 before the first layout pass, so the listener stays registered until
				// a positive width appears; for example, 800 px gives a height of 200. It then
				// removes itself so the resize happens once.
				if(width > 0) {
					int height = width / 4;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singlePriceView.getLayoutParams();
					params.height = height;
					singlePriceView.setLayoutParams( params);
					singlePriceView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				}
			} 
		});
		singlePriceView.setOnNumberChangeListener(new NumberEditText.OnNumberChangeListener() {
			@Override
			public void onChange(int num) {
				singlePrice = num;
				updateTotalMoney();
			}
		});
		
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		// The first call shows ￥0 and disables submit, since singlePrice starts at 0.
		updateTotalMoney();
		
		ticketTypeView = (RadioGroup) findViewById(R.id.ticket_type);
		
		// These layouts are hidden for a specific hotel, and doInBackground then ignores their
		// radio groups.
		findViewById(R.id.break_layout_divider).setVisibility(isSpecifyHotel ? View.GONE : View.VISIBLE);
		findViewById(R.id.break_layout).setVisibility(isSpecifyHotel ? View.GONE : View.VISIBLE);
		breakTypeView = (RadioGroup) findViewById(R.id.breakfast_type);
		
		findViewById(R.id.hourse_layout_divider).setVisibility(isSpecifyHotel ? View.GONE : View.VISIBLE);
		findViewById(R.id.hourse_layout).setVisibility(isSpecifyHotel ? View.GONE : View.VISIBLE);
		hourseTypeView = (RadioGroup) findViewById(R.id.hourse_type);
		
		// The reservation value is taken from this group's checked button whether or not onResume
		// shows its layout.
		reservationTypeView = (RadioGroup) findViewById(R.id.reservation_type);
	}

	
	/**
	 * Fetches the price of the first entry's house for the check-in date on a new thread, then
	 * switches to the UI thread to dismiss the dialog and apply the result. On success it stores
	 * vipPrice in the entry, shows it, and sets lowestPrice to vipPrice times sendPriceDiss; for
	 * example, 200 and 0.8 give 160. Without a network it only shows a tip, and lowestPrice keeps
	 * its old value.
	 */
	private void updateVipPrice() {
		if(CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final GetHoursePriceResult result = HotelHttpTool.getSingleton().getHoursePrice(context,
							demandHotelInfoList.get(0).hotelId, demandHotelInfoList.get(0).houseId, format.format(checkTime));
					 
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed only while the context is valid and the
							// dialog is still showing.
							if(isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							if(result != null && result.status == 1) {
								demandHotelInfoList.get(0).houseVipPrice = result.data.vipPrice;
								referencePriceView.setText("￥" + result.data.vipPrice);
								lowestPrice = Float.valueOf(result.data.vipPrice) * Float.valueOf(BargainApplication.getInstance().configInfo.sendPriceDiss);
							} else {
								showTipMsg("获取会员价失败");
							}
						}
					});
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	/**
	 * 更新金额
	 */
	private void updateTotalMoney() {
		// Nights are whole days, rounded so that a daylight-saving day of 23 or 25 hours counts as
		// one, e.g. dates two days apart give 2.
		long interval = Math.round((leaveTime.getTime() - checkTime.getTime()) / (1000 * 60 * 60 * 24.0));
		// Reading the count back from the view keeps hourseNum in step with the +/- buttons;
		// SendDemandTask later sends this field.
		hourseNum = hourseNumView.getText().toString();
		// Example: a price of 150, 2 nights and 3 rooms give 900; the long night count makes the
		// product long.
		long total = singlePrice * interval * Integer.valueOf(hourseNum);
		String price = "￥" + String.valueOf(total);
		SpannableString span = new SpannableString(price);   
		// Both spans start at index 1, so "￥" keeps its default style and only the digits become
		// 20sp red.
		span.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 20)), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_color)), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		totalMoneyView.setText(span);
		sureBiddenButton.setEnabled(singlePrice > 0);
	}
	
	private void showPriceTooLowDialog() {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		// show() comes before setContentView so the dialog's window exists when its content is
		// replaced with the custom layout, which is sized to 90% of the screen width.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.view_bid_too_low_alert_dialog);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (DisplayUtils.getScreenWidth(this) * 0.9);
		window.setAttributes(params);
		window.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isValidContext(context) && ad.isShowing()) {
					ad.dismiss();
				}
			}
		});
	}
	
	/**
	 * num is the required room-night count, inserted into the tip text.
	 */
	private void showNumNotEnoughDialog(int num) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.view_bid_num_not_enough_dialog);
		((TextView)window.findViewById(R.id.tip)).setText("入住达到" + num + "间夜才可发起议价");
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (DisplayUtils.getScreenWidth(this) * 0.9);
		window.setAttributes(params);
		window.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isValidContext(context) && ad.isShowing()) {
					ad.dismiss();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted one are ignored for every id handled here.
		if(System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.check_leave_layout:
				Intent intent = new Intent(context, DateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("checkTime", checkTime);
				bundle.putSerializable("leaveTime", leaveTime);
				intent.putExtras(bundle);
				// The current dates are passed so DateActivity starts from them; the chosen pair
				// returns through onActivityResult.
				startActivityForResult(intent, FORWARD_TO_SELECT_CHECK_LEAVE_TIME);
				break;
			case R.id.sure_bidden_btn:
				if(BaseHttpTool.getSingleton().getLoginInfo(context) != null) {
					// The night count is computed the same way as in updateTotalMoney.
					long interval = Math.round((leaveTime.getTime() - checkTime.getTime()) / (1000 * 60 * 60 * 24.0));
					
					// Example: 2 nights × 1 room = 2, below a tuanNum of 3, opens the dialog with
					// 3. Only when that check passes is the price compared with lowestPrice.
					if(interval * Integer.valueOf(hourseNumView.getText().toString()) < Integer.valueOf(demandHotelInfoList.get(0).tuanNum)) {
						showNumNotEnoughDialog(Integer.valueOf(demandHotelInfoList.get(0).tuanNum));
					} else 	if(singlePrice < lowestPrice) {
						showPriceTooLowDialog();
					} else {
						// Runs on the shared thread pool rather than the default serial executor.
						new SendDemandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}
				} else {
					// A user without login data is sent to ValidActivity and no bid is sent.
					startActivity(new Intent(context, ValidActivity.class));
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Plus has no upper bound; minus stops at 1, so pressing it at 1 keeps 1 and leaves the button
	 * disabled.
	 */
	private View.OnClickListener numOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int num = Integer.valueOf(hourseNumView.getText().toString());
			if(view.getId() == R.id.inc_num) {
				num += 1;
				decNumButton.setEnabled(true);
			} else {
				if(num > 1) {
					num -= 1;
				}
				decNumButton.setEnabled(num > 1);
			}
			hourseNumView.setText(String.valueOf(num));
			updateTotalMoney();
		}
	};
	
	/**
	 * Shows a progress dialog, builds and sends the demand in doInBackground, then routes on the
	 * result status in onPostExecute.
	 */
	final class SendDemandTask extends AsyncTask<Void, Void, SendDemandResult> {
		private CustomProgressDialog dialog = null;

		/**
		 * Set in doInBackground; onPostExecute shows the no-network tip unless this is true and a
		 * result came back.
		 */
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			if(isValidContext(context)) {
				// The dialog may stay null if the context is invalid, which is why onCancelled
				// null-checks it.
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}
		
		@Override
		protected void onCancelled() {
			if(dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				// Clearing the reference makes a second call a no-op.
				dialog = null;
			}
		}

		@Override
		protected SendDemandResult doInBackground(Void... params) {
			SendDemandResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable) {
				String breakfast = null;
				String houseType = null;
				// "0" only when no_ticket is checked; any other state, including nothing checked,
				// sends "1".
				String ticket = ticketTypeView.getCheckedRadioButtonId() == R.id.no_ticket ? "0" : "1";
				if(!isSpecifyHotel) {
					// An unchecked group or an unlisted id leaves breakfast null, and the same
					// holds for houseType below.
					switch (breakTypeView.getCheckedRadioButtonId()) {
					case R.id.none_break:
						breakfast = "不限";
						break;
					case R.id.contain_break:
						breakfast = "含早";
						break;
					case R.id.not_contain_break:
						breakfast = "不含早";
						break;
					default:
						break;
					}
					switch (hourseTypeView.getCheckedRadioButtonId()) {
					case R.id.none_request:
						houseType = "不限";
						break;
					case R.id.single_hourse:
						houseType = "单人间";
						break;
					case R.id.double_hourse:
						houseType = "双人间";
						break;
					case R.id.suite_hourse:
						houseType = "套房";
						break;
					default:
						break;
					}
				} else {
					breakfast = demandHotelInfoList.get(0).breakfast;
					houseType = demandHotelInfoList.get(0).houseType;
				}
				
				long interval = Math.round((leaveTime.getTime() - checkTime.getTime()) / (1000 * 60 * 60 * 24.0));
				// Uses hourseNum as last synced by updateTotalMoney, matching the total shown on
				// screen.
				long total = singlePrice * interval * Integer.valueOf(hourseNum);
				// Sends 1 only when permission_reservation is checked, otherwise 0.
				int reservation = reservationTypeView.getCheckedRadioButtonId() == R.id.permission_reservation ? 1 : 0;
				result = DemandHttpTool.getSingleton().sendDemand(context, demandHotelInfoList,
						format.format(checkTime), format.format(leaveTime), hourseNum, String.valueOf(singlePrice), String.valueOf(total), breakfast, houseType, ticket, String.valueOf(reservation));
			}
			return result;
		}

		@Override
		protected void onPostExecute(SendDemandResult result) {
			// onCancelled is reused here to dismiss the progress dialog.
			onCancelled();
			if(isNetworkAvailable && result != null) {
				if(result.status != 1) {
					showTipMsg(result.msg);
				}else if(result.status == 1){
					// On status 1, CLEAR_TOP with SINGLE_TOP brings the existing MainActivity
					// forward and finishes the activities above it, passing the flag extra.
					Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_QUOTE_ACTION");
					startActivity(intent);
				} else {
					showTipMsg(result.msg);
				}
			} else {
				// Both a missing network and a null server result end here with the same tip.
				showTipMsg(getString(R.string.no_network_tip));
			}
		}
	}
}
