/*
 * Inflates the title bar layout into this FrameLayout and exposes its left and right buttons so
 * screens can attach their own click handling. The show and hide calls return this, so they can be
 * chained.
 */
package com.u6u.client.bargain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u6u.client.bargain.R;

/**
 * 顶部标题栏：左按钮、标题、右按钮
 */
public class TopMenuBar extends FrameLayout {
	private Button leftButton;
	private TextView titleView;
	private Button rightButton;

	public TopMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout directly, so the findViewById calls
		// below find its views.
		LayoutInflater.from(context).inflate(R.layout.whcd_base_view_title_bar, this);
		leftButton = (Button) findViewById(R.id.title_btn_left);
		titleView = (TextView) findViewById(R.id.title_text);
		rightButton = (Button) findViewById(R.id.title_btn_right);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TopMenuBar hideLeftButton() {
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
		leftButton.setVisibility(View.INVISIBLE);
		return this;
	}

	public TopMenuBar showLeftButton() {
		leftButton.setVisibility(View.VISIBLE);
		return this;
	}

	public TopMenuBar hideRightButton() {
		rightButton.setVisibility(View.INVISIBLE);
		return this;
	}

	public TopMenuBar showRightButton() {
		rightButton.setVisibility(View.VISIBLE);
		return this;
	}
}
