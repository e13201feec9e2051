/*
 * Confirms a phone number change with an SMS code. The screen takes the new number from its
 * intent, collects the code, and sends both through an AsyncTask. The number is kept in a field
 * and saved in instance state, so it survives recreation. On success the task gives the number
 * back to ValidUpdatePhoneActivity as its result, finishes that screen, and then finishes this
 * one.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.http.MineHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

/**
 * 更换手机号
 *
 */
public class UpdatePhoneActivity extends BaseActivity {

    private long lastClickTime = 0; // 最后一次点击时间
    /**
     * The number being confirmed; it is never typed here, only received through the intent or
     * restored state.
     */
    private String phone = null; // 手机号
    private EditText codeView = null; // 验证码
    private Button sureButton; // 确认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = UpdatePhoneActivity.class.getSimpleName();
        setContentView(R.layout.u6u_bargain_activity_update_phone);
        
        if (getIntent().hasExtra("phone")) {
        	phone = getIntent().getStringExtra("phone");
        }
        
        // Only a non-null saved value replaces the intent's, so a missing key leaves the intent
        // value in place.
        if (savedInstanceState != null && savedInstanceState.getString("phone") != null) { // 活动被异常终止后再启动
        	phone = savedInstanceState.getString("phone");
        }

        initTitleBar();
        initContent();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putString("phone", phone);
    	super.onSaveInstanceState(outState);
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);

        // 标题
        topMenuBar.setTitle("短信验证");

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
    private void initContent() {
    	codeView = (EditText)findViewById(R.id.code);
    	sureButton = (Button)findViewById(R.id.sure_btn);
    	sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return; // 过滤连续触发点击事件
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        switch (v.getId()) {
            case R.id.title_btn_left: // 返回
                back();
                break;

            case R.id.sure_btn: // 确定
            	// An empty code makes the tap a silent no-op, with no tip shown.
            	String code = codeView.getText().toString().trim();
            	if (TextUtils.isEmpty(code)) {
            		return;
            	}
            	// Runs on the shared thread pool rather than the default serial executor, so it is
            	// not queued behind other AsyncTasks.
            	new UpdatePhoneTask(phone, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            	break;

            default:
                break;
        }
    }

    /**
     * 更换手机号
     *
     */
    class UpdatePhoneTask extends AsyncTask<Void, Void, CommonResult> {

    	/**
    	 * Written in doInBackground and read in onPostExecute, which tells a skipped request apart
    	 * from a failed one.
    	 */
    	private boolean isNetworkAvailable = false; // 网络是否可用
        private CustomProgressDialog dialog = null; // 进度条
        /**
         * Values captured when the task is built, so the request uses the number and code as they
         * were at the tap.
         */
        private String phone = null;
        private String code = null;
        
    	public UpdatePhoneTask(String phone, String code) {
    		this.phone = phone;
    		this.code = code;
    	}
    	
		@Override
        protected void onPreExecute() {
        	// The dialog is created only when the context check passes, which is why dismissal
        	// tests for null.
        	if (isValidContext(context)) {
        		dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
        	}
        }
        
        @Override
        protected void onCancelled() {
            if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        
        @Override
        protected CommonResult doInBackground(Void... params) {
            CommonResult data = null;

            // The network check runs on the background thread; with no connection, data stays null
            // and no request is made.
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) { // 有网络连接
                // 发送修改手机号请求, 并获取响应数据
                data = MineHttpTool.getSingleton(). 
                		updatePhone(context, phone, code);
            }
            
            return data;
        }
        
        @Override
        protected void onPostExecute(CommonResult result) {
            
            // Reuses onCancelled to dismiss the progress dialog before the outcome is shown.
            onCancelled();
            
            // No network and a null response share one tip, so a timed-out request is also
            // reported as a network problem.
            if (isNetworkAvailable == false || result == null) { // 网络不可用或通信触发超时异常
            	showTipMsg(getString(R.string.no_network_tip));
                return;
            }
            
            if (result.status != 1) { // 修改失败
            	showTipMsg(result.msg);
            } else if (result.status == 1) { // 修改成功
            	showTipMsg("修改成功");
            	
            	// setResult must come before finish for the number to reach the screen that
            	// started ValidUpdatePhoneActivity; setting it after finish would lose it.
            	if (ValidUpdatePhoneActivity.instance != null) {
            		// 新号码经验证页交回给资料页
            		ValidUpdatePhoneActivity.instance.setResult(RESULT_OK, new Intent().putExtra("phone", phone));
            		ValidUpdatePhoneActivity.instance.finish();
            	}
            	finish();
            } else {
            	showTipMsg(result.msg);
            }
        }
    }
}
