/*
 * Shows the payment result screen with two exits: back to MainActivity or on to the finished bills
 * list. The PayInfo from the launching intent is kept across recreation through the saved instance
 * state. The hardware back key is consumed, so only those two buttons leave the screen.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.MainActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.PayInfo;
import com.u6u.client.bargain.widget.TopMenuBar;

/**
 * 支付结果
 */
public class PayResultActivity extends BaseActivity {
    private long lastClickTime = 0;
    
    public PayInfo payInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = PayResultActivity.class.getSimpleName();

        setContentView(R.layout.u6u_bargain_activity_pay_result);

        if(getIntent() != null && getIntent().hasExtra("payInfo")){
            payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        }
        // Saved state is read after the intent, so a restored payInfo replaces the intent extra.
        if(savedInstanceState != null && savedInstanceState.containsKey("payInfo")){
            payInfo = (PayInfo) savedInstanceState.getSerializable("payInfo");
        }
        
        initTitleBar();
        initContentLayout();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only stored when present, so onCreate's containsKey check fails and the intent value
        // stands.
        if(payInfo != null){
            outState.putSerializable("payInfo", payInfo);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle("支付结果");

        titleBar.hideLeftButton().hideRightButton();
    }

    private void initContentLayout() {
        findViewById(R.id.return_home).setOnClickListener(this);
        findViewById(R.id.view_bill).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(System.currentTimeMillis() - lastClickTime < 500){    //过滤掉0.5秒内的连续点击
            return;
        }
        lastClickTime = System.currentTimeMillis();
        
        switch (v.getId()) {
            case R.id.return_home:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity
                // and hands it this intent instead of creating a new one; the flag extra is passed
                // along for MainActivity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("flag", "com.u6u.pzww.FORWARD_TO_INDEX_ACTION");
                startActivity(intent);
                break;
            case R.id.view_bill:
                Intent billIntent = new Intent(context, BillActivity.class);
                billIntent.putExtra("isFinishedBill", true);
                startActivity(billIntent);
                break;

            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen closes only through its buttons;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
