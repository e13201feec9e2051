/*
 * Shows the feedback screen: onCreate inflates its layout and sets up the shared top bar, whose
 * left button sends clicks back to onClick, where they are debounced before going back.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.widget.TopMenuBar;

/** 意见反馈 */
public class SuggestionActivity extends BaseActivity {
    /** 上一次点击的时间 */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = SuggestionActivity.class.getSimpleName();

        setContentView(R.layout.u6u_bargain_activity_suggestion);

        initTitleBar();
    }

    /** 标题栏 */
    protected void initTitleBar() {
        TopMenuBar menuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        menuBar.setTitle("意见反馈");

        Button left_btn = menuBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(R.drawable.whcd_base_selector_icon_top_back_btn);
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
        // set to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        left_btn.setCompoundDrawables(drawable, null, null, null);
        left_btn.setOnClickListener(this);

        menuBar.hideRightButton();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped and do not reset the timer:
        // accepted at 1000, a click at 1300 is ignored and one at 1500 is accepted.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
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
}
