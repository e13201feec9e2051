/*
 * Full-width popup sized to its content and created focusable, so it receives the back key.
 */
package com.u6u.client.bargain.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全宽弹出菜单，点击菜单外或返回键关闭
 */
public class BottomPopupWindow extends PopupWindow {

	public BottomPopupWindow(Context context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Setting a non-null background lets the window dismiss on outside touches and on back;
		// this one is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
