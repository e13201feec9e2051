/*
 * Lets the user rate a hotel stay on four star bars and write a comment, then posts it for an
 * order. onCreate reads the hotel and order id from the launching intent and lets saved state
 * override them after recreation; onSaveInstanceState writes them back so both survive.
 * submitComment validates the text and asks for confirmation when any bar is unrated. It then
 * hands off to submit, which runs the request on a background thread and reports on the UI thread.
 * On success it also finishes the open BillDetailActivity, if any, before closing itself.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

/**
 * 提交酒店评论
 *
 */
public class SubmitCommentActivity extends BaseActivity {

	private long lastClickTime = 0; // 最后一次点击时间
	/**
	 * Read in initContent to fill the name and address, so it must be set before initContent runs.
	 */
	private HotelInfo hotel = null; // 酒店信息
	/**
	 * Sent with the comment to identify the order being rated.
	 */
	private String billId = null;  // 订单ID
	private EditText contentView = null; // 评论
	private RatingBar time_score_bar,health_score_bar,service_score_bar,facility_score_bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SubmitCommentActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_submit_comment);
		
		if (getIntent().hasExtra("hotel")) {
			hotel = (HotelInfo)getIntent().getSerializableExtra("hotel");
		}
		if (getIntent().hasExtra("billId")) {
			billId = getIntent().getStringExtra("billId");
		}
		
		// Saved state is read after the intent, so values restored after the activity was
		// recreated win over the original extras.
		if (savedInstanceState != null && savedInstanceState.containsKey("hotel")) {
			hotel = (HotelInfo) savedInstanceState.getSerializable("hotel");
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("billId")) {
			billId = savedInstanceState.getString("billId");
		}
		
		initTitleBar();
		initContent();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("hotel", hotel);
		outState.putString("billId", billId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化标题栏
	 */
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		
		// 标题
		topMenuBar.setTitle("给酒店评分");
		
		// 左边按钮
		Button leftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		leftButton.setCompoundDrawables(leftDrawable, null, null, null);
		leftButton.setOnClickListener(this);
		
		// 右边按钮
		topMenuBar.hideRightButton();
	}
	
	
	/**
	 * 初始化
	 */
	private void initContent() {
		TextView nameView = (TextView)findViewById(R.id.name);
		nameView.setText(hotel.name);
		
		TextView addressView = (TextView)findViewById(R.id.address);
		addressView.setText(hotel.address);
		
		contentView = (EditText)findViewById(R.id.content);
		
		time_score_bar = (RatingBar)findViewById(R.id.time_score_bar);
		
		health_score_bar = (RatingBar)findViewById(R.id.health_score_bar);
		
		service_score_bar = (RatingBar)findViewById(R.id.service_score_bar);
		
		facility_score_bar = (RatingBar)findViewById(R.id.facility_score_bar);
		
		findViewById(R.id.comment).setOnClickListener(this);
	}
	
	
	/**
	 * 提交评论
	 */
	private void submitComment() {
		// Trimmed so a comment of only spaces counts as empty and is rejected below.
		final String content = contentView.getText().toString().trim(); // 评论内容
		
		// 校验
		if (TextUtils.isEmpty(content)) {
			showTipMsg("请输入评论内容");
			return;
		}
		final float time_score = time_score_bar.getRating(); // 按时接待评分
		final float health_score = health_score_bar.getRating(); // 卫生评分
		final float service_score = service_score_bar.getRating(); // 服务评分
		final float facility_score = facility_score_bar.getRating(); // 设施评分
		// An untouched bar reports 0, so any value under 0.1 means that aspect was left blank; if
		// the user chooses to continue, the zero ratings are sent as they are.
		if (time_score < 0.1 || health_score < 0.1 || service_score < 0.1 || facility_score < 0.1) {
			final CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("尚有未评星的指标，是否继续提交？");
			dialog.setButton("继续提交", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					submit(content, time_score, health_score, service_score, facility_score);
				}
			}, "取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Returning here leaves submission to the dialog's confirm button, so nothing is sent
			// unless the user chooses to continue.
			return;
		}
		
		submit(content, time_score, health_score, service_score, facility_score);
	}
	
	private void submit(final String content, 
			final float time_score, final float health_score, 
			final float service_score, final float facility_score) {
		// Without a connection, no dialog or thread is started and only the no-network tip is
		// shown.
		if (CommonUtils.isNetworkAvailable(context)) { // 有网络连接
            
    		final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					// A blocking network call, so it runs off the main thread; the facility score
					// is passed before the time, health and service scores.
					final CommonResult result = HotelHttpTool.getSingleton().submitHotelComment(context, billId, facility_score, time_score, health_score, service_score, content);
					// The dialog and the tips touch views, so the result is handled back on the UI
					// thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (isValidContext(context) && dialog.isShowing()) {
								dialog.dismiss();
							}
							// A null result means no response came back; any status other than 1
							// is a rejection, and its server message is shown unchanged.
							if (result == null) { // 通信触发超时异常
								showTipMsg("提交失败，请检查网络或稍后重试");
							} else if (result.status != 1) {
								showTipMsg(result.msg);
							} else {
								showTipMsg("评论成功");
								
								// Closing the order detail screen as well means the user does not
								// land back on it after commenting.
								if (BillDetailActivity.instance != null) {
									BillDetailActivity.instance.finish();
								}
								finish();
							}
						}
					});
				}
			}).start();
        } else {
            showTipMsg(getString(R.string.no_network_tip));
        }
	}

	@Override
	public void onClick(View v) {
		// A quick double tap on the comment button falls inside this 500 ms window, so it cannot
		// submit twice.
		if (System.currentTimeMillis() - lastClickTime < 500) {
            return; // 过滤连续触发点击事件
        } else {
            lastClickTime = System.currentTimeMillis();
        }

		switch (v.getId()) {
			case R.id.title_btn_left: // 返回
				back();
				break;
			
			case R.id.comment:
				submitComment();
				break;
	
			default:
				break;
			}
	}
}
