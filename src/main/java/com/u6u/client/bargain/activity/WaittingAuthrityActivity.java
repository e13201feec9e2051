/*
 * Waiting-for-authorization screen under a title bar reading 企业认证; its only handled click is the
 * back button, which onClick routes to back() after a 500 ms debounce.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.widget.TopMenuBar;

/**
 * 等待授权
 */
public class WaittingAuthrityActivity extends BaseActivity {
	
	/**
	 * Time of the last accepted click; clicks within 500 ms of it are ignored.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = WaittingAuthrityActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_waitting_authority);
		initTitleBar();
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("企业认证");
		Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled; any other view id matches no case and does
		// nothing.
		if(System.currentTimeMillis()-lastClickTime>=500){
			lastClickTime = System.currentTimeMillis();
			switch(v.getId()){
			
			case R.id.title_btn_left:
				back();
				break;
			}
		}
	}
	

}
