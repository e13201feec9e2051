/*
 * Shows an organization's authentication details from an AuthInfo extra and lets the user cancel
 * that authentication after confirming. onCreate takes authInfo from the intent, lets a saved
 * bundle replace it, and then builds the title bar and fills the text views and image grid from
 * it. Tapping an image opens ImagePagerActivity on the full list of file URLs. The confirm button
 * opens a CustomAlertDialog that leads to cancelAuthority, which sends the request on a background
 * thread, handles the result on the UI thread and closes the screen only on status 1.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.AuthorityIDCardImageAdapter;
import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.domain.PictureItem;
import com.u6u.client.bargain.domain.PictureType;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.GetAuthorityResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;
import com.u6u.client.bargain.widget.CustomGridView;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消认证
 */
public class CancelAuthorityActivity extends BaseActivity {

	/**
	 * Time in milliseconds of the last click that onClick accepted; it is the reference for
	 * dropping taps that come within 500 ms.
	 */
	private long lastClickTime = 0;
	
	private TopMenuBar topMenuBar = null;
	
	TextView organizationTypeView;
	TextView organizationNameView;
	TextView organizationDepartmentView;
	
	/**
	 * Every displayed value comes from here, and initContent reads it directly, so it has to be
	 * set before initContent runs.
	 */
	AuthInfo authInfo = null;
	
	CustomGridView pictureGridView;
	AuthorityIDCardImageAdapter pictureAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = CancelAuthorityActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_cancel_authority);
		
		if(getIntent() != null && getIntent().hasExtra("authInfo"))
			authInfo = (AuthInfo)getIntent().getSerializableExtra("authInfo");
		
		// The saved bundle is checked after the intent, so a restored value replaces the one from
		// the intent.
		if(savedInstanceState!=null && savedInstanceState.containsKey("authInfo")){
			authInfo = (AuthInfo)savedInstanceState.getSerializable("authInfo");
		}
		
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so a recreated activity can restore authInfo in onCreate before initContent reads
		// it.
		outState.putSerializable("authInfo", authInfo);
		
		super.onSaveInstanceState(outState);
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
	
	private void initContent(){
		organizationTypeView = (TextView)findViewById(R.id.organization_type);
		// A comType of "1" shows the travel agency label; any other value shows the company label.
		organizationTypeView.setText(authInfo.comType.equals("1")?"旅行社":"公司");
		
		organizationNameView = (TextView)findViewById(R.id.organization_name);
		organizationNameView.setText(authInfo.comName.trim());
		
		organizationDepartmentView = (TextView)findViewById(R.id.organization_department);
		organizationDepartmentView.setText(authInfo.comUserName.trim());
		
		pictureGridView = (CustomGridView)findViewById(R.id.image_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                ArrayList<String> urls = new ArrayList<String>();
                // The URL list is rebuilt on each tap by prefixing every comFiles entry with
                // SERVER_HOSTS, so the pager gets the whole set and opens at the tapped position;
                // for example, tapping the second of three images passes three URLs and index 1.
                for(int i=0; i<authInfo.comFiles.size(); i++){
                	urls.add(BargainApplication.SERVER_HOSTS + authInfo.comFiles.get(i));
                }
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", position);
                startActivity(intent);
			}
		});
		
		// Each file path becomes a PictureItem marked REMOTE; when comFiles is null or empty, the
		// adapter gets an empty list.
		List<PictureItem> idCardList = new ArrayList<PictureItem>();
		if(authInfo.comFiles!=null && authInfo.comFiles.size()!=0){
			for(String path : authInfo.comFiles){
				PictureItem item = new PictureItem(path);
				item.setImageType(PictureType.REMOTE.getIndex());
				idCardList.add(item);
			}
		}
		pictureAdapter = new AuthorityIDCardImageAdapter(this,idCardList,pictureGridView);
		pictureGridView.setAdapter(pictureAdapter); 
		
		findViewById(R.id.sure_btn).setOnClickListener(this);
	}
	
	private void cancelAuthority(){
		// Only the network check runs on the calling thread; the HTTP call runs on a new thread
		// and its result is handled on the UI thread.
		if(CommonUtils.isNetworkAvailable(context)){
			final CustomProgressDialog dialog = CustomProgressDialog.show(this, "请稍候...", true, null);
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					final GetAuthorityResult result = BaseHttpTool.getSingleton().cancelAuthority(context);
					runOnUiThread(new Runnable(){
						public void run() {
							// The dialog is dismissed only if isValidContext accepts the context
							// and the dialog is still showing, because the activity may have
							// closed while the request ran.
							if(isValidContext(context) && dialog.isShowing())
								dialog.dismiss();
							// A null result gets the network-failure tip, and any status other
							// than 1 shows the server's msg. Only status 1 shows success and
							// finishes the activity.
							if(result==null){
								showTipMsg("取消失败，请检查网络或稍后重试");
							}else if(result.status!=1){
								showTipMsg(result.msg);
							}else{
								showTipMsg("取消认证成功");
								finish();
							}
						}
					});
				}
			}).start();
		}else{
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	@Override
	public void onClick(View v) {
		// A click within 500 ms of the previous accepted click is ignored; for example, taps at
		// 1000 ms and 1300 ms run only the first.
		if((System.currentTimeMillis()-lastClickTime)<500) 
			return;
		lastClickTime = System.currentTimeMillis();
		
		switch(v.getId()){
		case R.id.title_btn_left:
			back();
			break;
		case R.id.sure_btn:
			// The cancel request is sent only after the user confirms with the first button; the
			// second button just closes the dialog.
			final CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定取消认证？");
			dialog.setButton("确定", new View.OnClickListener(){
				public void onClick(View arg0) {
					dialog.dismiss();
					cancelAuthority();
				}
			}, "取消", new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		}
	}
}
