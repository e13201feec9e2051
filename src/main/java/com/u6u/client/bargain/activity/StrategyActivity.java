/*
 * Shows a bid-strategy help page inside a WebView under a title bar whose back button closes the
 * screen. onCreate sets the layout first, then builds the title bar and then the web content, so
 * the views exist before they are looked up. A progress dialog opens before the page starts
 * loading, and the chrome client dismisses it once progress reports 100. Taps are debounced
 * through a shared last-click timestamp.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

/**
 * 出价攻略 
 *
 */
public class StrategyActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last accepted click; onClick compares against it to drop taps
     * that arrive within 500 ms.
     */
    private long lastClickTime = 0; // 最后一次点击时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = StrategyActivity.class.getSimpleName();
        setContentView(R.layout.u6u_bargain_activity_strategy);

        initTitleBar();
        initContentLayout();
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);

        // 标题
        topMenuBar.setTitle("出价攻略");

        // 左边按钮
        Button leftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
                leftDrawable.getIntrinsicHeight());
        leftButton.setCompoundDrawables(leftDrawable, null, null, null);
        leftButton.setOnClickListener(this);

        // 右边按钮
        topMenuBar.hideRightButton();
    }

    /**
     * 初始化内容布局
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initContentLayout() {
        // Shown before loading starts; the chrome client below is the only place that dismisses
        // it.
        final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍后...", true, null);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setUseWideViewPort(true);// 调整图片至适合的大小
        webView.getSettings().setSupportZoom(true);// 支持缩放(适配到当前屏幕)
        webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        webView.getSettings().setLoadsImagesAutomatically(true); // 加载图片
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.setWebViewClient(new WebViewClient() {

            // Loading every navigated link into the same WebView and returning true keeps links
            // inside this screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress can reach 100 more than once, for example after following a link, so
                // the isShowing check stops later callbacks from dismissing an already closed
                // dialog, and the context check avoids dismissing after the screen has gone.
                if (newProgress == 100) {
                    if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        webView.loadUrl("http://mapi.example:88/info/help");
    }

    @Override
    public void onClick(View v) {
        // Example: a tap 300 ms after one accepted at 700 ms is ignored and lastClickTime stays
        // 700, so a tap at 1250 ms is accepted.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return; // 过滤连续触发点击事件
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        switch (v.getId()) {
            case R.id.title_btn_left: // 返回
                back();
                break;

            default:
                break;
        }
    }
}
