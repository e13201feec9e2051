/*
 * Shows the signed-in user's bids in a paged list whose header icon plays an animation while data
 * loads. Every load goes through refreshPage, which initContent, onResume and the list's refresh
 * and load-more callbacks all call. refreshPage fetches the bids on a background thread, then
 * returns to the UI thread to dismiss the progress dialog and either show the empty layout or hand
 * the data to the adapter. Tapping a row opens QuoteListActivity with the selected BidInfo.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.u6u.client.bargain.AbstractActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.BidListAdapter;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.DemandHttpTool;
import com.u6u.client.bargain.http.response.GetBidsResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.PageListView;
import com.u6u.client.bargain.widget.TopMenuBar;

public class BidListActivity extends AbstractActivity {

    /**
     * Time of the last accepted click, used by onClick to ignore taps less than 500 ms apart;
     * starting at 0 means the first click always passes.
     */
    private long lastClickTime = 0;

    private LayoutInflater inflater = null;
    private PageListView bidListView = null;
    private BidListAdapter bidListAdapter = null;

    private RelativeLayout emptyLayout = null;

    private ImageView sunView = null;

    /**
     * Both callbacks reload the whole list rather than appending a page. Pull refresh and pull
     * load are turned off in initContent, so these run only if they are turned on again.
     */
    private PageListView.PageListViewListener bidListViewListener = new PageListView.PageListViewListener() {

        @Override
        public void onRefresh() {
            // Posting puts the reload on the handler's thread, which is the UI thread because the
            // handler is created when the activity is constructed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPage(null);
                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPage(null);
                }
            });
        }
    };

    /**
     * The callback returns false, so any message falls through to Handler's default handling; the
     * handler is used only to post Runnables.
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
        TAG = BidListActivity.class.getSimpleName();
        setContentView(R.layout.u6u_bargain_activity_bid_list);
        inflater = LayoutInflater.from(context);

        initTitleBar();
        initContent();
    }

    @Override
    protected void onResume() {
        // Reloads each time the activity returns to the foreground, for example after going back
        // from QuoteListActivity, so the list reflects bids changed there.
        refreshPage(null);
        super.onResume();
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);

        topMenuBar.setTitle("砍价单");
        topMenuBar.hideLeftButton();
        topMenuBar.hideRightButton();
    }

    private void initContent() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        bidListView = (PageListView) findViewById(R.id.bid_list_id);
        bidListView.setPullRefreshEnable(false);
        bidListView.setPullLoadEnable(false);

        //lisview 头部视图
        View header = inflater.inflate(R.layout.u6u_bargain_view_quote_list_header, null);
        sunView = (ImageView) header.findViewById(R.id.sun_icon);
        bidListView.addHeaderView(header);

        bidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position counts the header row. A header added with addHeaderView(View) has null
                // data, so tapping it gives null and is skipped by the check below.
                BidInfo bidInfo = (BidInfo) bidListView.getItemAtPosition(position);
                if (bidInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bidInfo", bidInfo);
                    Intent intent = new Intent(context, QuoteListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        // The adapter starts with a null list and gets its data only from setList in refreshPage.
        bidListAdapter = new BidListAdapter(this, null);
        bidListView.setPageListViewListener(bidListViewListener);
        bidListView.setAdapter(bidListAdapter);

        refreshPage(null);
    }

    @Override
    protected void refreshPage(Object msg) {

        //先清除旧动画
        sunView.clearAnimation();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.waitting_radar);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        sunView.startAnimation(animation);

        // A user who is not signed in gets the empty layout and no request is made.
        if (BaseHttpTool.getSingleton().getLoginInfo(context) != null) {

            if (CommonUtils.isNetworkAvailable(context)) {

                // The progress dialog is shown before the worker thread starts, and the worker's
                // UI-thread callback dismisses it.
                final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
                final Thread demandThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The network call runs off the UI thread; its result is then handed back
                        // with runOnUiThread, because views may only be touched on the UI thread.
                        final GetBidsResult result = DemandHttpTool.getSingleton().getUserBids(context);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Dismissing is skipped when the context is no longer valid, which
                                // avoids touching a dialog whose window is already gone.
                                if (isValidContext(context)) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                // Stopped whatever the outcome, so the list's refresh and load
                                // states always end.
                                bidListView.stopRefresh();
                                bidListView.stopLoadMore();

                                // Only status 1 counts as success. A null result or any other
                                // status leaves the current list and empty view unchanged.
                                if (result != null && result.status == 1) {

                                    // 无数据时显示空视图
                                    if (result.data == null || result.data.size() == 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        bidListView.setVisibility(View.GONE);
                                    } else {
                                        emptyLayout.setVisibility(View.GONE);
                                        bidListView.setVisibility(View.VISIBLE);
                                        bidListAdapter.setList(result.data);
                                        bidListAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        });
                    }
                });

                demandThread.start();

            } else {
                // With no network, only a tip is shown and the existing list stays on screen.
                showTipMsg(getString(R.string.no_network_tip));
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            bidListView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        // Debounce example: an accepted click at 1000 ms sets lastClickTime; a tap at 1300 ms is
        // ignored (300 < 500); a tap at 1600 ms is accepted.
        if ((System.currentTimeMillis() - lastClickTime) >= 500) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {

                default:
                    break;
            }
        }

    }

}
