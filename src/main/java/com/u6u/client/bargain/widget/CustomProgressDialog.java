/*
 * Builds a styled loading dialog from a layout that holds a spinner and an optional message. show
 * is the entry point: it fills, configures, animates and displays the dialog in one call.
 */
package com.u6u.client.bargain.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.u6u.client.bargain.R;

/**
 * 加载中对话框：转动的图标和提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		// The content view is set in the constructor so show can find the message and spinner
		// views right after creating the dialog.
		super(context, R.style.progress_dialog);
		setContentView(R.layout.whcd_base_view_progress_dialog);
	}

	/**
	 * 创建并显示对话框
	 * @param message 提示文字，为空时不显示
	 */
	public static CustomProgressDialog show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		TextView messageView = (TextView) dialog.findViewById(R.id.message);
		// A null or empty message hides the text view, so the spinner sits alone.
		if (message == null || message.length() == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The animation starts before show, so the spinner is already turning when the dialog
		// appears. cancelListener may be null.
		dialog.findViewById(R.id.spinner).startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_loading));
		dialog.show();
		return dialog;
	}
}
