/*
 * Wraps an AlertDialog that is shown as soon as it is built and fills its window with a custom
 * layout holding a title, a message and either a two-button or a one-button row. Callers set text
 * and buttons after construction, since the views already exist by then, and close it through
 * dismiss. Each setButton overload shows one row and hides the other, so the last call decides
 * which row is visible.
 */
package com.u6u.client.bargain.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.client.bargain.R;
import com.u6u.client.bargain.utils.DisplayUtils;

/**
 * 自定义对话框
 * 
 */
public class CustomAlertDialog {

	/**
	 * Used to resolve resource strings and, in dismiss, to check whether the activity is
	 * finishing.
	 */
	private Activity context;
	/** 本项目样式对话框 */
	private TextView titleView, messageView;
	/** 两个按钮相关 */
	private LinearLayout twoButtonLinearLayout;
	private TextView positiveButtonView, negativeButtonView;
	/** 一个按钮相关 */
	private LinearLayout oneButtonLinearLayout;
	private TextView okButtonView;

	private AlertDialog ad;

	/**
	 * Null until setOnDismissListener is called; the forwarding listener set in the constructor
	 * reads this field at dismiss time, so it can be set or replaced at any point.
	 */
	private OnDismissListener onDismissListener = null;

	public CustomAlertDialog(Activity context) {
		this.context = context;

		ad = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because AlertDialog builds its own content when first
		// shown; replacing the window content afterwards keeps the custom layout in place.
		ad.show();
		ad.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (null != onDismissListener) {
					onDismissListener.onDismiss(dialog);
				}
			}
		});

		Window window = ad.getWindow();
		window.setContentView(R.layout.view_custom_alert_dialog);

		// 设置对话框显示宽度
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is 80% of the screen width: a 1080-pixel screen gives 864.
		params.width = (int) (DisplayUtils.getScreenWidth(context) * 0.8);
		window.setAttributes(params);
		// 设置对话框显示高度
		LinearLayout rootLayout = (LinearLayout) window.findViewById(
				R.id.root_layout);
		// With that width the minimum height is (int)(864 * 0.6) = 518.
		int height = (int) (params.width * 0.6);	// 以宽度的3/5作为高度
		rootLayout.setMinimumHeight(height);

		titleView = (TextView) window.findViewById(R.id.alert_dialog_title);

		messageView = (TextView) window.findViewById(R.id.alert_dialog_content);

		twoButtonLinearLayout = (LinearLayout) window
				.findViewById(R.id.alert_dialog_two_button_layout);
		positiveButtonView = (TextView) window
				.findViewById(R.id.alert_confirm_button);
		negativeButtonView = (TextView) window
				.findViewById(R.id.alert_cancel_button);

		oneButtonLinearLayout = (LinearLayout) window
				.findViewById(R.id.alert_dialog_one_button_layout);
		okButtonView = (TextView) window.findViewById(R.id.alert_ok_button);
	}

	public void setCancelable(boolean isCancelable) {
		ad.setCancelable(isCancelable);
	}

	public void setTitle(int resourceid) {
		titleView.setText(context.getString(resourceid));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(int resourceid) {
		messageView.setText(context.getString(resourceid));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setButton(int postiveResourceId,
			OnClickListener positiveListener, int negativeResourceId,
			OnClickListener negativeListener) {
		// Shows the two-button row and hides the one-button row; both resource ids are resolved
		// with the activity's getString.
		twoButtonLinearLayout.setVisibility(View.VISIBLE);
		oneButtonLinearLayout.setVisibility(View.GONE);

		positiveButtonView.setText(context.getString(postiveResourceId));
		positiveButtonView.setOnClickListener(positiveListener);
		negativeButtonView.setText(context.getString(negativeResourceId));
		negativeButtonView.setOnClickListener(negativeListener);
	}

	public void setButton(String postiveText, OnClickListener positiveListener,
			String negativeText, OnClickListener negativeListener) {
		twoButtonLinearLayout.setVisibility(View.VISIBLE);
		oneButtonLinearLayout.setVisibility(View.GONE);

		positiveButtonView.setText(postiveText);
		positiveButtonView.setOnClickListener(positiveListener);
		negativeButtonView.setText(negativeText);
		negativeButtonView.setOnClickListener(negativeListener);
	}

	public void setButton(int postiveResourceId, OnClickListener positiveListener) {
		twoButtonLinearLayout.setVisibility(View.GONE);
		oneButtonLinearLayout.setVisibility(View.VISIBLE);

		okButtonView.setText(context.getString(postiveResourceId));
		okButtonView.setOnClickListener(positiveListener);
	}

	public void setButton(String postiveText, OnClickListener positiveListener) {
		twoButtonLinearLayout.setVisibility(View.GONE);
		oneButtonLinearLayout.setVisibility(View.VISIBLE);

		okButtonView.setText(postiveText);
		okButtonView.setOnClickListener(positiveListener);
	}

	public void dismiss() {
		// Does nothing while the activity is finishing or once the dialog is hidden, so a second
		// call has no effect.
		if (!context.isFinishing() && ad.isShowing()) {
			ad.dismiss();
		}
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
