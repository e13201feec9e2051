/*
 * Checks a phone number with an SMS code and logs the user in. The phone and an input code come
 * from the intent or the saved state. On create, a 120-second countdown disables the resend
 * button, driven by updateTimeRunnable on handler. The resend button runs ObtainSmsCodeTask, which
 * restarts the countdown when it succeeds. The login button runs login(): a background thread
 * calls the HTTP login and then the chat login. The UI thread then stores the session, registers
 * push and analytics, and closes both this screen and ValidActivity.
 */
package com.u6u.client.bargain.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushManager;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;
import com.u6u.client.bargain.http.response.ObtainSmsCodeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Time in ms of the last accepted click; clicks within 500 ms of it are ignored.
	 */
	private long lastClickTime = 0L;
	/**
	 * Seconds left on the resend countdown; the code button is re-enabled once this reaches 0.
	 */
	private int leftTime = 0;
	
	private String formatPhone;  // 手机号码
	/**
	 * Passed unchanged to the SMS-code request in ObtainSmsCodeTask; it is set only from the
	 * intent or the saved state.
	 */
	private String inputCode;
	
	private EditText codeView;
	private Button codeButton;  // 获取验证码按钮
	private Button loginButton;
	
	/**
	 * The callback returns false and handles no messages; handler serves only to post
	 * updateTimeRunnable on the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	 // 验证码倒计时
    private Runnable updateTimeRunnable = new Runnable() {
    	@Override
        public void run() {
    		// Runs once a second. After initCodeTimer sets 120, the first run shows "119秒", and
    		// the 120th run reaches 0, re-enables the button and stops rescheduling.
    		leftTime--;
    		if(leftTime > 0) {
    			codeButton.setText(String.valueOf(leftTime) + "秒");
    			handler.postDelayed(this, 1000);
    		} else {
    			codeButton.setEnabled(true);
    			codeButton.setText("获取验证码");
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = LoginActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_login);
		
		if(getIntent() != null && getIntent().hasExtra("formatPhone")) {
			formatPhone = getIntent().getStringExtra("formatPhone");
		}
		// Read after the intent extra, so a saved value wins on recreation.
		if(savedInstanceState != null && savedInstanceState.containsKey("formatPhone")) {
			formatPhone = savedInstanceState.getString("formatPhone");
		}
		
		if(getIntent() != null && getIntent().hasExtra("inputCode")) {
			inputCode = getIntent().getStringExtra("inputCode");
		}
		if(savedInstanceState != null && savedInstanceState.containsKey("inputCode")) {
			inputCode = savedInstanceState.getString("inputCode");
		}
		
		// 初始化TitleBar
	    initTitleBar();
		
		// 初始化内容
	    initContent();
	    
	    // Must run after initContent, because it uses codeButton.
	    initCodeTimer();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("formatPhone", formatPhone);
		outState.putString("inputCode", inputCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// 停止验证码倒计时
		handler.removeCallbacks(updateTimeRunnable);
		super.onDestroy();
	}
	
	/**
	 * 初始化TitlBar
	 */
	@Override
	protected void initTitleBar() {
		TopMenuBar topBarView = (TopMenuBar)findViewById(R.id.top_title_bar);
		topBarView.setTitle("短信验证");
		Button leftBtn = topBarView.getLeftButton();
		Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
		leftBtn.setCompoundDrawables(backDrawable, null, null, null);
		leftBtn.setOnClickListener(this);
		topBarView.hideRightButton();
	}
	
	/**
	 * 初始化内容
	 */
	private void initContent() {
		TextView phoneView = (TextView)findViewById(R.id.phone);
		phoneView.setText(formatPhone);
		
		codeView = (EditText)findViewById(R.id.code);
		codeButton = (Button)findViewById(R.id.code_btn); 
		codeButton.setOnClickListener(this);

		loginButton = (Button)findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
	}
	
	private void initCodeTimer() {
		leftTime = 120;
		codeButton.setEnabled(false);
		codeButton.setText(String.valueOf(leftTime) + "秒");
		// The button already shows "120秒", so the first tick is posted one second later.
		handler.postDelayed(updateTimeRunnable, 1000);
	}
	
	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch(v.getId()) {
			case R.id.title_btn_left:
				// 返回
				back();
				break;
			case R.id.code_btn:
				// 点击获取验证码
				String phone = formatPhone.replaceAll("-", "");
				// An empty phone after stripping dashes sends no request; for example,
				// "123-4567-8901" becomes "12345678901".
				if(!TextUtils.isEmpty(phone)) {
					new ObtainSmsCodeTask(phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case R.id.login_btn:
				// 登录
				phone = formatPhone.replaceAll("-", "");
				String code = codeView.getText().toString().trim();
				// An empty code does nothing and shows no tip.
				if(!TextUtils.isEmpty(code)) {
					login(phone, code);
				}
				break;
		}
	}
	
	/**
	 * 登录
	 * @param phone
	 * @param code
	 */
	private void login(final String phone, final String code) {
		// The network is checked on the UI thread before any dialog appears; without a network,
		// only the no-network tip is shown.
		if(CommonUtils.isNetworkAvailable(context)) {
			final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String umengChannel = null;
		            try {
		                ApplicationInfo info = LoginActivity.this.getPackageManager().getApplicationInfo(LoginActivity.this.getPackageName(), PackageManager.GET_META_DATA);
		                // The channel comes from the manifest meta-data and stays null if the
		                // package lookup fails.
		                umengChannel = info.metaData.getString("UMENG_CHANNEL");//获取友盟渠道
		            } catch (PackageManager.NameNotFoundException e) {
		                e.printStackTrace();
		            }
		            // Blocking HTTP call, hence the plain thread. Status 1 marks success; a null
		            // result is treated below as a network failure.
		            final LoginResult result = BaseHttpTool.getSingleton().login(phone, code, umengChannel, CommonUtils.getUniqueDeviceId(context));
		            if(result != null && result.status == 1) {
		                final LoginResult.LoginData loginData = result.data;
				    // Second login, to the chat service, using the account name from the HTTP
				    // result. Each callback moves to the UI thread with runOnUiThread before it
				    // touches views.
				    EMChatManager.getInstance().login(loginData.info.login, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
				            @Override
				            public void onSuccess() {
				                runOnUiThread(new Runnable() 
				                {
				                    public void run() {
				                    	// The dialog is dismissed only while the context is still
				                    	// valid, so nothing is touched on a finished activity.
				                    	if(isValidContext(context)) {
				    						if (dialog.isShowing()) {
				    							dialog.dismiss();
				    						}
				    					}
				                        // The chat name and password are kept in the application
				                        // singleton.
				                        BargainApplication.getInstance().setUserName(loginData.info.login);
				                        BargainApplication.getInstance().setPassword("CHAT_PASSWORD_PLACEHOLDER");

				                        // 加载所有本地会话
				    			        EMChatManager.getInstance().loadAllConversations();
				                        
					                    // 保存登录信息
										BaseHttpTool.getSingleton().saveLoginInfo(context, loginData);
										// The push account is the login name, while the analytics
										// sign-in below uses the phone number from tel.
										XGPushManager.registerPush(context, loginData.info.login);  // 注册信鸽
											
											// 手动上传友盟游戏统计信息
											UMGameAgent.onProfileSignIn(loginData.info.tel); // 调用角色登录接口
											MobclickAgent.onEvent(context, "umeng_login_event_id");
								
											showTipMsg("登录成功");
											
											// Closes the earlier ValidActivity through its static
											// instance if one exists, then closes this screen.
											if(ValidActivity.instance != null) {
												ValidActivity.instance.finish();
											}
											LoginActivity.this.finish();
										
				                    }
				                });
				            }

				            @Override
				            public void onProgress(int progress, String status) {

				            }

				            @Override
				            public void onError(int code, String message) {
				                // The login data is not saved on this path, because saveLoginInfo
				                // runs only in onSuccess.
				                runOnUiThread(new Runnable() {
				                    @Override
				                    public void run() {
				                    	if(isValidContext(context)) {
				    						if (dialog.isShowing()) {
				    							dialog.dismiss();
				    						}
				    					}
				                        showTipMsg("登录失败");
				                    }
				                });
				            }
				        });
		            }else {
		            	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(isValidContext(context)) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
								// A null result means no response came back, so the generic
								// no-network tip is shown instead of a server message.
								if(result == null) {
									showTipMsg(getString(R.string.no_network_tip));
								} else {
									showTipMsg(result.msg);
								}
							}
		            		
		            	});
		            }
				}
			}).start();
		} else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	/**
	 * 获取验证码Task
	 *
	 */
	class ObtainSmsCodeTask extends AsyncTask<Void, Void, ObtainSmsCodeResult> {
		/**
		 * Written in doInBackground and read in onPostExecute; there it, together with the result,
		 * decides which tip is shown.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String phone = null;
		
		public ObtainSmsCodeTask(String phone) {
			this.phone = phone;
		}
		
		@Override
		protected void onCancelled() {
			if(dialog != null) {
				if(isValidContext(context)) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			if(isValidContext(context)) {
				// dialog stays null when the context is not valid, which onCancelled checks for.
				dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			}
		}
		
		@Override
		protected ObtainSmsCodeResult doInBackground(Void... params) {
			ObtainSmsCodeResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if(isNetworkAvailable) {
				// Sends the dash-stripped phone together with inputCode.
				result = BaseHttpTool.getSingleton().obtainSmsCode(phone, inputCode);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(ObtainSmsCodeResult result) {
			onCancelled();
			// No network and a null response both end in the same no-network tip.
			if(isNetworkAvailable && result != null) {
				if(result.status != 1) {
					// 提示错误信息
					showTipMsg(result.msg);
				} else {
					if(result.status == 1) {
						showTipMsg("发送成功");
						// On success the 120-second countdown starts again from the beginning.
						initCodeTimer();
					} else {
						showTipMsg(result.msg);
					}
				}
			} else {
				showTipMsg(getString(R.string.no_network_tip));
			}
		}
	}
}
