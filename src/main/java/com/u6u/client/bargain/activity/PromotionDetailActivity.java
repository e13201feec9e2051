/*
 * Shows one promotion's web page inside a WebView, with the promotion's title in the top bar and a
 * back button. The page URL has the user id from the stored login info and a client tag appended
 * as query parameters. A loading dialog stays up until the page reports full progress, and links
 * open inside the same WebView.
 */
package com.u6u.client.bargain.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.PromotionInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

public class PromotionDetailActivity extends BaseActivity {

	private long lastClickTime = 0;
	private PromotionInfo promotionInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = PromotionDetailActivity.class.getSimpleName();
		setContentView(R.layout.activity_promotion_detail);
		if (getIntent() != null && getIntent().hasExtra("promotionInfo")) {
			promotionInfo = (PromotionInfo) getIntent().getSerializableExtra("promotionInfo");
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("promotionInfo")) {
			promotionInfo = (PromotionInfo) savedInstanceState.getSerializable("promotionInfo");
		}
		// Both methods read promotionInfo, so it has to be resolved before they run, and it must
		// be non-null.
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle(promotionInfo.title);
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to the
		// intrinsic size first; otherwise the icon would not appear.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initContent() {
		// Declared final so that the chrome client below can dismiss it once loading completes.
		final CustomProgressDialog dialog = CustomProgressDialog.show(context, "加载中...", true, null);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps link navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog is dismissed only at 100 percent progress, and only while the
				// activity is still valid and the dialog is showing.
				if (newProgress == 100 && isValidContext(context) && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(context);
		// The separator depends on whether a query string already exists: "a.html?x=1" becomes
		// "a.html?x=1&userId=…&clientSign=Android", and "a.html" becomes
		// "a.html?userId=…&clientSign=Android".
		webView.loadUrl(promotionInfo.url + (promotionInfo.url.contains("?") ? "&" : "?") + "userId=" + loginData.getInfo().id +"&clientSign=Android");
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		default:
			break;
		}
	}

}
