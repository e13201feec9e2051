/*
 * Screen for changing the account's phone number. It fetches an image captcha on a worker thread
 * and hands the Bitmap to PicHandler, which shows it on the UI thread. Pressing the confirm button
 * makes onClick check the phone and typed code locally. checkVerifyCode then asks the server, off
 * the UI thread, to verify the captcha and, if it passes, to send an SMS code to the phone.
 * Results come back through runOnUiThread, which dismisses the progress dialog and either shows
 * the server's message or opens UpdatePhoneActivity with the dash-free number; tapping the captcha
 * image loads a new one.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.ObtainSmsCodeResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 修改手机号验证图形界面
 */
public class ValidUpdatePhoneActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists;
	 * checkVerifyCode passes it as the context for the network check.
	 */
	public static ValidUpdatePhoneActivity instance = null;
	private Handler handler;
	/**
	 * Time of the last accepted click; onClick ignores clicks that come less than 500 ms after it.
	 */
	private long lastClickTime = 0l;
	private EditText phoneView;
	private EditText inputCodeView;
	private ImageView vefiryCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = ValidActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_valid_update_phone);
		
		instance = this;
		// Created in onCreate on the UI thread, so messages sent from the loader thread are
		// handled on the UI thread, where the ImageView may be updated.
		handler = new PicHandler();
		
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("更改手机");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        
        topMenuBar.hideRightButton();
	}
	
	private void initContent(){
		phoneView = (EditText)findViewById(R.id.phone);
		inputCodeView = (EditText)findViewById(R.id.code);
		vefiryCodeView = (ImageView)findViewById(R.id.verify_code);
		vefiryCodeView.setOnClickListener(this);
		findViewById(R.id.sure_btn).setOnClickListener(this);
		
		loadVerifyCode();
	}
	
	/**
	 * 加载验证码
	 */
	private void loadVerifyCode(){
		// The download runs on a new thread because blocking network access is not allowed on the
		// UI thread; the Bitmap, or null on failure, goes to PicHandler as message 0.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap img = getUrlImage(BargainApplication.SERVER_HOSTS+"?m=passport&a=getImgCoder");
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = img;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 加载url图片
	 */
	public Bitmap getUrlImage(String url) {
        // Stays null if any step throws or the stream cannot be decoded; the exception is only
        // printed, so callers must accept a null Bitmap.
        Bitmap img = null;
        try {
            URL picurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            conn.connect();
            InputStream is = conn.getInputStream();//获得图片的数据流
            img = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }
	
	class PicHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			Bitmap img = (Bitmap)msg.obj;
			// A null Bitmap from a failed download clears the image view rather than keeping the
			// previous captcha.
			vefiryCodeView.setImageBitmap(img);
		}
		
	}

	@Override
	public void onClick(View view) {
		// With the last accepted click at 1000 ms, a click at 1300 ms is dropped and one at 1500
		// ms is handled.
		if(System.currentTimeMillis()-lastClickTime>=500){
			lastClickTime = System.currentTimeMillis();
			switch(view.getId()){
			
				case R.id.title_btn_left:
					back();
					break;
					
				case R.id.sure_btn:
					//校验手机号
					String phone = phoneView.getText().toString().trim().replaceAll("-", "");
					if(TextUtils.isEmpty(phone)){
						showTipMsg("请输入手机号");
						return;
					}else{
						if(phone.length()!=11){
							showTipMsg("手机号格式错误");
							return;
						}
					}
					String inputCode = inputCodeView.getText().toString().trim();
					if(TextUtils.isEmpty(inputCode)){
						showTipMsg("请输入右侧验证码");
						return;
					}
					// The form with dashes is passed on; checkVerifyCode strips the dashes itself
					// before sending the number and before putting it in the Intent.
					String formatPhone = phoneView.getText().toString().trim();
					checkVerifyCode(formatPhone,inputCode);				
					break;
					
				// 验证码
				case R.id.verify_code:
					loadVerifyCode();
					break;
			}
		}
	}
	
	private void checkVerifyCode(final String formatPhone,final String inputCode){
		// Without a network connection only a tip is shown, and no dialog or request starts.
		if(CommonUtils.isNetworkAvailable(instance)){
			final CustomProgressDialog dialog = CustomProgressDialog.show(context,"请稍候...",true,null);
			
			new Thread(new Runnable() {
	            
	            @Override
	            public void run(){
	            	// Blocking HTTP calls run on this worker thread; the SMS code is requested
	            	// only after the server accepts the captcha with status 1, and the same
	            	// captcha text is sent with that request.
	            	final CommonResult result = BaseHttpTool.getSingleton().checkVerifyCode(inputCode);
					if(result!=null&&result.status==1){
						//校验成功
						final ObtainSmsCodeResult smsResult = BaseHttpTool.getSingleton().obtainSmsCode(formatPhone.replaceAll("-", ""),inputCode);
						runOnUiThread(new Runnable() {
							
							@Override
			                public void run() {
								// The dialog is dismissed only while the context is still usable,
								// since the user may have left the screen during the request.
								if(isValidContext(context)){
									if(dialog.isShowing()){
										dialog.dismiss();
									}
								}
								
								// A null result is treated as a network failure, and a status
								// other than 1 shows the server's own msg.
								if(smsResult==null){
									showTipMsg("获取验证码失败，请检查网络或稍后重试");
								}else{
									if(smsResult.status!=1){
										showTipMsg(smsResult.msg);
									}else{
										showTipMsg("短信验证码已发送");
										//跳转到输入验证码界面
										Intent intent = new Intent(context,UpdatePhoneActivity.class);
										intent.putExtra("phone", formatPhone.replaceAll("-", ""));
										startActivity(intent);
									}
								}
							}
							
						});
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
			                public void run() {
								if(isValidContext(context)){
									if(dialog.isShowing()){
										dialog.dismiss();
									}
								}
								
								if(result==null){
									showTipMsg("验证失败，请检查网络或稍后重试");
								}else{
									if(result.status!=1){
										showTipMsg(result.msg);
									}
								}
							}
							
						});
					}
	            }
	        }).start();
		}else{
			showTipMsg(getString(R.string.no_network_tip));
		}
	}

}
