/*
 * Shows the quotes that hotels have made on one bid, with a header that summarises the bid above
 * the list. The BidInfo comes from the launching intent or from saved state, and must be set
 * before initContent, because both the header and the first load read its fields. refreshPage
 * fetches the quotes on a worker thread and refills bidQuoteInfoList, the same list the adapter
 * shows. A Handler message with what 1 then counts each quote's expireSeconds down once a second.
 * A matching broadcast push also triggers a reload, and the user can confirm a booking, open hotel
 * or room details, rebid, or withdraw the whole bid.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.QuoteListAdapter;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.domain.BidQuoteInfo;
import com.u6u.client.bargain.domain.HourseInfo;
import com.u6u.client.bargain.domain.QuotePushInfo;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.DemandHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetBidQuotesResult;
import com.u6u.client.bargain.http.response.GetBillDetailResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.GetPayTypeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.NumberEditText;
import com.u6u.client.bargain.widget.PageListView;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 已报价列表
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class QuoteListActivity extends BaseActivity {
    /** 日期格式化对象 */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /** 日期格式化对象 */
    private static final SimpleDateFormat cnDateFormat = new SimpleDateFormat("MM月dd日");

    /** 上次点击时间 */
    private long lastClickTime = 0;

    /** LayoutInflater */
    private LayoutInflater inflater = null;

    /** 顶部菜单栏 */
    private TopMenuBar titleBar = null;

    /** 报价列表 */
    private PageListView quoteListView = null;

    /** 报价列表适配器 */
    private QuoteListAdapter quoteListAdapter = null;

    /** 报价列表上的item指向的对象列表 */
    private List<BidQuoteInfo> bidQuoteInfoList = new ArrayList<BidQuoteInfo>();

    /** 报价列表底部视图 */
    private View footer = null;

    /** 竞价单信息 */
    private BidInfo bidInfo = null;

    /**
     * 初始化页面
     * @param savedInstanceState 保存的页面状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = QuoteListActivity.class.getSimpleName();
        setContentView(R.layout.u6u_bargain_activity_quote_list);
        inflater = LayoutInflater.from(context);

        // 解析从竞价单页面传下来的竞价单对象
        if (getIntent() != null && getIntent().hasExtra("bidInfo")) {
            // The bid passed in by the caller; without this extra, bidInfo stays null unless saved
            // state supplies it below.
            bidInfo = (BidInfo) getIntent().getSerializableExtra("bidInfo");
        }

        // 获取屏幕旋转时保存的竞价单对象
        if (savedInstanceState != null && savedInstanceState.containsKey("bidInfo")) {
            // Runs after the intent check, so a bid restored from saved state replaces the one in
            // the intent, which keeps the page on the same bid after recreation.
            bidInfo = (BidInfo) savedInstanceState.getSerializable("bidInfo");
        }

        // These two calls depend on bidInfo already being set, since the header and the first load
        // both read its fields.
        initTitleBar();
        initContent();

        // 监听接收到报价激推时的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.u6u.pzww.UPDATE_QUOTE_ACTION");
        // Registered here and unregistered in onDestroy, so pushes are handled for the whole life
        // of the page, even while it is in the background.
        registerReceiver(quoteBroadcastReceiver, filter);
    }

    /**
     * 关闭该页面之前取消监听
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(quoteBroadcastReceiver);
        // Drops any pending countdown tick so the handler stops rescheduling itself once the page
        // is gone.
        handler.removeMessages(1); // 停止报价过期倒计时
        super.onDestroy();
    }

    /**
     * 频幕旋转时保存竞价单对象
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate; the bid must be Serializable to go into the Bundle.
        outState.putSerializable("bidInfo", bidInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * 接收到报价激推的广播接收器
     */
    private BroadcastReceiver quoteBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.u6u.pzww.UPDATE_QUOTE_ACTION")) {
                QuotePushInfo pushInfo = (QuotePushInfo) intent.getSerializableExtra("pushInfo");
                // Only a push for this page's demandId reloads the list; pushes for other demands
                // are ignored, and so is a push with no pushInfo extra.
                if (pushInfo != null && pushInfo.demandId.equals(bidInfo.demandId)) {
                    refreshPage(null);
                }
            }
        }
    };

    /**
     * 初始化顶部菜单栏
     */
    @Override
    protected void initTitleBar() {
        titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        // A placeholder count; refreshPage replaces it with the real number of quotes after a
        // successful load.
        titleBar.setTitle("已报价酒店(0)");

        Button titleLeftButton = titleBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        // setCompoundDrawables draws a drawable using its own bounds, so they must be set to its
        // intrinsic size or the icon will not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
        // Back, withdraw and the footer's search button all go to the debounced onClick in this
        // activity.
        titleLeftButton.setOnClickListener(this);

        titleBar.getRightButton().setText("撤销出价");
        titleBar.getRightButton().setOnClickListener(this);
    }

    /**
     * 初始化报价列表
     */
    private void initContent() {
        // 设置报价列表
        quoteListView = (PageListView) findViewById(R.id.quote_list_id);
        // Pull gestures are turned off, but the listener is still attached; both of its callbacks
        // reload the full list rather than a page.
        quoteListView.setPullRefreshEnable(false);
        quoteListView.setPullLoadEnable(false);
        quoteListView.setPageListViewListener(quoteListViewListener);

        // 添加报价列表头部
        quoteListView.addHeaderView(getQuoteListHeader());

        // 添加报价列表底部
        footer = inflater.inflate(R.layout.view_quote_list_footer, null);
        // The footer holds the search-hotel button for the no-quotes case; it starts hidden and is
        // collapsed with a negative top padding of its own height until a load comes back empty.
        quoteListView.addFooterView(footer);
        footer.setVisibility(View.GONE);
        footer.setPadding(0, -footer.getHeight(), 0, 0);
        footer.findViewById(R.id.search_hotel_btn).setOnClickListener(this);

        // 设置报价列表适配器
        quoteListAdapter = new QuoteListAdapter(this, bidQuoteInfoList);
        // The adapter gets the same list instance that refreshPage clears and refills and that the
        // countdown edits in place, so notifyDataSetChanged is enough to redraw it.
        quoteListView.setAdapter(quoteListAdapter);

        // 加载已出价酒店列表数据
        refreshPage(null);

    }

    /**
     * 获取出价列表头部
     * @return View
     */
    private View getQuoteListHeader() {
        // Built once from bidInfo when the page is set up; refreshes do not rebuild it, so the
        // header keeps the values from that moment.
        View header = inflater.inflate(R.layout.view_quote_list_header, null);
        TextView checkLeaveTimeView = (TextView) header.findViewById(R.id.check_leave_time);
        TextView hourseNumView = (TextView) header.findViewById(R.id.hourse_num);
        TextView liveRequestView = (TextView) header.findViewById(R.id.check_request);
        TextView priceView = (TextView) header.findViewById(R.id.price);
        TextView selectHotelsView = (TextView) header.findViewById(R.id.select_hotels);
        TextView statusView = (TextView) header.findViewById(R.id.status);
        TextView timeView = (TextView) header.findViewById(R.id.time);

        try {
            Date checkTime = dateFormat.parse(bidInfo.startDay);
            Date leaveTime = dateFormat.parse(bidInfo.endDay);

            // The night count is the millisecond gap divided by 86,400,000, rounded, so a day of 23
            // or 25 hours still counts as one night. Days two apart give 172,800,000 / 86,400,000 =
            // 2, shown as "…-…  2晚". If either date fails to parse, this view stays empty while the
            // rest of the header is still filled in.
            checkLeaveTimeView.setText(new StringBuilder(cnDateFormat.format(checkTime)).append("-")
                                                                                        .append(cnDateFormat.format(leaveTime))
                                                                                        .append("  ")
                                                                                        .append(Math.round((leaveTime.getTime()
                                                                                                          - checkTime.getTime())
                                                                                                        / (24 * 60 * 60 * 1000.0)))
                                                                                        .append("晚")
                                                                                        .toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A status of "1" means hotels are still quoting and shows blue text with the bidding
        // icon; any other value shows the red "already quoted" style.
        statusView.setText(bidInfo.status.equals("1") ? "酒店报价中..." : "已有酒店报价");
        Drawable drawable = null;
        if (bidInfo.status.equals("1")) {
            statusView.setTextColor(Color.parseColor("#00aaee"));
            drawable = context.getResources().getDrawable(R.drawable.icon_biding_hotel);
        } else {
            statusView.setTextColor(Color.parseColor("#ff5959"));
            drawable = context.getResources().getDrawable(R.drawable.icon_bided_hotel);
        }
        // Bounds are needed here for the same reason as in the title bar.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        statusView.setCompoundDrawables(drawable, null, null, null);

        // For a value laid out as yyyy-MM-dd HH:mm:ss, characters 5 to 15 keep "MM-dd HH:mm" and
        // drop the year and seconds; a string shorter than 16 characters makes substring throw.
        timeView.setText(bidInfo.createTime.substring(5, 16));

        // The room count is shown with the 间 unit.
        hourseNumView.setText(new StringBuilder(String.valueOf(bidInfo.nums)).append("间").toString());
        liveRequestView.setText("房型" + bidInfo.houseType + "、早餐" + bidInfo.breakType);
        // The total is price times room count, both parsed as integers, so a non-numeric string
        // throws. For example, price "300" with nums "2" gives "300元/间夜 【共600元】".
        priceView.setText(new StringBuilder(String.valueOf(bidInfo.price)).append("元/间夜 【共")
                                                         .append(Integer.valueOf(bidInfo.price)
                                                                 * Integer.valueOf(bidInfo.nums))
                                                         .append("元】")
                                                         .toString());
        // The chosen hotels are joined with '、' between them.
        selectHotelsView.setText(CommonUtils.splitStringList(bidInfo.chooseHotels, '、'));

        return header;
    }

    /** 报价列表刷新、加载更多监听器 */
    private PageListView.PageListViewListener quoteListViewListener = new PageListView.PageListViewListener() {
        /**
         * 下拉刷新已出价酒店列表
         */
        public void onRefresh() {
            // Posted to the handler so the reload runs on the main thread after the list view's
            // callback has returned.
            handler.post(new Runnable() {
                public void run() {
                    refreshPage(null);
                }
            });
        };

        /**
         * 向下滚动到最后一项时获取更多已出价酒店列表数据
         */
        public void onLoadMore() {
            handler.post(new Runnable() {
                public void run() {
                    refreshPage(null);
                }
            });
        }
    };

    /** 页面消息处理器 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message with what 1 is one tick; the tick schedules the next one itself, so
            // only one chain should be pending, which is why callers remove message 1 before
            // starting another.
            switch (msg.what) {
                case 1:
                    boolean isNeedCountTime = false;
                    Iterator<BidQuoteInfo> iter = bidQuoteInfoList.iterator();
                    while (iter.hasNext()) {
                        BidQuoteInfo info = iter.next();
                        // expireSeconds is kept as a string, so each tick parses it, subtracts one
                        // and stores it back. For "2": tick 1 gives "1", tick 2 gives "0", and on
                        // tick 3 a quote with status 1 or 5 becomes status "4". That last change
                        // still counts as activity, so one more redraw happens; the next tick
                        // finds nothing to change.
                        int time = Integer.valueOf(info.expireSeconds);
                        if (time > 0) {
                            info.expireSeconds = String.valueOf(time - 1);
                            isNeedCountTime = true;
                        } else if (time == 0
                                   && (Integer.valueOf(info.status) == 1 || Integer.valueOf(info.status) == 5)) {
                            info.status = "4";
                            isNeedCountTime = true;
                        }
                    }

                    // When no quote changed on this tick, nothing is redrawn and no next tick is
                    // posted, so the chain ends on its own.
                    if (isNeedCountTime) {
                        quoteListAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * 刷新报价列表
     * @param eventObj 事件对象
     */
    @Override
    protected void refreshPage(final Object eventObj) {
        // Stops the countdown before reloading; it restarts only if the load succeeds with quotes,
        // so after a failed or empty load no countdown runs.
        handler.removeMessages(1);
        // With no network, only a tip is shown and the list, title and footer keep their current
        // state.
        if (CommonUtils.isNetworkAvailable(context)) {
            // The request runs on a plain thread, and its result is handed back through
            // runOnUiThread because the views and the shared list may only be touched on the main
            // thread.
            final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
            new Thread(new Runnable() {
                public void run() {
                    final GetBidQuotesResult result = DemandHttpTool.getSingleton()
                                                                    .getBidQuotes(context, bidInfo.demandId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Dismissing is skipped when isValidContext returns false, so a
                            // response that arrives after the page has closed does not touch a
                            // dead window.
                            if (isValidContext(context) && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // The pull indicators are stopped whatever the outcome, so they never
                            // stay spinning.
                            quoteListView.stopRefresh();
                            quoteListView.stopLoadMore();

                            // A null result or a status other than 1 leaves the list, title and
                            // footer unchanged and shows no tip.
                            if (result != null && result.status == 1) { // 从服务器加载数据成功
                                // A null quotes list and an empty one are handled the same way:
                                // the empty branch below.
                                if (result.data.quotes != null && result.data.quotes.size() != 0) { // 获取到已出价酒店条目不为空
                                    bidQuoteInfoList.clear();
                                    bidQuoteInfoList.addAll(result.data.quotes);
                                    quoteListAdapter.notifyDataSetChanged();

                                    // This is the only place the countdown is started. It runs
                                    // only after a successful load with at least one quote. Any
                                    // earlier chain is cleared here too, since two reloads (a push
                                    // during the first load) can overlap.
                                    handler.removeMessages(1);
                                    handler.sendEmptyMessage(1); // 启动一个对已出价酒店信息过期计数的计时器

                                    // 修改footer的显示状态为隐藏
                                    footer.setVisibility(View.GONE);
                                    footer.setPadding(0, -footer.getHeight(), 0, 0);

                                    // The title shows the number of quotes returned, for example
                                    // three quotes give "已报价酒店(3)".
                                    titleBar.setTitle("已报价酒店(" + result.data.quotes.size() + ")");
                                } else { // 获取到的已出价酒店列表信息为空
                                    bidQuoteInfoList.clear();
                                    quoteListAdapter.notifyDataSetChanged();

                                    // 修改footer的显示状态为可见
                                    footer.setVisibility(View.VISIBLE);
                                    footer.setPadding(0, 0, 0, 0);

                                    titleBar.setTitle("已报价酒店(0)");
                                }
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
     * 确认预定
     * @param bidQuoteInfo 报价信息
     */
    public void sureBill(final BidQuoteInfo bidQuoteInfo) {
        // Makes two requests in order on one worker thread: the bill detail first, then the
        // hotel's pay types, which are fetched only if the bill detail succeeds. Both results are
        // needed to open the confirmation page.
        boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
            new Thread(new Runnable() {
                public void run() {
                    final GetBillDetailResult result = BillHttpTool.getSingleton()
                                                                   .getBillDetail(context, bidQuoteInfo.billId);
                    if (result != null && result.status == 1) {
                        final GetPayTypeResult payTypeResult = HotelHttpTool.getSingleton()
                                                                            .getHotelPayType(context,
                                                                                             bidQuoteInfo.hotelId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (isValidContext(context) && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // Only when both calls succeed is SureBillActivity started, with
                                // the bill detail under "billDetailInfo" and the pay types under
                                // "payType".
                                if (payTypeResult != null && payTypeResult.status == 1) {
                                    Intent intent = new Intent(context, SureBillActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("billDetailInfo", result.data);
                                    bundle.putSerializable("payType", payTypeResult.data);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    // A null pay-type result is treated as a network problem;
                                    // otherwise the server's own message is shown.
                                    if (payTypeResult == null) {
                                        showTipMsg(getString(R.string.no_network_tip));
                                    } else {
                                        showTipMsg(payTypeResult.msg);
                                    }
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (isValidContext(context) && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // The bill-detail failure path uses the same rule: null gives the
                                // network tip, and a non-success status shows result.msg.
                                if (result == null) {
                                    showTipMsg(getString(R.string.no_network_tip));
                                } else {
                                    showTipMsg(result.msg);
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
     * @param hotelId 酒店ID
     */
    public void loadHotelDetail(String hotelId) {
        // Passing no room id makes the task open the hotel page. THREAD_POOL_EXECUTOR lets tasks
        // run in parallel instead of queueing on the default serial executor.
        new GetHotelDetailTask(hotelId, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 加载房型详情
     * @param hotelId 酒店ID
     * @param hourseId 房型ID
     */
    public void loadHourseDetail(String hotelId, String hourseId) {
        // With a room id, the task opens that room's detail instead of the hotel page.
        new GetHotelDetailTask(hotelId, hourseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取酒店、房型详情的异步任务
     */
    class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult> {
        /** 网络是否可用 */
        private boolean isNetworkAvailable = false;

        /** 加载进度对话框 */
        private CustomProgressDialog dialog = null;

        /** 酒店ID */
        private String hotelId = null;

        /** 房型ID */
        private String hourseId = null;

        /**
         * 获取酒店、房型详情的异步任务的构造函数
         * @param hotelId 酒店ID
         * @param hourseId 房型ID
         */
        public GetHotelDetailTask(String hotelId, String hourseId) {
            // hourseId chooses the destination in onPostExecute: null means the hotel page,
            // anything else means the matching room.
            this.hotelId = hotelId;
            this.hourseId = hourseId;
        }

        /**
         * 取消时关闭加载进度对话框
         */
        @Override
        protected void onCancelled() {
            // Also called from onPostExecute to close the dialog; setting dialog to null makes any
            // later call do nothing.
            if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        /**
         * 获取酒店、房型详情前显示加载进度对话框
         */
        @Override
        protected void onPreExecute() {
            if (isValidContext(context)) {
                // When the context is not valid, no dialog is shown and dialog stays null, which
                // the null check in onCancelled allows for.
                dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
            }
        }

        /**
         * 在新线程中从服务器加载酒店、房型详情
         * @return GetHotelDetailResult
         */
        @Override
        protected GetHotelDetailResult doInBackground(Void... params) {
            GetHotelDetailResult result = null;
            // The network check is made on the worker thread and saved in a field so onPostExecute
            // can choose between the network tip and the error tip.
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context); // 判断当前网络是否可用
            if (isNetworkAvailable) {
                // The detail is requested for the bid's stay dates, so prices match the nights in
                // the header.
                result = HotelHttpTool.getSingleton().getHotelDetail(hotelId, bidInfo.startDay, bidInfo.endDay);
            }
            return result;
        }

        /**
         * 关闭加载进度对话框，如果网络可用、获取到服务器返回的数据、并且成功，则跳转至酒店、房型详情页
         * @param result GetHotelDetailResult
         */
        @Override
        protected void onPostExecute(GetHotelDetailResult result) {
            // 关闭加载进度对话框
            onCancelled();

            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
            } else {
                if (result == null) {
                    showTipMsg(getString(R.string.request_return_exception_tip));
                } else {
                    if (result.status == 1) { // 加载酒店、房型详情成功
                        // 从服务器上获取到的房型列表
                        if (hourseId != null) {
                            // Looks for the room whose houseId matches; if none does, the loop
                            // ends with no navigation and no tip.
                            List<HourseInfo> hourseList = result.data.house;
                            for (HourseInfo hourseInfo : hourseList) {
                                if (hourseInfo.houseId.equals(hourseId)) {
                                    Intent intent = new Intent(context, HourseDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("hourseInfo", hourseInfo);
                                    // If a date fails to parse, that key is left out of the bundle
                                    // but the detail page is still opened.
                                    try {
                                        bundle.putSerializable("checkTime", dateFormat.parse(bidInfo.startDay));
                                        bundle.putSerializable("leaveTime", dateFormat.parse(bidInfo.endDay));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    bundle.putString("hourseNum", bidInfo.nums);
                                    // The detail page is told quoting is allowed and gets the
                                    // bid's room count.
                                    bundle.putBoolean("isCanQuote", true);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        } else {
                            // The hotel page gets the whole detail result plus the same dates,
                            // room count and quoting flag as the room page.
                            Intent intent = new Intent(context, HotelPageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("hotel", result.data);
                            try {
                                bundle.putSerializable("checkTime", dateFormat.parse(bidInfo.startDay));
                                bundle.putSerializable("leaveTime", dateFormat.parse(bidInfo.endDay));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            bundle.putString("hourseNum", bidInfo.nums);
                            bundle.putBoolean("isCanQuote", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        showTipMsg(result.msg);
                    }
                }
            }
        }
    }

    /** 重新出价对话框 */
    public void showRebidDialog(final String quoteId, final String housePrice) {
        final AlertDialog ad = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is set up; only then is the custom layout placed
        // into the window.
        ad.show();

        Window window = ad.getWindow();
        // Clearing these flags lets the price field get focus and bring up the soft keyboard,
        // which an AlertDialog would otherwise block; the keyboard is then asked to show at once.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.view_rebid_dialog);

        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 90% of the screen width, for example 972 px on a 1080 px screen.
        params.width = (int) (DisplayUtils.getScreenWidth(QuoteListActivity.this) * 0.9);
        window.setAttributes(params);

        final NumberEditText editText = (NumberEditText) window.findViewById(R.id.price);

        window.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isValidContext(context) && ad.isShowing()) {
                    ad.dismiss();
                }
            }
        });

        window.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input only shows a prompt, and the dialog stays open.
                if (editText.getText().equals("")) {
                    showTipMsg("请输入价格");
                } else {
                    // The lowest allowed price is the house price times the configured
                    // sendPriceDiss ratio. For example, a house price of "400" with a ratio of
                    // "0.8" gives 320: entering 300 opens the too-low alert, while 320 goes
                    // through. Non-numeric text makes Float.valueOf throw.
                    float singlePrice = Float.valueOf(editText.getText());
                    float lowestPrice = Float.valueOf(housePrice)
                                        * Float.valueOf(BargainApplication.getInstance().configInfo.sendPriceDiss);
                    if (singlePrice < lowestPrice) {
                        showPriceTooLowDialog();
                    } else {
                        if (CommonUtils.isNetworkAvailable(context)) {
                            final CustomProgressDialog dialog = CustomProgressDialog.show(context,
                                                                                          "请稍候...",
                                                                                          true,
                                                                                          null);
                            new Thread(new Runnable() {
                                public void run() {
                                    // The price is sent as the text the user typed, not as the
                                    // parsed float.
                                    final CommonResult result = DemandHttpTool.getSingleton()
                                                                              .rebid(context,
                                                                                     quoteId,
                                                                                     editText.getText());
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (isValidContext(context) && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }

                                            // On any failure the rebid dialog stays open so the
                                            // user can change the price and try again.
                                            if (result == null) {
                                                showTipMsg("出价失败，请检查网络或稍后重试");
                                            } else {
                                                if (result.status != 1) {
                                                    showTipMsg(result.msg);
                                                } else {
                                                    // Only a successful rebid closes the dialog and
                                                    // reloads the list to show the new quoting state.
                                                    if (isValidContext(context) && ad.isShowing()) {
                                                        ad.dismiss();
                                                    }
                                                    showTipMsg("出价成功，酒店报价中");
                                                    refreshPage(null);
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            showTipMsg(getString(R.string.no_network_tip));
                        }
                    }
                }
            }
        });
    }

    /** 出价低于最低可出价格时提醒出价过低 */
    private void showPriceTooLowDialog() {
        // Only informs the user; the rebid dialog stays open beneath it with the entered price.
        AlertDialog ad = new AlertDialog.Builder(context).create();
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.view_bid_too_low_alert_dialog);
        // The same 90%-of-screen width as the rebid dialog.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtils.getScreenWidth(QuoteListActivity.this) * 0.9);
        window.setAttributes(params);

        final AlertDialog dialog = ad;
        window.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isValidContext(context) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 通知服务器取消出价
     */
    private void cancelBid() {
        // Asks for confirmation first; the confirm dialog is dismissed before the network check,
        // so without a network the user sees only the tip.
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("确定撤销本次出价？");
        dialog.setButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (CommonUtils.isNetworkAvailable(context)) {
                    final CustomProgressDialog progress = CustomProgressDialog.show(context,
                                                                                    "请稍候...",
                                                                                    true,
                                                                                    null);
                    new Thread(new Runnable() {
                        public void run() {
                            final CommonResult result = DemandHttpTool.getSingleton().cancelBid(context,
                                                                                                bidInfo.demandId);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isValidContext(context) && progress.isShowing()) {
                                        progress.dismiss();
                                    }

                                    if (result == null) {
                                        showTipMsg("取消失败，请检查网络或稍后重试");
                                    } else {
                                        if (result.status != 1) {
                                            showTipMsg(result.msg);
                                        } else {
                                            showTipMsg("撤销成功");
                                            // The page closes only after the server confirms; on
                                            // failure it stays open with the message.
                                            QuoteListActivity.this.finish();
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    showTipMsg(getString(R.string.no_network_tip));
                }
            }
        }, "取消", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 点击事件处理函数
     * @param v 产生事件的视图
     */
    @Override
    public void onClick(View v) {
        // Clicks less than 500 ms after the last accepted one are dropped. With clicks at 0, 300
        // and 600 ms, the one at 300 is ignored and the one at 600 is accepted; lastClickTime
        // starting at 0 lets the first click through.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.title_btn_left: // 返回键
                    back();
                    break;
                case R.id.title_btn_right: // 撤销出价键
                    cancelBid();
                    break;
                case R.id.search_hotel_btn: // 搜索酒店按钮
                    Intent intent = new Intent(QuoteListActivity.this, MainActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP closes any activities above an existing
                    // MainActivity, which then receives this intent in onNewIntent instead of
                    // being created again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The flag extra goes along to MainActivity, which decides what to do with it.
                    intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_INDEX_ACTION");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
