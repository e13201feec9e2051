/*
 * Shows the user's bills as a list, either finished or unfinished depending on an intent flag that
 * is kept across state saves, and reloads that list from the server each time the screen resumes.
 * Most network actions run as AsyncTasks on the thread pool: each checks connectivity in the
 * background, shows a progress dialog before it starts, closes it afterwards by calling its own
 * onCancelled, and then passes the result to setBillList or opens another screen. The delete and
 * cancel tasks fetch the list again after a successful request, so the list refreshes within the
 * same task. isFristLoad is shared between the tasks and setBillList: while it is true a failure
 * replaces the screen with the failure layout, and after a successful load a failure only shows a
 * tip over the old list. sureBill uses a plain thread and runOnUiThread to chain two requests
 * before opening the confirmation screen.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.BillAdapter;
import com.u6u.client.bargain.domain.DateBillInfo;
import com.u6u.client.bargain.http.BillHttpTool;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.GetBillDetailResult;
import com.u6u.client.bargain.http.response.GetBillsResult;
import com.u6u.client.bargain.http.response.GetHotelDetailResult;
import com.u6u.client.bargain.http.response.GetPayTypeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BillActivity extends BaseActivity {
    
    /**上次点击时间*/
    private long lastClickTime = 0;
    /**内容布局*/
    private FrameLayout contentLayout = null;
    /**订单列表*/
    private ListView billListView = null;
    /**订单数据适配器*/
    private BillAdapter billAdapter = null;
    /**订单列表数据*/
    private List<DateBillInfo> dateBillList = new ArrayList<DateBillInfo>();
    /**空数据布局*/
    private RelativeLayout emptyLayout = null;
    /**网络异常布局*/
    private RelativeLayout failLayout = null;
    /**数据为空布局提示*/
    private TextView emptyTipView = null;
    /**是否第一次加载列表*/
    private boolean isFristLoad = true;
    /**标识是否为已完成订单*/
    private boolean isFinishedBill  = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = BillActivity.class.getSimpleName();
        setContentView(R.layout.u6u_bargain_activity_bill);
        // The intent extra is read first and the saved state is read after it, so on recreation
        // the saved value wins; with neither present the flag stays false and unfinished bills are
        // shown.
        if (getIntent() != null && getIntent().hasExtra("isFinishedBill")) {
            isFinishedBill = getIntent().getBooleanExtra("isFinishedBill", false);
        }
        if (null != savedInstanceState && savedInstanceState.containsKey("isFinishedBill")) {
            isFinishedBill = savedInstanceState.getBoolean("isFinishedBill");
        }
        // Both init calls depend on isFinishedBill, for the title text and for the adapter mode,
        // so they must run after the flag is resolved above.
        initTitleBar();
        initBillList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is built on every resume because an AsyncTask instance can execute only once;
        // reloading here also refreshes the list when the user comes back from a screen this
        // activity opened. executeOnExecutor lets it run alongside other tasks instead of waiting
        // in the serial queue.
        GetBillsTask billTask = new GetBillsTask();
        billTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The mode flag is written before super so that a recreated activity can restore it in
        // onCreate.
        outState.putBoolean("isFinishedBill", isFinishedBill);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
        topMenuBar.setTitle(isFinishedBill ? "我的订单" : "未完成订单");
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to its
        // intrinsic size first; without them the icon would not appear.
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }
    
    /**
     * 初始化订单列表
     */
    private void initBillList() {
        contentLayout = (FrameLayout)this.findViewById(R.id.content_layout);
        emptyLayout = (RelativeLayout)this.findViewById(R.id.empty_layout);
        emptyTipView = (TextView)this.findViewById(R.id.message_tip);
        failLayout = (RelativeLayout)this.findViewById(R.id.fail_layout);
        // The adapter starts with no list; setBillList supplies data later through setList.
        billAdapter = new BillAdapter(this, null, isFinishedBill);
        billListView = (ListView)this.findViewById(R.id.bill_list_id);
        billListView.setAdapter(billAdapter);
    }
    
    /**
     * 加载订单详情信息
     * @param billId
     */
    public void loadBillDetail(String billId) {
        // Each call starts a separate task, so repeated calls can run several requests at once,
        // each with its own dialog.
        GetBillDetailTask billDetailTask = new GetBillDetailTask(billId);
        billDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 加载酒店详细信息
     * @param hotelId
     */
    public void loadHotelDetail(String hotelId) {
        GetHotelDetailTask hotelDetailTask = new GetHotelDetailTask(hotelId);
        hotelDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 删除订单
     * @param billId
     */
    public void deleteBill(String billId){
        new DeleteBillTask(billId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 取消订单
     * 
     * @param billId
     */
    public void cancelBill(String billId) {
        CancelBillTask cancelBillTask = new CancelBillTask(billId);
        cancelBillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置订单列表
     * @param isNetworkAvailable
     * @param result
     */
    private void setBillList(boolean isNetworkAvailable, GetBillsResult result) {
        // The three failure branches differ only in the tip text. The full-screen failure layout
        // is shown only while isFristLoad is true: if the first resume has no network, the failure
        // layout appears; once a load succeeds, a later failure only shows the tip and leaves the
        // current list visible.
        if(false == isNetworkAvailable) {
            this.showTipMsg(getString(R.string.no_network_tip));
            if(isFristLoad) {
                failLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        } else if(null == result) {
            this.showTipMsg(getString(R.string.request_return_exception_tip));
            if(isFristLoad) {
                failLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        } else if(1 != result.status) {
            this.showTipMsg(result.msg);
            if(isFristLoad) {
                failLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            // The list is cleared before it is refilled so that repeated loads do not duplicate
            // rows, and isFristLoad becomes false only when the server returns status 1.
            dateBillList.clear();
            isFristLoad = false;
            // Null data and an empty list are treated the same way: the empty layout is shown,
            // with text that depends on the mode.
            if(null != result.data
                && 0 != result.data.size()) {
                failLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                dateBillList.addAll(result.data);
                billAdapter.setList(dateBillList);
            } else {
                failLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTipView.setText(isFinishedBill ? "暂无我的订单" : "暂无未完成订单");
                contentLayout.setVisibility(View.GONE);
            }
            // Notifying in both branches also updates the adapter when the list was just cleared
            // and left empty.
            billAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Debounces clicks to one per 500 ms. Only accepted clicks update lastClickTime, so with a
        // click accepted at t=1000, a click at t=1300 is ignored and a click at t=1600 is
        // accepted.
        if((System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        switch(v.getId()) {
        case R.id.title_btn_left:
            returnMinePage();
            break;
        default:
            break;
        }
    }
    
    /**
     * 返回我的页面
     */
    private void returnMinePage() {
        //设置返回我的页面
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP together with SINGLE_TOP, an existing MainActivity in the task has the
        // activities above it removed and receives this intent instead of being recreated; the
        // "flag" extra selects the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_MINE_ACTION");
        startActivity(intent);
        // Finishing here keeps this screen out of the back stack after it returns.
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean isHandle = false;
        //监控手机返回按键事件
        if(KeyEvent.KEYCODE_BACK == keyCode){
            returnMinePage();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }
    
    /**
     * Loads the list for the current mode and hands the outcome to setBillList, which handles the
     * no-network, null and error-status cases.
     */
    class GetBillsTask extends AsyncTask<Void, Void, GetBillsResult>{
        
        /**与网络的连接情况*/
        private boolean isNetworkAvailable = false;
        /** 加载等待的提示*/
        private CustomProgressDialog dialog = null;
        
        public GetBillsTask() {}
        
        @Override
        protected void onCancelled() {
            // onCancelled also serves as the dialog-closing helper that onPostExecute calls. The
            // dialog is set to null only if it was still showing, and nothing is touched when the
            // context is no longer valid.
            if(null != dialog && isValidContext(context)) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            if(isValidContext(context)) {
                // If the context is invalid no dialog is created, dialog stays null, and the later
                // close call does nothing.
                dialog = CustomProgressDialog.show(context,"请稍后...", true, null);
            }
        }

        @Override
        protected GetBillsResult doInBackground(Void... params) {
            GetBillsResult result = null;
            // step 0: 判断网络状态
            isNetworkAvailable = CommonUtils.isNetworkAvailable(BillActivity.this.context);
            if(isNetworkAvailable) {
                //step 1 : 从网络中获取数据
                result = BillHttpTool.getSingleton().getBills(BillActivity.this.context, isFinishedBill ? 2 : 0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetBillsResult result) {
            // The dialog is closed before the result is applied so that it never stays over the
            // updated list.
            onCancelled();
            setBillList(isNetworkAvailable, result);
        }
    }
    
    class GetBillDetailTask extends AsyncTask<Void, Void, GetBillDetailResult>{
        
        /**与网络的连接情况*/
        private boolean isNetworkAvailable = false;
        /** 加载等待的提示*/
        private CustomProgressDialog dialog = null;
        /**订单id*/
        private String billId;
        
        public GetBillDetailTask(String billId) {
            this.billId = billId;
        }
        
        @Override
        protected void onCancelled() {
            if(null != dialog && isValidContext(context)) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            if(isValidContext(context)) {
                dialog = CustomProgressDialog.show(context,"请稍后...", true, null);
            }
        }

        @Override
        protected GetBillDetailResult doInBackground(Void... params) {
            GetBillDetailResult result = null;
            // step 0: 判断网络状态
            isNetworkAvailable = CommonUtils.isNetworkAvailable(BillActivity.this.context);
            if(isNetworkAvailable) {
                //step 1 : 从网络中获取数据
                result = BillHttpTool.getSingleton().getBillDetail(BillActivity.this.context, billId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetBillDetailResult result) {
            onCancelled();
            // Checks run in order: connectivity, then a null response, then status; only status 1
            // reaches the success branch.
            if(false == isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
            } else if(null == result) {
                showTipMsg(getString(R.string.request_return_exception_tip));
            } else if(1 != result.status) {
                showTipMsg(result.msg);
            } else {
                // The detail data goes to BillDetailActivity as a Serializable under
                // "billDetailInfo".
                Intent intent = new Intent(context,BillDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("billDetailInfo", result.data);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
    
    @SuppressLint("SimpleDateFormat") 
    class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult>{
        
        /**与网络的连接情况*/
        private boolean isNetworkAvailable = false;
        /** 加载等待的提示*/
        private CustomProgressDialog dialog = null;
        /*酒店id*/
        private String hotelId = null;
        /**入住时间*/
        Date checkTime;
        /** 离店时间*/
        Date leaveTime;
        /**
         * Each task has its own formatter, so the non-thread-safe SimpleDateFormat is never shared
         * between worker threads.
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
        public GetHotelDetailTask(String hotelId) {
            this.hotelId = hotelId;
        }
        
        @Override
        protected void onCancelled() {
            if(null != dialog && isValidContext(context)) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            if(isValidContext(context)) {
                dialog = CustomProgressDialog.show(context,"请稍后...", true, null);
            }
        }

        @Override
        protected GetHotelDetailResult doInBackground(Void... params) {
            GetHotelDetailResult result = null;
            // step 0: 判断网络状态
            isNetworkAvailable = CommonUtils.isNetworkAvailable(BillActivity.this.context);
            if(isNetworkAvailable) {
                // The stay is always today to tomorrow. Calendar.add rolls over month and year
                // ends, so a run on the last day of a month gives the first of the next month as
                // the leave date.
                Calendar todayTime = Calendar.getInstance();
                // The dates are set only when the network is available; otherwise they stay null,
                // but onPostExecute then stops at the no-network branch and never reads them.
                checkTime = todayTime.getTime();
                todayTime.add(Calendar.DATE, 1);
                leaveTime= todayTime.getTime();
                //step 1 : 从网络中获取数据
                result = HotelHttpTool.getSingleton().getHotelDetail(hotelId,timeFormat.format(checkTime), timeFormat.format(leaveTime));
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetHotelDetailResult result) {
            onCancelled();
            if(false == isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
            } else if(null == result) {
                showTipMsg(getString(R.string.request_return_exception_tip));
            } else if(1 != result.status) {
                showTipMsg(result.msg);
            } else {
                // The room count is fixed at one and passed as a string along with the hotel data
                // and the two Date objects.
                String hourseNum = "1";
                Intent intent = new Intent(context,HotelPageActivity.class);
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
    
    /**
     * 删除订单任务
     */
    class DeleteBillTask extends AsyncTask<Void, Void, GetBillsResult> {
        
        /**与网络的连接情况*/
        private boolean isNetworkAvailable = false;
        /** 加载等待的提示*/
        private CustomProgressDialog dialog = null;
        /**订单id*/
        private String billId  = null;
        
        public DeleteBillTask(String billId) {
            this.billId = billId;
        }

        @Override
        protected void onCancelled() {
            if(null != dialog && isValidContext(context)) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            if(isValidContext(context)) {
                dialog = CustomProgressDialog.show(context,"请稍后...", true, null);
            }
        }

        @Override
        protected GetBillsResult doInBackground(Void... params) {
            GetBillsResult result = null;
            // step 0: 判断网络状态
            isNetworkAvailable = CommonUtils.isNetworkAvailable(BillActivity.this.context);
            if(isNetworkAvailable) {
                //step 1 : 从网络中删除数据
                CommonResult deleteResult = BillHttpTool.getSingleton().deleteBill(BillActivity.this.context, billId);
                // After a successful delete, isFristLoad is reset so that a failed refetch shows
                // the failure layout instead of a list that still contains the deleted bill; a
                // successful refetch sets it back to false in setBillList.
                if(null != deleteResult && 1 == deleteResult.status) {
                    isFristLoad = true;
                    result = BillHttpTool.getSingleton().getBills(BillActivity.this.context, isFinishedBill ? 2 : 0);
                } else if(null != deleteResult) {
                    // A failed delete is wrapped in a GetBillsResult carrying its status and msg,
                    // so setBillList shows the server message through its status branch. A null
                    // delete response leaves result null, which gives the request-exception tip.
                    result = new GetBillsResult();
                    result.status = deleteResult.status;
                    result.msg = deleteResult.msg;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetBillsResult result) {
            onCancelled();
            setBillList(isNetworkAvailable, result);
        }
    }

    /**
     * 取消订单任务
     */
    class CancelBillTask extends AsyncTask<Void, Void, GetBillsResult> {

        /** 与网络的连接情况 */
        private boolean isNetworkAvailable = false;
        /** 加载等待的提示 */
        private CustomProgressDialog dialog = null;
        /** 订单id */
        private String billId = null;

        public CancelBillTask(String billId) {
            this.billId = billId;
        }

        @Override
        protected void onCancelled() {
            if (null != dialog && isValidContext(context)) {
                if (dialog.isShowing()) {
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
        protected GetBillsResult doInBackground(Void... params) {
            GetBillsResult result = null;
            // step 0: 判断网络状态
            isNetworkAvailable = CommonUtils
                    .isNetworkAvailable(BillActivity.this.context);
            if (isNetworkAvailable) {
                // step 1 : 向网络发出取消订单请求
                CommonResult cancelResult = BillHttpTool.getSingleton()
                        .cancelBill(BillActivity.this.context, billId);
                if (null != cancelResult
                        && 1 == cancelResult.status) {
                    // Follows the delete flow: on status 1 the list is refetched with first-load
                    // handling, a non-1 status is wrapped so its message is shown, and a null
                    // response becomes the request-exception tip.
                    isFristLoad = true;
                    result = BillHttpTool.getSingleton().getBills(
                            BillActivity.this.context, isFinishedBill ? 2 : 0);
                } else if (null != cancelResult) {
                    result = new GetBillsResult();
                    result.status = cancelResult.status;
                    result.msg = cancelResult.msg;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetBillsResult result) {
            onCancelled();
            setBillList(isNetworkAvailable, result);
        }
    }
    
    /**
     * 去确认页面
     * @param hotelId
     * @param billId
     */
    public void sureBill(final String hotelId,final String billId){
        // Connectivity is checked on the UI thread before any work starts; when offline only the
        // tip is shown and no dialog opens.
        if(CommonUtils.isNetworkAvailable(context)) {
            final CustomProgressDialog dialog = CustomProgressDialog
                    .show(context, "请稍候...", true, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The pay-type request is sent only after the bill detail returns status 1,
                    // because SureBillActivity needs both results.
                    final GetBillDetailResult result = BillHttpTool.getSingleton().getBillDetail(context, billId);
                    if (null != result && 1 == result.status) {
                        final GetPayTypeResult payTypeResult = HotelHttpTool.getSingleton().getHotelPayType(context, hotelId);
                        // The worker thread cannot touch views, so closing the dialog and starting
                        // the activity are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (isValidContext(context)) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                if (null != payTypeResult && payTypeResult.status == 1) {
                                    Intent intent = new Intent(context, SureBillActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("billDetailInfo", result.data);
                                    bundle.putSerializable("payType", payTypeResult.data);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else if(null == payTypeResult) {
                                    showTipMsg(getString(R.string.no_network_tip));
                                } else {
                                    showTipMsg(payTypeResult.msg);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isValidContext(context)) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                // Unlike the AsyncTasks, a null detail response here shows the
                                // no-network tip instead of the request-exception tip.
                                if (null == result) {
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
            this.showTipMsg(getString(R.string.no_network_tip));
        }
    }
}
