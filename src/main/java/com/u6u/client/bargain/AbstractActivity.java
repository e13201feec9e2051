/*
 * Base for every screen: it records a logging tag from the runtime subclass, picks the context
 * used for tips and dialogs, and supplies no-op refreshPage and onClick hooks that subclasses
 * override.
 */
package com.u6u.client.bargain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.u6u.client.bargain.utils.CommonUtils;

/**
 * 所有界面的基类。作为MainActivity标签页的子界面时，context为父界面，对话框才能显示
 */
public abstract class AbstractActivity extends Activity implements View.OnClickListener {
	protected String TAG = getClass().getSimpleName();

	protected Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent() is non-null only when this activity is hosted inside another activity, so
		// tips then go through the host.
		context = getParent() != null ? getParent() : this;
	}

	/** 初始化标题栏 */
	protected abstract void initTitleBar();

	/** 刷新页面数据 */
	protected void refreshPage(Object param) {
	}

	@Override
	public void onClick(View v) {
	}

	protected void showTipMsg(String msg) {
		CommonUtils.showTipMsg(context, msg);
	}

	/** 界面是否仍可用(未结束) */
	protected boolean isValidContext(Context c) {
		// The argument must be an Activity, or the cast fails.
		return !((Activity) c).isFinishing();
	}

	/** 返回上一页 */
	protected void back() {
		finish();
	}
}
