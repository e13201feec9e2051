/*
 * Collects a company verification request: organization type, name, landline, department and up to
 * eight certificate photos, then uploads the photos and submits the form. The photos live in
 * pictureItemList, which the grid adapter shares; new photos are inserted at the front, and an
 * ICON item at the end acts as the add tile. Album picks and camera shots arrive through
 * onActivityResult and deletions through onDelete, and each change ends in refreshPictureList.
 * Submitting validates input on the UI thread, then uploads local photos and posts the form on a
 * worker thread. It reports back through runOnUiThread and opens WaittingAuthrityActivity on
 * success.
 */
package com.u6u.client.bargain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.AuthorityIDCardImageAdapter;
import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.domain.PictureItem;
import com.u6u.client.bargain.domain.PictureType;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.FileHttpTool;
import com.u6u.client.bargain.http.response.GetAuthorityResult;
import com.u6u.client.bargain.http.response.UploadImageResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.ImageUtils;
import com.u6u.client.bargain.widget.BottomPopupWindow;
import com.u6u.client.bargain.widget.CustomGridView;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class AuthorityActivity extends BaseActivity implements AuthorityIDCardImageAdapter.DeleteSelectPictureListener {

	private long lastClickTime = 0;
	
	private LayoutInflater inflater = null;

	private LinearLayout rootLayout = null;

	private TopMenuBar topMenuBar = null;

	/**
	 * Holds whichever bottom menu was shown last, either photo source or organization type; the
	 * option and cancel branches of onClick dismiss it.
	 */
	private PopupWindow popupWin = null;

	TextView organizationTypeView;
	TextView organizationNameView;
	TextView organizationTelView;
	TextView organizationDepartmentView = null;
	/**
	 * Sent as AuthInfo.comType and changed only by the travel_agency and company menu options.
	 */
	private String comType = "1"; // 1:旅行社，2：公司
	
	private CustomGridView pictureGridView = null;
	private AuthorityIDCardImageAdapter pictureAdapter = null;
	/**
	 * Shared with pictureAdapter; it holds at most MAX_SELECT_PICTURE_COUNT items, counting the
	 * ICON item while it is present.
	 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	private static final int MAX_SELECT_PICTURE_COUNT = 8;
	/**
	 * Set from ImageUtils.takePhoto on the take_photo click; the 10004 result branch compresses
	 * this file and adds it to the list.
	 */
	private String capturePath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = AuthorityActivity.class.getSimpleName();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.u6u_bargain_activity_authority);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout)findViewById(R.id.root_layout);

		initTitleBar();
		initContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Album result: the selected items come back as a serialized list, and each path is
			// rewritten before the items join pictureItemList.
			if (requestCode == 10001) {
				ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data.getSerializableExtra("selectImageList");
				for (PictureItem pictureItem : selectImageList) {
					String picturePath = pictureItem.getImagePath();
					
					String newPicturePath = picturePath;
					
					// Paths without that segment are first copied to a new timestamped .jpg under
					// the "projectPath" app parameter, and compression then works on the copy.
					if (picturePath.indexOf("/neighbour/") < 0) {// 从相册中选择则需要复制到项目目录
						newPicturePath = BargainApplication.getInstance().getStringAppParam("projectPath") + System.currentTimeMillis() + ".jpg";
						ImageUtils.copyFile(picturePath, newPicturePath);
					}

					ImageUtils.compressImage(newPicturePath);
					pictureItem.setImagePath(newPicturePath);
				}

				// Inserting at the front keeps the ICON item last. The album lets the user pick at
				// most 9 minus the current size, so the list reaches at most 9 and one removal
				// from the end brings it to 8. For example, 2 photos plus the icon (size 3) allows
				// 6 picks; the size becomes 9, and the removed last item is the icon, so the add
				// tile disappears once eight photos are held.
				pictureItemList.addAll(0, selectImageList);

				if (pictureItemList.size() > MAX_SELECT_PICTURE_COUNT) {
					pictureItemList.remove(pictureItemList.size() - 1);
				}

				refreshPictureList();
			} 
			else if (requestCode == 10004) {
				ImageUtils.compressImage(capturePath);
				// A camera shot adds one photo, so a single removal from the end is enough; on a
				// full list that removal drops the ICON item.
				pictureItemList.add(0, new PictureItem(capturePath));

				if (pictureItemList.size() > MAX_SELECT_PICTURE_COUNT) {
					pictureItemList.remove(pictureItemList.size() - 1);
				}
				
				refreshPictureList();
			}
		}
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("企业认证");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable backBtnDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		backBtnDrawable.setBounds(0, 0, backBtnDrawable.getIntrinsicWidth(), backBtnDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backBtnDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}

	private void initContent() {
		findViewById(R.id.sure_btn).setOnClickListener(this);
		findViewById(R.id.organization_type_layout).setOnClickListener(this);
		organizationTypeView = (TextView) findViewById(R.id.organization_type);
		organizationNameView = (TextView) findViewById(R.id.organization_name);
		organizationTelView = (TextView) findViewById(R.id.organization_tel);
		organizationDepartmentView = (TextView) findViewById(R.id.organization_department);
		
		pictureGridView = (CustomGridView) findViewById(R.id.image_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureItem pictureItem = (PictureItem) pictureGridView.getItemAtPosition(position);

				if (pictureItem.imageType != PictureType.ICON.getIndex()) {// 查看大图
					Intent intent = new Intent(context, ImagePagerActivity.class);

					ArrayList<String> images = new ArrayList<String>();
					for (int i = 0; i < pictureItemList.size(); i++) {
						if (pictureItemList.get(i).imageType != PictureType.ICON.getIndex()) {
							String imageURI = pictureItemList.get(i).imagePath;
							if (pictureItemList.get(i).imageType == PictureType.LOCAL.getIndex()) {
								imageURI = "file://" + imageURI;
							}
							images.add(imageURI);
						}
					}
					intent.putExtra("image_urls", images);
					intent.putExtra("image_index", position);
					startActivity(intent);
					return;
				}

				// Tapping the ICON item opens the photo source menu instead of the viewer.
				showPhotoSelectMenu();
			}
		});

		// The list starts as just the add tile.
		pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		
		pictureAdapter = new AuthorityIDCardImageAdapter(this, pictureItemList, pictureGridView);
		pictureAdapter.setListener(this);
		pictureGridView.setAdapter(pictureAdapter);
	}

	@Override
	public void onDelete(PictureItem pictureItem) {
		pictureItemList.remove(pictureItem);

		// Deleting from a full list leaves a photo in last place, so the ICON item is appended
		// again to bring back the add tile; if the icon is already last, nothing is added.
		if (pictureItemList.get(pictureItemList.size() - 1).imageType != PictureType.ICON.getIndex()) {
			pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		}

		refreshPictureList();
	}

	/**
	 * 刷新图片列表
	 */
	private void refreshPictureList() {
		pictureAdapter.setList(pictureItemList);
		pictureAdapter.notifyDataSetChanged();
	}
	
	@SuppressWarnings("deprecation")
	private void showPhotoSelectMenu() {
		View chooseView = inflater.inflate(R.layout.u6u_bargain_view_choose_photo, rootLayout, false);
		View popView = chooseView.findViewById(R.id.pop_conent);
		// The layout params are cast to LinearLayout's, which only works while the popup layout
		// places pop_conent inside a LinearLayout.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) popView.getLayoutParams();
		llp.gravity = Gravity.BOTTOM;
		popView.setTag(Integer.valueOf(1));
		popView.setLayoutParams(llp);

		chooseView.findViewById(R.id.take_photo).setOnClickListener(this);
		chooseView.findViewById(R.id.album).setOnClickListener(this);
		chooseView.findViewById(R.id.cancel).setOnClickListener(this);

		popupWin = new BottomPopupWindow(this, chooseView);
		popupWin.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void showOrganizationSelectMenu(){
		View chooseView = inflater.inflate(R.layout.u6u_bargain_view_organization_type, rootLayout, false);
		View popView = chooseView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) popView.getLayoutParams();
		llp.gravity = Gravity.BOTTOM;
		popView.setTag(Integer.valueOf(1));
		popView.setLayoutParams(llp);

		chooseView.findViewById(R.id.travel_agency).setOnClickListener(this);
		chooseView.findViewById(R.id.company).setOnClickListener(this);
		chooseView.findViewById(R.id.cancel).setOnClickListener(this);

		popupWin = new BottomPopupWindow(this, chooseView);
		popupWin.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void submitAuthority(){
		final String organizationName = organizationNameView.getText().toString().trim();
		final String organizationTel = organizationTelView.getText().toString().trim();
		final String organizationDepartment = organizationDepartmentView.getText().toString().trim();
		
		if (TextUtils.isEmpty(organizationName)) {
			showTipMsg("请输入企业名称");
			return;
		}
		
		if (TextUtils.isEmpty(organizationTel)) {
			showTipMsg("请输入企业座机");
			return;
		}
		
		if (TextUtils.isEmpty(organizationDepartment)) {
			showTipMsg("请输入所属部门");
			return;
		}
		
		// A size of 1 or less means at most the ICON item is left, that is, no photo has been
		// chosen.
		if (pictureItemList.size() <= 1) {
			showTipMsg("请选择证件照片");
			return;
		}
		
		if (!CommonUtils.isNetworkAvailable(context)) {
			showTipMsg(getString(R.string.no_network_tip));
			return;
		}
		
		final CustomProgressDialog dialog = CustomProgressDialog.show(AuthorityActivity.this, "请稍候...", true, null);
		dialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isUploadSuccess = true;
				
				List<String> pictures = new ArrayList<String>();
				
				// This runs on the worker thread and reads pictureItemList directly. Only LOCAL
				// items are uploaded, and their returned URLs are collected in list order; the
				// ICON item and other types are skipped. The first upload that returns null or a
				// status other than 1 ends the loop and aborts the submission, so no form is
				// posted with a partial set of photos.
				int pictureCount = pictureItemList.size();
				for (int i=0; i<pictureCount; i++) {
					int pictureType = pictureItemList.get(i).getImageType();
					if(pictureType == PictureType.LOCAL.getIndex()){
						UploadImageResult uploadImageResult = FileHttpTool.getSingleton().uploadImage(context, pictureItemList.get(i).getImagePath());
						
						if(uploadImageResult != null && uploadImageResult.status == 1){
							pictures.add(uploadImageResult.data.imgUrl);
						}
						else{
							isUploadSuccess = false;
							break;
						}
					}
				}
				
				if(!isUploadSuccess){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(isValidContext(context) && dialog.isShowing()){
								dialog.dismiss();
							}
							
							showTipMsg("提交审核失败，请检查网络或稍后重试");
						}
					});

					return;
				}
				
				AuthInfo authInfo = new AuthInfo();
				authInfo.comType = comType;
				authInfo.comName = organizationName;
				authInfo.comTel = organizationTel;
				// The department text travels in the comUserName field.
				authInfo.comUserName = organizationDepartment;
				authInfo.comFiles = pictures;
				
				// This is a blocking request, which is why it stays on the worker thread and the
				// result is handled only inside runOnUiThread.
				final GetAuthorityResult result =  BaseHttpTool.getSingleton().submitAuthority(context, authInfo);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Success shows a tip, opens the waiting screen and finishes this
						// activity; a null result or a non-1 status shows the same failure tip as
						// an upload failure.
						if(!isFinishing() && dialog.isShowing()){
							dialog.dismiss();
						}
						
						if(result != null && result.status == 1){
							showTipMsg("提交审核成功");
							
							Intent authorityIntent = new Intent(context, WaittingAuthrityActivity.class);
							startActivity(authorityIntent);
							finish();
						}
						else{
							showTipMsg("提交审核失败，请检查网络或稍后重试");
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		if (System.currentTimeMillis() - lastClickTime < 500) {// 防止短时间按钮重复点击
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		
		Intent intent = null;

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
			
		case R.id.organization_type_layout:
			showOrganizationSelectMenu();
			break;
			
		case R.id.sure_btn:
			submitAuthority();
			break;

		case R.id.cancel:
			if (isValidContext(context) && popupWin.isShowing()) {
				popupWin.dismiss();
			}
			break;
			
		case R.id.take_photo:
			if (isValidContext(context) && popupWin.isShowing()) {
				popupWin.dismiss();
			}
			
			capturePath = ImageUtils.takePhoto(this);
			
			break;

		case R.id.album:
			if (isValidContext(context) && popupWin.isShowing()) {
				popupWin.dismiss();
			}
			
			intent = new Intent(context, AlbumActivity.class);
			intent.putExtra("type", 1);
			// The album may return only as many pictures as there are free slots: 8 + 1 - size,
			// where the +1 offsets the ICON item. For example, 3 photos plus the icon gives 9 - 4
			// = 5.
			intent.putExtra("maxSelectNumber", MAX_SELECT_PICTURE_COUNT + 1 - pictureItemList.size());
			// Request code 10001 must match the album branch in onActivityResult.
			startActivityForResult(intent, 10001);
			break;
			
		case R.id.travel_agency:
			if (isValidContext(context) && popupWin.isShowing()) {
				popupWin.dismiss();
			}
			
			// The label and comType change together, so the text shown always matches the type
			// that is submitted.
			organizationTypeView.setText("旅行社");
			comType = "1";
			break;
		
		case R.id.company:
			if (isValidContext(context) && popupWin.isShowing()) {
				popupWin.dismiss();
			}
			
			organizationTypeView.setText("公司");
			comType = "2";
			break;
			
		default:
			break;
		}
	}
}
