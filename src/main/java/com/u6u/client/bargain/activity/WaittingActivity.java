/*
 * Shows the signed-in user's current bid (demand) and the hotel quotes received for it, switching
 * between an empty layout, a waiting animation, a quote list and a re-bid layout. refreshPage
 * starts GetDemandTask, and its result fills demandInfo and quoteInfoList before setContentInfo
 * lays out the views. Two clocks then run on the main thread: the handler's message 1 counts down
 * each quote's seconds, and TimeCount counts down the whole demand's quote window. stopTimer must
 * run before any reload so old ticks and timers do not keep going alongside new ones. Cancelling
 * the bid, confirming a quote (sureBill) and opening a hotel (loadHotelDetail) each do their
 * network work off the main thread and report back on it.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.client.bargain.AbstractActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.QuoteAdapter;
import com.u6u.client.bargain.domain.DemandHotelInfo;
import com.u6u.client.bargain.domain.DemandInfo;
import com.u6u.client.bargain.domain.HourseInfo;
import com.u6u.client.bargain.domain.QuoteInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.DemandHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetBillDetailResult;
import com.u6u.client.bargain.http.response.GetDemandResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.GetPayTypeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.LogUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Waiting page for a bid, built on AbstractActivity, which supplies context, TAG, showTipMsg and
 * isValidContext.
 */
@SuppressLint("SimpleDateFormat")
public class WaittingActivity extends AbstractActivity {

	/**
	 * This holds the most recently created instance; onDestroy clears it.
	 */
	public static WaittingActivity instance = null;

	// 转换日期格式
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	// 转换日期格式
	private static final SimpleDateFormat cnDateFormat = new SimpleDateFormat(
			"MM月dd日");

	// 防止重复点击使用的变量,上次点击时间
	private long lastClickTime = 0;

	// 顶部导航栏
	private TopMenuBar topMenuBar = null;
	// 出价单内容
	private ScrollView scrollView;
	/**
	 * Summary views for the loaded demand, filled only by setContentInfo.
	 */
	private TextView demandCheckLeaveTimeView;
	private TextView demandHourseNumView;
	private TextView demandLiveRequestView;
	private TextView demandPriceView;
	private TextView demandHotelsView;
	// 出价单信息
	private DemandInfo demandInfo = null;

	// 等待布局
	private LinearLayout waittingLayout = null;
	// 等待动画
	private ImageView waittingAnimView = null;
	// 等待的过期时间
	private TextView waittingTimeView = null;
	// 等待的动画播放
	private AnimationDrawable waittingAnimation = null;
	// 等待的撤销按钮
	private Button waittingCancelButton = null;

	// 报价单布局
	private LinearLayout quoteListLayout = null;
	// 报价单的剩余时间
	private TextView quoteLeftTime = null;
	// 报价单列表控件
	private ListView quoteListView = null;
	// 报价适配器
	private QuoteAdapter quoteAdapter = null;
	// 报价出租屋信息
	private List<QuoteInfo> quoteInfoList = new ArrayList<QuoteInfo>();
	// 报价单的计时器
	private TimeCount waittingQuoteCounter = null;
	// 没有出价布局
	private RelativeLayout reBidLayout = null;

	/**
	 * Layout shown when there is no demand to display: when not logged in, when a load fails,
	 * after a cancel, or when every quote has expired.
	 */
	private RelativeLayout noBidLayout = null;
	// 支付方式布局
	private LinearLayout reservationTypeLayout = null;
	// 支付方式
	private TextView reservationTypeView = null;

	// 自定义消息队列
	private Handler handler = new Handler() {
		// Message 1 is a self-rescheduling one-second tick that owns the per-quote countdown;
		// stopTimer ends it by removing pending messages with what 1.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Stays false when the list was already empty, so no further tick is scheduled and
				// the loop stops on its own.
				boolean isNeedCountTime = false;
				Iterator<QuoteInfo> iter = quoteInfoList.iterator();
				while (iter.hasNext()) {
					isNeedCountTime = true;
					QuoteInfo info = iter.next();
					// expireSeconds is kept as a decimal string, so each tick parses it and writes
					// the decremented value back.
					int time = Integer.valueOf(info.getExpireSeconds());
					// A quote at 1 second or below is dropped rather than shown at 0; for example,
					// quotes at "3" and "1" become a single quote at "2".
					if (time > 1) {
						info.expireSeconds = String.valueOf(time - 1);
					} else {
						// Removal goes through the iterator so the list can shrink while it is
						// being walked.
						iter.remove();
					}
				}
				if (isNeedCountTime) {
					if (quoteInfoList.size() != 0) {
						quoteAdapter.notifyDataSetChanged();
						// Schedules the next tick only while quotes remain, giving a steady
						// one-second cadence.
						handler.sendEmptyMessageDelayed(1, 1000);
						// Row count may have shrunk, so the list height inside the ScrollView is
						// recomputed after each change.
						CommonUtils.setListViewHeightBasedOnChildren(quoteListView);
					} else {
						noBidLayout.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						reBidLayout.setVisibility(View.GONE);
						topMenuBar.hideRightButton();// 隐藏右上角的撤销

						// Once the last quote expires, the demand is reloaded from the server so
						// the page shows the current state.
						refreshPage(null);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// ----------------------------------------------系统回调函数----------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is an inherited field, set here before any logging from this class.
		TAG = WaittingActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_waitting);
		// Publishes this instance so other code can reach the live page; onDestroy clears it.
		instance = this;

		initTitleBar();
		// Title bar setup must come first because initContentLayout hides its right button and
		// then calls refreshPage.
		initContentLayout();
	}

	@Override
	protected void refreshPage(Object param) {
		// 刷新页面的时候首先取消定时到时检查的异步任务
		stopTimer();
		// Only a logged-in user has a demand to fetch; otherwise the empty layout is shown
		// straight away without a network call.
		if (BaseHttpTool.getSingleton().getLoginInfo(context) != null) {
			new GetDemandTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			noBidLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			reBidLayout.setVisibility(View.GONE);

			topMenuBar.setVisibility(View.VISIBLE);
			topMenuBar.hideRightButton();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks and cancelling the timer before teardown keeps callbacks from
		// touching views of a destroyed activity.
		stopTimer();
		instance = null;
		super.onDestroy();
	}

	// ----------------------------------------------初始化Layout函数----------------------------------------------------
	protected void initTitleBar() {
		// 初始化标题
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		// The back button is prepared but hidden; the right button becomes the cancel-bid action,
		// hidden until a demand is shown.
		topMenuBar.setTitle("出价单");// 设置title
		Button titleLeftButton = (Button) findViewById(R.id.title_btn_left);
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideLeftButton();// 默认隐藏返回按钮
		// 添加右边的按钮
		topMenuBar.getRightButton().setText("撤销");
		// Clicks on the right button reach onClick, which matches it as title_btn_right.
		topMenuBar.getRightButton().setOnClickListener(this);// 设置点击事件
		topMenuBar.hideRightButton();
	}

	private void initContentLayout() {
		noBidLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		reBidLayout = (RelativeLayout) findViewById(R.id.re_bid_layout);
		findViewById(R.id.re_bid_btn).setOnClickListener(this);
		// Starts in the empty state; a successful demand load switches to the scroll view.
		noBidLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		reBidLayout.setVisibility(View.GONE);// 默认隐藏没有出价布局
		topMenuBar.hideRightButton();// 隐藏右上角的撤销

		demandCheckLeaveTimeView = (TextView) findViewById(R.id.check_leave_time);
		demandHourseNumView = (TextView) findViewById(R.id.hourse_num);
		demandLiveRequestView = (TextView) findViewById(R.id.check_request);
		demandPriceView = (TextView) findViewById(R.id.price);
		demandHotelsView = (TextView) findViewById(R.id.select_hotels);

		waittingLayout = (LinearLayout) findViewById(R.id.waitting_layout);
		waittingAnimView = (ImageView) waittingLayout.findViewById(R.id.radar);
		// The radar background is an AnimationDrawable, which startWaittingAnimation later reads
		// back with getBackground.
		waittingAnimView.setBackgroundResource(R.drawable.selector_waitting_quote);
		waittingTimeView = (TextView) waittingLayout
				.findViewById(R.id.expire_time);

		waittingCancelButton = (Button) waittingLayout
				.findViewById(R.id.waitting_cancel_btn);
		waittingCancelButton.setOnClickListener(this);

		quoteListLayout = (LinearLayout) findViewById(R.id.quote_layout);
		quoteLeftTime = (TextView) quoteListLayout
				.findViewById(R.id.quote_left_time);
		quoteListView = (ListView) quoteListLayout
				.findViewById(R.id.quote_list_view);

		// Tapping a quote opens the detail of that quote's first house, read-only because
		// isCanQuote is false.
		quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QuoteInfo quoteInfo = (QuoteInfo) quoteListView
						.getItemAtPosition(position);
				Intent intent = new Intent(context, HourseDetailActivity.class);
				Bundle bundle = new Bundle();
				// Assumes each quote carries at least one house; only index 0 is used.
				bundle.putSerializable("hourseInfo", quoteInfo.house.get(0));
				bundle.putBoolean("isCanQuote", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Adapter and handler share quoteInfoList, so the list is mutated in place
		// (clear/addAll/remove) and never replaced.
		quoteAdapter = new QuoteAdapter(this, quoteInfoList);
		quoteListView.setAdapter(quoteAdapter);
		// 初始刷新页面，和后续需要刷新显示的时候调用
		refreshPage(null);
	}

	// ----------------------------------------------布局刷新函数----------------------------------------------------
	// 启动等待动画
	private void startWaittingAnimation() {
		// A null field means no animation is pending or running; stopTimer and onFinish reset it
		// so a later call registers again.
		if (waittingAnimation == null) {
			waittingAnimation = (AnimationDrawable) waittingAnimView
					.getBackground();
			// 当主线程空闲时才能把AnimationDrawable和ImageView联系起来
			WaittingActivity.this.getMainLooper();
			// An idle handler defers start() until the main queue is idle, after the view is
			// attached; returning false removes it after one run.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				public boolean queueIdle() {
					// Re-checked because stopTimer may have cleared the field before the queue
					// went idle.
					if (waittingAnimation != null) {
						waittingAnimation.start();
					}
					return false;
				}
			});
		}
	}

	// 关闭计时器的方法，在onDestory方法中调用
	public void stopTimer() {
		// Any exception while stopping is swallowed so refreshPage and onDestroy always continue.
		try {
			handler.removeMessages(1);
			if (waittingAnimation != null) {
				waittingAnimation.stop();
				waittingAnimation = null;
			}
			// The counter reference is kept after cancel; setContentInfo replaces it with a new
			// TimeCount when the window is still open.
			if (waittingQuoteCounter != null) {
				waittingQuoteCounter.cancel();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 显示数据
	 */
	private void setContentInfo() {
		// 设置入住时间和离店时间
		try {
			// demandInfo dates are parsed as yyyy-MM-dd and reformatted as MM月dd日 for display.
			Date checkTime = dateFormat.parse(demandInfo.startDay);
			Date leaveTime = dateFormat.parse(demandInfo.endDay);
			// The night count is (end - start) / 86400000 ms, rounded, so dates three days apart give
			// 259200000 ms and "3晚", also across a daylight-saving switch.
			demandCheckLeaveTimeView.setText(cnDateFormat.format(checkTime)
					+ "-" + cnDateFormat.format(leaveTime) + "  "
					+ Math.round((leaveTime.getTime() - checkTime.getTime())
					/ (1000 * 60 * 60 * 24.0)) + "晚");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 设置房间数
		demandHourseNumView.setText(demandInfo.nums + "间");
		// 设置入住要求
		demandLiveRequestView.setText("房型" + demandInfo.houseType + "、早餐"
				+ demandInfo.breakfast);
		// 设置出价
		demandPriceView.setText(demandInfo.price + "元/间夜 【共" + demandInfo.money
				+ "元】");
		// 设置选择的酒店
		StringBuffer selectHotels = new StringBuffer();
		// Each short hotel name is followed by 、, and the substring below drops the last one, so
		// A、B、 becomes A、B.
		for (DemandHotelInfo info : demandInfo.hotel) {
			selectHotels.append(info.hotelShortName + "、");
		}
		demandHotelsView.setText(selectHotels.substring(0,
				selectHotels.length() - 1));
		// 设置等待过期时间
		boolean hasHotelQuote = quoteInfoList.size() > 0;
		// With quotes the list replaces the waiting layout; without them the title bar is hidden
		// as well, so the waiting layout's own cancel button is the way to cancel.
		waittingLayout.setVisibility(hasHotelQuote ? View.GONE : View.VISIBLE);
		quoteListLayout.setVisibility(hasHotelQuote ? View.VISIBLE : View.GONE);
		topMenuBar.setVisibility(hasHotelQuote ? View.VISIBLE : View.GONE);
		topMenuBar.showRightButton();
		if (quoteInfoList.size() == 0) {
			// No quotes yet: show the radar animation while waiting.
			startWaittingAnimation();
		} else {
			// Starts the per-quote tick at once; refreshPage's earlier stopTimer cleared any older
			// tick, so only one loop runs.
			handler.sendEmptyMessage(1);
			CommonUtils.setListViewHeightBasedOnChildren(quoteListView);
			// 设置一个Runnable，保证刷新完成以后直接把滚动条滚动到最顶端
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			});
		}
		// The window countdown runs only while some chosen hotel has not quoted; once all have,
		// the label says quoting is over.
		if (!this.isQuoteFinished()) {
			LogUtils.debug(TAG, "expireTimeCounter开启，等待报价中");
			waittingQuoteCounter = new TimeCount();
			waittingQuoteCounter.start();
		} else {
			quoteLeftTime.setText("报价已结束");
		}
	}

	/**
	 * 判断报价的酒店列表是否与选择的酒店列表一致，如果一致表示报价结束
	 * 
	 * @return
	 */
	private boolean isQuoteFinished() {
		// Returns true only when every demand hotel id matches some quote's hotelId; e.g. hotels
		// {A, B} with quotes only from A gives false, and an empty hotel list gives true.
		List<DemandHotelInfo> demandHotelList = demandInfo.hotel;
		for (DemandHotelInfo demandHotelInfo : demandHotelList) {
			boolean isThisDemandHotelQuoted = false;
			for (QuoteInfo quoteInfo : quoteInfoList) {
				if (demandHotelInfo.hotelId.equals(quoteInfo.hotelId)) {
					isThisDemandHotelQuoted = true;
					break;
				}
			}
			if (!isThisDemandHotelQuoted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 确认报价
	 */
	public void sureBill(final QuoteInfo quoteInfo) {

		// Only the quote's first house is confirmed.
		final HourseInfo hourseInfo = quoteInfo.house.get(0);

		boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
		if (isNetworkAvailable) {
			final CustomProgressDialog dialog = CustomProgressDialog.show(
					context, "请稍候...", true, null);
			new Thread(new Runnable() {
				@Override
				public void run() {

					GetBillDetailResult result = null;
					// isValid "0" calls confirmQuote to create the bill; any other value loads the
					// existing bill's detail instead.
					if (hourseInfo.isValid.equals("0")) {
						// 生成订单信息的数据
						result = DemandHttpTool.getSingleton().confirmQuote(
								context, hourseInfo.billId);
					} else {
						result = BillHttpTool.getSingleton().getBillDetail(
								context, hourseInfo.billId);
					}

					// Pay type is fetched on the same background thread, only after the bill step
					// succeeds, so both results are ready before the UI thread runs.
					if (result != null && result.status == 1) {
						// 查询酒店支付类型的信息
						final GetPayTypeResult payTypeResult = HotelHttpTool
								.getSingleton().getHotelPayType(context,
										quoteInfo.hotelId);
						final GetBillDetailResult detailResult = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is dismissed only while the context is still usable,
								// since the activity may have closed during the request.
								if (isValidContext(context)) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
								// 跳转到确认出价单的页面
								if (payTypeResult != null
										&& payTypeResult.status == 1) {
									Intent intent = new Intent(context,
											SureBillActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("billDetailInfo",
											detailResult.data);
									bundle.putSerializable("payType",
											payTypeResult.data);
									intent.putExtras(bundle);
									startActivity(intent);
								} else if (payTypeResult == null) {
									showTipMsg(getString(R.string.no_network_tip));
								} else {
									showTipMsg(payTypeResult.msg);
								}
							}
						});
					} else {
						final GetBillDetailResult detailResult = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isValidContext(context)) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
								// A null bill result is treated as a network failure; a non-null
								// failure shows the server's message.
								if (detailResult == null) {
									showTipMsg(getString(R.string.no_network_tip));
								} else {
									showTipMsg(detailResult.msg);
								}
							}
						});
					}
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}

	/**
	 * 加载酒店详情
	 * 
	 * @param hotelId
	 */
	public void loadHotelDetail(String hotelId) {
		// Runs on the thread pool so it does not queue behind other AsyncTasks on the serial
		// executor.
		new GetHotelDetailTask(hotelId)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// ----------------------------------------------监听函数----------------------------------------------------
	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted click are ignored, so a double tap cannot open
		// two confirm dialogs.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		switch (v.getId()) {
		// Both cancel buttons fall through to the same confirm dialog.
		case R.id.waitting_cancel_btn:// 等待替换页面中的撤销出价按钮
		case R.id.title_btn_right:// 标题栏右侧的撤销按钮
			final CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定撤销本次出价？");
			dialog.setButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel request starts only after the user confirms; the dialog closes at
					// once and CancelDemandTask shows its own progress dialog.
					new CancelDemandTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					dialog.dismiss();
				}
			}, "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	// ----------------------------------------------异步任务相关定义----------------------------------------------------
	class GetDemandTask extends AsyncTask<Void, Void, GetDemandResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		/**
		 * Used both by AsyncTask on cancel and by onPostExecute to dismiss the progress dialog,
		 * and nulls the field so a second call does nothing.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog
						.show(context, "请稍候...", true, null);
			}
		}

		@Override
		protected GetDemandResult doInBackground(Void... params) {
			GetDemandResult result = null;
			// Network availability is recorded so onPostExecute can tell offline from a null
			// server result; both end in the no-network tip.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = DemandHttpTool.getSingleton().getDemand(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetDemandResult result) {
			onCancelled();
			if (isNetworkAvailable && result != null) {
				// A non-success status shows the empty layout with the server's message.
				if (result.status != 1) {
					noBidLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					reBidLayout.setVisibility(View.GONE);

					topMenuBar.setVisibility(View.VISIBLE);
					topMenuBar.hideRightButton();
					showTipMsg(result.msg);
				} else if (result.status == 1) {
					// Success without a demand means the user has no active bid, so the empty
					// layout is shown without a tip.
					if (result.data != null && result.data.demand != null) {
						noBidLayout.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						reBidLayout.setVisibility(View.GONE);

						demandInfo = result.data.demand;
						// A null quote field leaves the previous list untouched instead of
						// clearing it.
						if (result.data.quote != null) {
							quoteInfoList.clear();
							quoteInfoList.addAll(result.data.quote);
						}
						// Called after demandInfo and the quotes are set, since setContentInfo
						// reads both.
						setContentInfo();
					} else {
						noBidLayout.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						reBidLayout.setVisibility(View.GONE);

						topMenuBar.setVisibility(View.VISIBLE);
						topMenuBar.hideRightButton();
					}
				} else {
					noBidLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					reBidLayout.setVisibility(View.GONE);

					topMenuBar.setVisibility(View.VISIBLE);
					topMenuBar.hideRightButton();
					showTipMsg(result.msg);
				}
			} else {
				noBidLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				reBidLayout.setVisibility(View.GONE);

				topMenuBar.setVisibility(View.VISIBLE);
				topMenuBar.hideRightButton();

				showTipMsg(getString(R.string.no_network_tip));
			}
		}
	}

	class CancelDemandTask extends AsyncTask<Void, Void, CommonResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog
						.show(context, "请稍候...", true, null);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Cancels the demand currently held in demandInfo.
				result = DemandHttpTool.getSingleton().cancelDemand(context,
						demandInfo.demandId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();
			if (isNetworkAvailable && result != null) {
				// On failure the page is left as it is and only the server's message is shown.
				if (result.status != 1) {
					showTipMsg(result.msg);
				} else if (result.status == 1) {
					showTipMsg("撤销成功");
					noBidLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					reBidLayout.setVisibility(View.GONE);
					topMenuBar.setVisibility(View.VISIBLE);
					topMenuBar.hideRightButton();

					// Stops the animation and window countdown directly, as stopTimer would, so no
					// waiting UI keeps running behind the empty layout.
					if(waittingAnimation != null){
						waittingAnimation.stop();
						waittingAnimation = null;
					}
					if(waittingQuoteCounter != null){
						waittingQuoteCounter.cancel();
					}
				} else {
					showTipMsg(result.msg);
				}
			} else {
				showTipMsg(getString(R.string.no_network_tip));
			}
		}
	}

	/**
	 * 加载酒店详情
	 */
	class GetHotelDetailTask extends
			AsyncTask<Void, Void, GetHotelDetailResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String hotelId = null;

		/**
		 * hotelId is the hotel to load; dates come from demandInfo, so a demand must be loaded
		 * first.
		 */
		public GetHotelDetailTask(String hotelId) {
			this.hotelId = hotelId;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog
						.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetHotelDetailResult doInBackground(Void... params) {
			GetHotelDetailResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Asks for hotel detail over the demand's stay dates.
				result = HotelHttpTool.getSingleton().getHotelDetail(hotelId,
						demandInfo.startDay, demandInfo.endDay);

			}
			return result;
		}

		@Override
		protected void onPostExecute(GetHotelDetailResult result) {
			onCancelled();

			// Offline and a null reply get separate tips here, unlike GetDemandTask.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else {
				if (result.status != 1) {
					showTipMsg(result.msg);
				} else {
					Intent intent = new Intent(context, HotelPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("hotel", result.data);
					// If a date fails to parse, that extra is left out but HotelPageActivity still
					// starts.
					try {
						bundle.putSerializable("checkTime", dateFormat
								.parse(demandInfo.startDay));
						bundle.putSerializable("leaveTime", dateFormat
								.parse(demandInfo.endDay));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					bundle.putString("hourseNum", demandInfo.nums);
					// isCanQuote true marks the hotel page as opened from the bid; hourseNum
					// passes the demand's room count.
					bundle.putBoolean("isCanQuote", true);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 处理报价截至的倒计时
	 */
	@SuppressLint("SimpleDateFormat")
	class TimeCount extends CountDownTimer {
		/**
		 * Formats the remaining milliseconds with only minutes and seconds; e.g. 125000 ms in a
		 * zone with a whole-hour offset gives 02分05秒.
		 */
		private SimpleDateFormat leftTimeFormatter = new SimpleDateFormat(
				"mm分ss秒");

		public TimeCount() {
			// Window length is expireSeconds converted to milliseconds with a one-second tick;
			// e.g. "90" gives 90000 ms.
			super(Integer.valueOf(demandInfo.expireSeconds) * 1000, 1000);
		}

		@Override
		public void onFinish() {
			// 报价时间结束，没有报价时显示重新出价的布局
			noBidLayout.setVisibility(View.GONE);
			// When the window ends, any quotes stay visible with the cancel button; with none, the
			// waiting and re-bid layouts show and cancel is hidden.
			boolean hasHotelQuote = quoteInfoList.size() > 0;
			scrollView.setVisibility(hasHotelQuote ? View.VISIBLE : View.GONE);
			waittingLayout.setVisibility(hasHotelQuote ? View.GONE
					: View.VISIBLE);
			quoteListLayout.setVisibility(hasHotelQuote ? View.VISIBLE
					: View.GONE);
			quoteLeftTime.setText("报价已结束");
			reBidLayout.setVisibility(hasHotelQuote ? View.GONE : View.VISIBLE);
			topMenuBar.setVisibility(View.VISIBLE);
			if (!hasHotelQuote) {
				topMenuBar.hideRightButton();
			} else {
				topMenuBar.showRightButton();
			}
			// The radar stops with the window; clearing the field lets a later load start it
			// again.
			if (waittingAnimation != null) {
				waittingAnimation.stop();
				waittingAnimation = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtils.debug(TAG, this + "======>" + millisUntilFinished);
			// The same remaining time feeds the waiting label and the quote-list label.
			waittingTimeView.setText(leftTimeFormatter
					.format(millisUntilFinished));
			String text = leftTimeFormatter.format(millisUntilFinished)
					+ "后报价结束";
			SpannableString span = new SpannableString(text);
			// The span covers characters 0–6, exactly the six-character mm分ss秒 part, so only the
			// time is red and 后报价结束 keeps its normal color.
			span.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.red_color)), 0, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			quoteLeftTime.setText(span);
		}
	}
}
