/*
 * Shows the details of one bill and lets the user act on it. The bill arrives as a BillDetailInfo,
 * either from the launching intent or from saved state. initContent copies its fields into the
 * layout and decides which rows and buttons to show from its status and comment flags. onClick
 * turns taps into a call, a chat, a map view, a comment screen, or one of two background tasks.
 * Those tasks run on the thread pool executor, show a progress dialog while they work, and then
 * finish this screen or open the hotel page.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.BillDetailInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.utils.LogUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for a single bill; billDetailInfo is the one source every view, click and task reads
 * from.
 */
@SuppressLint("SimpleDateFormat")
public class BillDetailActivity extends BaseActivity {
	/**
	 * Parses the yyyy-MM-dd stay dates; sdf below reformats them as month and day for display.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the live screen or null.
	 */
	public static BillDetailActivity instance = null;
	/**
	 * Time of the last accepted click, used by onClick to drop taps closer than 500 ms apart.
	 */
	private long lastClickTime = 0;
	private BillDetailInfo billDetailInfo = null;
	
	// 控件
	LinearLayout payTypeLayout = null;
	LinearLayout salerLayout = null;
	TextView billCoderView;
	TextView payTypeView;
	TextView moneyView;
	TextView ticketView;
	TextView createTimeView;
	TextView salerView;
	TextView nameView;
	TextView hourseView;
	TextView checkLeaveView;
	TextView numView;
	TextView limitTimeView;
	TextView addressView;
	TextView contactNameView;
	TextView contactPhoneView;
	ListView phoneListView;
	TextView checkInPersonView;
	ListView checkInPersonListView;
	
	/**
	 * Used here only to post the scroll-to-top runnable from onCreate.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = BillActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_bill_detail);
		
		instance = this;
		
		// Saved state is read after the intent extra, so a restored bill replaces the one from the
		// intent when both are present.
		if (getIntent().hasExtra("billDetailInfo")) {
			billDetailInfo = (BillDetailInfo) getIntent().getSerializableExtra("billDetailInfo");
		} 
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("billDetailInfo") != null) {
				billDetailInfo = (BillDetailInfo) savedInstanceState.getSerializable("billDetailInfo");
			}
		}
		
		initTitleBar();
		initContent();
		
		// Posting defers the scroll until the current message finishes, after onCreate has filled
		// the views, so the screen opens at the top.
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        handler.post(new Runnable() {
            @Override
            public void run() {
            	scrollView.smoothScrollTo(0, 0);
            }
        });
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference stops it from holding a destroyed activity.
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written here so onCreate can restore the same bill after the activity is recreated.
		outState.putSerializable("billDetailInfo", billDetailInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("订单详情");
		Button leftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(leftDrawable, null, null, null);
		// The left button's id is handled in onClick as title_btn_left, which goes back.
		leftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * Expects billDetailInfo and its status, isTicket, isComment, createTime and contact fields to
	 * be non-null, since they are dereferenced without checks.
	 */
	private void initContent() {
		billCoderView = (TextView) findViewById(R.id.bill_coder);
		billCoderView.setText(billDetailInfo.billCoder);
		
		payTypeLayout = (LinearLayout) findViewById(R.id.pay_type_layout);
		payTypeView = (TextView) findViewById(R.id.pay_type);
		// Status "2" shows the pay type row; any other status hides it. The saler row below uses
		// the same test.
		if (billDetailInfo.status.equals("2")) {
			payTypeLayout.setVisibility(View.VISIBLE);
			payTypeView.setText(CommonUtils.getPayTypeName(billDetailInfo.payType));
		} else {
			payTypeLayout.setVisibility(View.GONE);
		}
		
		moneyView = (TextView) findViewById(R.id.money);
		moneyView.setText(billDetailInfo.money + "元");
		
		ticketView = (TextView) findViewById(R.id.ticket);
		// Only "1" shows yes; every other value, including an empty string, shows no.
		ticketView.setText(billDetailInfo.isTicket.equals("1") ? "是" : "否");
		
		createTimeView = (TextView) findViewById(R.id.create_time);
		// Cuts at the last colon, dropping the seconds, so "10:30:45" becomes "10:30"; a value
		// with no colon makes substring(0, -1) throw.
		createTimeView.setText(billDetailInfo.createTime.substring(0, billDetailInfo.createTime.lastIndexOf(":")));
		
		salerLayout = (LinearLayout) findViewById(R.id.saler_layout);
		salerView = (TextView) findViewById(R.id.saler);
		if (billDetailInfo.status.equals("2")) {
			salerLayout.setVisibility(View.VISIBLE);
			salerView.setText(billDetailInfo.saler);
		} else {
			salerLayout.setVisibility(View.GONE);
		}
		
		findViewById(R.id.phone_btn).setOnClickListener(this);
		findViewById(R.id.chat_btn).setOnClickListener(this);
		
		nameView = (TextView) findViewById(R.id.name);
		nameView.setText(billDetailInfo.hotelName);
		nameView.setOnClickListener(this);
		
		hourseView = (TextView) findViewById(R.id.hourse_info);
		hourseView.setText(billDetailInfo.houseName + "  " + billDetailInfo.houseBreakfast);
		
		checkLeaveView = (TextView) findViewById(R.id.check_leave_time);
		try {
			Date checkTime = format.parse(billDetailInfo.startDay);
			Date leaveTime = format.parse(billDetailInfo.endDay);
			// Nights are the millisecond gap divided by 86400000, rounded, so a day of 23 or 25
			// hours at a daylight-saving switch still counts as one. Days two apart give
			// 172800000 / 86400000 = 2. On a parse failure the row is left empty and the error is
			// only logged.
			checkLeaveView.setText(sdf.format(checkTime) + "-" + sdf.format(leaveTime) + "  " + Math.round((leaveTime.getTime() - checkTime.getTime()) / (1000 * 60 * 60 * 24.0)) + "晚");
		} catch (Exception e) {
			LogUtils.error(TAG, "入离时间解析出错", e);
		}
		
		numView = (TextView) findViewById(R.id.hourse_num);
		numView.setText(billDetailInfo.nums);
		
		limitTimeView = (TextView) findViewById(R.id.limit_time);
		limitTimeView.setText(billDetailInfo.limitTime + "(在线支付不受该限制)");
		
		addressView = (TextView) findViewById(R.id.address);
		addressView.setOnClickListener(this);
		// A null or blank address leaves the view's layout text in place.
		if (billDetailInfo.address != null && !billDetailInfo.address.trim().equals("")) {
			String address = billDetailInfo.address.trim();
			// Keeps only the text before the first full-width bracket, so "A（B）" shows "A"; a
			// bracket at index 0 is left alone so the text does not become empty.
			if (address.indexOf("（") > 0) {
				address = address.substring(0, address.indexOf("（"));
			}
			addressView.setText(address);
		}
		
		contactNameView = (TextView) findViewById(R.id.contact_name);
		contactNameView.setText(billDetailInfo.contact.name);
		
		contactPhoneView = (TextView) findViewById(R.id.contact_phone);
		contactPhoneView.setText(billDetailInfo.contact.contactTel);
		
		checkInPersonView = (TextView) findViewById(R.id.check_in_person);
		// Only the first check-in person is shown; a null or empty array shows an empty string.
		checkInPersonView.setText((billDetailInfo.use == null || billDetailInfo.use.length == 0) ? "" : billDetailInfo.use[0]);
		
		Button commentView = (Button) findViewById(R.id.comment);
		// Alpha 200 out of 255 makes the button background slightly see-through.
		commentView.getBackground().setAlpha(200);
		commentView.setOnClickListener(this);
		// The comment button appears only for status "2" bills that have not been commented on
		// (isComment "0").
		commentView.setVisibility((billDetailInfo.status.equals("2") && billDetailInfo.isComment.equals("0")) ? View.VISIBLE : View.GONE);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		// Uses the same condition as the comment button, so the 49 dp bottom padding exists
		// exactly when the button is shown.
		if (billDetailInfo.status.equals("2") && billDetailInfo.isComment.equals("0")) {
			contentLayout.setPadding(0, 0, 0, DisplayUtils.dip2px(context, 49));
		} else {
			contentLayout.setPadding(0, 0, 0, 0);
		}
	}
	
	@Override
	public void onClick(View view) {
		// A tap within 500 ms of the last accepted one is ignored and does not reset the timer:
		// taps at 0, 300 and 600 ms run at 0 and 600 only.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (view.getId()) {
			case R.id.title_btn_left: {
				back();
				break;
			}
			case R.id.title_btn_right: {
				// Asks for confirmation first; only the confirm button starts DeleteBillTask, and
				// cancel just closes the dialog.
				final CustomAlertDialog dialog = new CustomAlertDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("删除后不可恢复，确认删除？");
				dialog.setButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new DeleteBillTask(billDetailInfo.billId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			}
			case R.id.phone_btn: {
				CommonUtils.tel(this, billDetailInfo.salerTel);
				break;
			}
			case R.id.chat_btn: {
				// The chat target gets the saler's login as userId plus a UserInfo built from the
				// saler and hotel fields of this bill.
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", billDetailInfo.salerLogin);
				Bundle bundle = new Bundle();
				UserInfo userInfo = new UserInfo();
				userInfo.face = billDetailInfo.salerFace;
				userInfo.name = billDetailInfo.salerName;
				userInfo.tel = billDetailInfo.salerTel;
				userInfo.hotelId = billDetailInfo.hotelId;
				userInfo.hotelName = billDetailInfo.hotelName;
				bundle.putSerializable("userInfo", userInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case R.id.name: {
				// Opening the hotel page needs fresh hotel details, so the request runs first and
				// GetHotelDetailTask navigates when it returns.
				new GetHotelDetailTask(billDetailInfo.hotelId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			case R.id.address: {
				// LocationActivity receives only the name, address and coordinates; the hotel id
				// is not set.
				HotelInfo hotelInfo = new HotelInfo();
				hotelInfo.name = billDetailInfo.hotelName;
				hotelInfo.address = billDetailInfo.address;
				hotelInfo.lat = billDetailInfo.lat;
				hotelInfo.lng = billDetailInfo.lng;
				Intent intent = new Intent(context, LocationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", hotelInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case R.id.comment: {
				HotelInfo hotelInfo = new HotelInfo();
				hotelInfo.hotelId = billDetailInfo.hotelId;
				hotelInfo.name = billDetailInfo.hotelName;
				hotelInfo.address = billDetailInfo.address;
				Intent intent = new Intent(context, SubmitCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", hotelInfo);
				bundle.putString("billId", billDetailInfo.billId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	// 入住人
	class CheckInPersonAdapter extends BaseAdapter {
		private String[] persons = null;
		
		public CheckInPersonAdapter(final String[] persons) {
			this.persons = persons;
		}
		
		@Override
		public int getCount() {
			return (persons != null ? persons.length : 0);
		}

		@Override
		public String getItem(int position) {
			return (persons != null ? persons[position] : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses the recycled row and its cached ViewHolder when given one, inflating and
			// tagging a new row only when view is null.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_check_in_person, null);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Null names display as empty text so a reused row does not keep the previous person's
			// name.
			if (getItem(position) != null) {
				holder.nameView.setText(getItem(position));
			} else {
				holder.nameView.setText("");
			}
			return view;
		}
	}
	
	/**
	 * Caches the name TextView on each row so reused rows skip another findViewById.
	 */
	static final class ViewHolder {
		TextView nameView;
	}
	
	// 删除订单
	class DeleteBillTask extends AsyncTask<Void, Void, CommonResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String billId = null;
		
		public DeleteBillTask(String billId) {
			this.billId = billId;
		}

		@Override
        protected void onCancelled() {
            // Shared with onPostExecute, which calls it to dismiss the progress dialog; it does
            // nothing if the dialog was never shown or the context is gone.
            if ((dialog != null) && (isValidContext(context))) {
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
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// No request is made without a network, so a null result covers both no network
				// and a failed call.
				result = BillHttpTool.getSingleton().deleteBill(context, billId);
			}
			return result;
		}

        @Override
        protected void onPostExecute(CommonResult result) {
            onCancelled();
            if (result == null) {
                // Unlike GetHotelDetailTask, a single message is shown for no network and for a
                // failed request.
                showTipMsg("删除失败，请检查网络或稍后重试");
            } else {
                if (result.status != 1) {
                    showTipMsg(result.msg);
                } else {
                    showTipMsg("删除成功");
                    // Finishing after a successful delete keeps the user from seeing a bill that
                    // no longer exists.
                    finish();
                }
            }
        }
	}
	
	// 获取酒店详情
	class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String hotelId = null;
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask orders after the
		 * background work, so the hotel page gets the same dates that were requested.
		 */
		Date checkTime;
		Date leaveTime;
		
		public GetHotelDetailTask(String hotelId) {
			this.hotelId = hotelId;
		}

		@Override
        protected void onCancelled() {
            if ((dialog != null) && (isValidContext(context))) {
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
		protected GetHotelDetailResult doInBackground(Void... params) {
			GetHotelDetailResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Uses the device's default time zone: a request made on 5 March asks for check-in
				// on 5 March and check-out on 6 March.
				Calendar calendar = Calendar.getInstance();
				checkTime = calendar.getTime();
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				leaveTime = calendar.getTime();
				result = HotelHttpTool.getSingleton().getHotelDetail(hotelId, timeFormat.format(checkTime), timeFormat.format(leaveTime));
			}
			return result;
		}

        @Override
        protected void onPostExecute(GetHotelDetailResult result) {
            onCancelled();
            // Checked before the result so that no network and a failed request get different
            // messages.
            if (!isNetworkAvailable) {
            	showTipMsg(getString(R.string.no_network_tip));
            } else if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
            } else {
                if (result.status != 1) {
                    showTipMsg(result.msg);
                } else {
                    // One room is passed along with the dates because the hotel page is opened for
                    // a default one-night, one-room stay.
                    String hourseNum = "1";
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
}
