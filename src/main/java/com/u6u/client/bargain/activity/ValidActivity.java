/*
 * Starts a phone login. It fetches an image captcha, checks the typed number and captcha, then
 * asks the server for an SMS code before opening LoginActivity with the phone and captcha. The
 * captcha image is downloaded on a worker thread and passed to PicHandler, which is created on the
 * main thread and puts the image into the ImageView. Verification runs in two steps on one
 * background thread: the captcha check, then the SMS request only if the check returns status 1.
 * Results come back through runOnUiThread. A static instance field points at the live screen
 * between onCreate and onDestroy.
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
 * 验证手机号
 *
 */
public class ValidActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no ValidActivity is alive;
	 * it also serves as the context for the network check.
	 */
	public static ValidActivity instance = null;
    private long lastClickTime = 0; // 最后一次点击时间
    private EditText phoneView = null; // 手机号
    private EditText inputCodeView = null; // 验证码输入框
    private ImageView vefiryCodeView = null; // 图片验证码
    /**
     * Created on the main thread so handleMessage runs there and can touch the ImageView.
     */
    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = ValidActivity.class.getSimpleName();
        setContentView(R.layout.u6u_bargain_activity_valid);
        
        instance = this;
        
        handler = new PicHandler(); // 在主线程创建

        initTitleBar();
        initContent();
    }
    
    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
    
    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);

        // 标题
        topMenuBar.setTitle("登录");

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
    	phoneView = (EditText)findViewById(R.id.phone);
    	inputCodeView = (EditText)findViewById(R.id.code);
    	vefiryCodeView = (ImageView)findViewById(R.id.verify_code);
    	vefiryCodeView.setOnClickListener(this);
    	findViewById(R.id.next_btn).setOnClickListener(this);
    	loadVerifyCode();
    }
    
    
    /**
     * 加载图片验证码
     */
    private void loadVerifyCode() {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each call downloads a fresh captcha; tapping the image calls this again to
				// replace it.
				Bitmap img = getUrlImage(BargainApplication.SERVER_HOSTS + "?m=passport&a=getImgCoder");
				// A null bitmap from a failed download is still sent, so the image view is cleared
				// rather than left showing the old captcha.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = img;
				handler.sendMessage(msg); 
			}
		}).start();
    }
    
    /**
     * Returns null on any failure, because every exception is caught and only printed; connecting
     * may take up to 6000 ms.
     */
    public Bitmap getUrlImage(String path) {
    	Bitmap bmp = null;
	     try {
	      URL url = new URL(path);
	      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	      conn.setConnectTimeout(6000);
	      conn.setDoInput(true); 
	      conn.setUseCaches(false);
	      conn.connect();
	      InputStream is = conn.getInputStream();
	      
	      // decodeStream also yields null when the body is not a decodable image.
	      bmp = BitmapFactory.decodeStream(is);
	      is.close();
	     } catch (Exception e) {
	      e.printStackTrace();
	     }
	     return bmp;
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
                
            case R.id.verify_code: // 图片验证码
            	loadVerifyCode();
            	break;
           
            case R.id.next_btn: // 下一步
            	// Dashes are removed first, so a 13-character entry with two dashes becomes 11
            	// characters and passes the length check.
            	String phone = phoneView.getText().toString().trim().replaceAll("-", "");
            	
            	if (TextUtils.isEmpty(phone)) {
            		showTipMsg("请输入手机号");
            		return;
            	} else if (phone.length() != 11) {
            		showTipMsg("手机号格式错误");
            		return;
            	}
            	final String inputCode = inputCodeView.getText().toString().trim();
            	if (TextUtils.isEmpty(inputCode)) {
            		showTipMsg("请输入右侧验证码");
            		return;
            	}
            	
            	// Read again without removing dashes; this typed form goes to LoginActivity, while
            	// the SMS request strips the dashes itself.
            	final String formatPhone = phoneView.getText().toString().trim();
            	checkVerifyCode(formatPhone, inputCode);
            	break;
                
            default:
                break;
        }
    }
    
    /**
   	 * 检查验证码
   	 * @param inputCode
   	 */
   	private void checkVerifyCode(final String formatPhone, final String inputCode) {
   		if (CommonUtils.isNetworkAvailable(instance)) { // 有网络连接
   	        
       		final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
       		new Thread(new Runnable() {
   				
   				@Override
   				public void run() {
   					final CommonResult result = BaseHttpTool.getSingleton().checkVerifyCode(inputCode);
   					// The SMS request is sent only after the captcha passes, and both calls run
   					// one after the other on the same worker thread.
   					if (result != null && result.status == 1) {
   						// The same captcha input is sent with the SMS request, together with the
   						// number stripped of dashes.
   						final ObtainSmsCodeResult smsResult = BaseHttpTool.getSingleton().obtainSmsCode(formatPhone.replaceAll("-", ""), inputCode);
   						runOnUiThread(new Runnable() {
   							
   							@Override
   							public void run() {
   								if (isValidContext(context) && dialog.isShowing()) {
   		   							dialog.dismiss();
   		   						}
   								
   		   						if (smsResult == null) { // 通信触发超时异常
   		   							showTipMsg("获取验证码失败，请检查网络或稍后重试");
   		   						} else if (smsResult.status != 1) {
   		   							showTipMsg(smsResult.msg);
   		   						} else {
   		   							showTipMsg("短信验证码已发送");
   		   							// LoginActivity receives the number as typed and the captcha
   		   							// under the keys formatPhone and inputCode; this screen is not
   		   							// finished here.
   		   							Intent intent = new Intent(context, LoginActivity.class);
   		   							intent.putExtra("formatPhone", formatPhone);
   		   							intent.putExtra("inputCode", inputCode);
   		   							startActivity(intent);
   		   						}
   							}
   						});
   					} else {
   						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (isValidContext(context) && dialog.isShowing()) {
		   							dialog.dismiss();
		   						}
								
								// This branch sees either no response or a status other than 1, so
								// these two cases cover it fully.
								if (result == null) { // 通信触发超时异常
		   							showTipMsg("验证失败，请检查网络或稍后重试");
		   						} else if (result.status != 1) {
		   							showTipMsg(result.msg);
		   						}
							}
						});
   					}
   				}
   			}).start();
   	        
   		} else { // 无网络连接
   			showTipMsg(getString(R.string.no_network_tip));
   	    }
   	}
    
    /**
     * 图片加载Handler
     *
     */
    class PicHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
     	   // msg.what is not checked, so every message is treated as a captcha bitmap, which may
     	   // be null.
     	   Bitmap img = (Bitmap)msg.obj;
     	   vefiryCodeView.setImageBitmap(img);
        }
    }
}
