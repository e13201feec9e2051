/*
 * Shows a personal profile with portrait, name and phone, and sends edits to the server. The
 * profile comes from the launching intent's PersonalInfo, or from saved state after recreation.
 * The portrait can come from the camera, which goes through CropImageActivity, or from
 * AlbumActivity; both paths end in UpdatePortraitTask, which uploads the image and then sends the
 * returned path as the new portrait. The right title button runs UpdateNameTask, which closes the
 * screen on success. The phone row goes to ValidUpdatePhoneActivity and shows the number it
 * returns. capturePath is shared by the camera click, the crop request and the portrait task,
 * which deletes the captured photo after an upload attempt.
 */
package com.u6u.client.bargain.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.PersonalInfo;
import com.u6u.client.bargain.http.FileHttpTool;
import com.u6u.client.bargain.http.MineHttpTool;
import com.u6u.client.bargain.http.response.CommonResult;
import com.u6u.client.bargain.http.response.UploadImageResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.FileUtils;
import com.u6u.client.bargain.utils.ImageUtils;
import com.u6u.client.bargain.widget.BottomPopupWindow;
import com.u6u.client.bargain.widget.CustomProgressDialog;
import com.u6u.client.bargain.widget.RoundImageView;

public class ProfileActivity extends BaseActivity {

	/**
	 * Request code for ValidUpdatePhoneActivity; onActivityResult reads its "phone" extra under
	 * this code.
	 */
	public static final int UPDATE_PHONE_REQUEST_CODE = 0x01;
	/**
	 * Time of the last accepted click. onClick drops any click within 500 ms of it, so a tap at
	 * 1300 after one at 1000 is ignored.
	 */
	private long lastClickTime = 0;
	private LayoutInflater inflater = null;
	private LinearLayout rootLayout = null;
	private BottomPopupWindow photoPopupWin = null;
	private RoundImageView portraitView = null;
	private EditText nameView = null;
	private TextView phoneView = null;
	/**
	 * Set by the take-photo click and kept through the crop round-trip so that UpdatePortraitTask
	 * can delete the original capture; deleteTakedPhoto resets it to null.
	 */
	private String capturePath = null;
	private PersonalInfo personalInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ProfileActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_profile);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		if (getIntent().hasExtra("personalInfo")) {
			personalInfo = (PersonalInfo) getIntent().getSerializableExtra("personalInfo");
		}
		// Saved state is read after the intent, so on recreation the value written by
		// onSaveInstanceState replaces the launch extra.
		if (savedInstanceState != null && savedInstanceState.getSerializable("personalInfo") != null) {
			personalInfo = (PersonalInfo) savedInstanceState.getSerializable("personalInfo");
		}
		// Both init methods read personalInfo, so it has to be resolved before they run.
		initTitleBar();
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("personalInfo", personalInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, so the views keep their previous values.
		if (resultCode == Activity.RESULT_OK) {
			String updatePhone = null;
			switch (requestCode) {
			case UPDATE_PHONE_REQUEST_CODE:
				updatePhone = data.getStringExtra("phone");
				phoneView.setText(updatePhone);
				break;
			// album pick or crop result
			case 10001:
			case 10003:
				// The image is compressed in place and then uploaded from the same path; the task
				// deletes that file once an upload has been attempted.
				String cropImagePath = data.getStringExtra("cropImagePath");
				ImageUtils.compressImage(cropImagePath);
				new UpdatePortraitTask(cropImagePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			// camera result, hand the photo over to cropping
			case 10004:
				// capturePath stays set, so when the crop comes back under 10003 the portrait task
				// also removes the original camera photo.
				Intent intent = new Intent(context, CropImageActivity.class);
				intent.putExtra("path", capturePath);
				startActivityForResult(intent, 10003);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initTitleBar() {
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
	}

	private void initContent() {
		portraitView = (RoundImageView) findViewById(R.id.portrait);
		portraitView.setOnClickListener(this);
		nameView = (EditText) findViewById(R.id.name);
		phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setOnClickListener(this);
		if (personalInfo != null) {
			// A null or blank face path skips loading and leaves the portrait view as the layout
			// set it; otherwise the trimmed path is appended to SERVER_HOSTS.
			if (personalInfo.face != null && !personalInfo.face.trim().equals("")) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.u6u_bargain_portrait)
						.showImageOnFail(R.drawable.u6u_bargain_portrait).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + personalInfo.face.trim(), portraitView, options);
			}
			nameView.setText(personalInfo.name);
			// Puts the caret at the end of the existing name; this needs name to be non-null
			// whenever personalInfo is present.
			nameView.setSelection(personalInfo.name.length());
			phoneView.setText(personalInfo.tel);
		}
	}

	// Removes the captured photo from the gallery, if it was registered there, and the captured file
	private void deleteTakedPhoto() {
		// Only the newest gallery row whose DATA column equals capturePath is deleted, by its _ID;
		// the file itself is deleted separately afterwards.
		String[] projection = { ImageColumns._ID, ImageColumns.DATE_TAKEN };
		Cursor cursor = managedQuery(Media.EXTERNAL_CONTENT_URI, projection, ImageColumns.DATA + "=?", new String[] { capturePath }, ImageColumns.DATE_TAKEN + " DESC");
		if (cursor != null && cursor.moveToFirst()) {
			getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, ImageColumns._ID + "=" + cursor.getString(0), null);
		}
		FileUtils.deleteFile(capturePath);
		// Clearing the path keeps a later portrait task from trying to remove the same photo
		// again.
		capturePath = null;
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:
			// The name is trimmed, and an empty result sends nothing and shows no tip.
			String name = nameView.getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				new UpdateNameTask(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.phone:
			Intent intent = new Intent(context, ValidUpdatePhoneActivity.class);
			intent.putExtra("phone", personalInfo.tel);
			startActivityForResult(intent, UPDATE_PHONE_REQUEST_CODE);
			break;
		case R.id.portrait:
			// A new popup is built on every portrait click, and photoPopupWin is replaced; the
			// cancel, take_photo and album cases below dismiss whichever popup was stored last.
			View popView = inflater.inflate(R.layout.u6u_bargain_view_choose_photo, rootLayout, false);
			View contentView = popView.findViewById(R.id.pop_conent);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
			params.gravity = Gravity.BOTTOM;
			contentView.setTag(1);
			contentView.setLayoutParams(params);

			// The popup's buttons route back into this same onClick, so they are also subject to
			// the 500 ms click filter.
			popView.findViewById(R.id.take_photo).setOnClickListener(this);
			popView.findViewById(R.id.album).setOnClickListener(this);
			popView.findViewById(R.id.cancel).setOnClickListener(this);
			photoPopupWin = new BottomPopupWindow(this, popView);
			photoPopupWin.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.cancel:
			photoPopupWin.dismiss();
			break;
		case R.id.take_photo:
			// The returned path is kept for the camera result, which onActivityResult forwards to
			// cropping.
			capturePath = ImageUtils.takePhoto(this);
			photoPopupWin.dismiss();
			break;
		case R.id.album:
			Intent albumIntent = new Intent(context, AlbumActivity.class);
			startActivityForResult(albumIntent, 10001);
			photoPopupWin.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the edited name on a worker thread behind a progress dialog, and finishes the activity
	 * when the server reports status 1.
	 */
	class UpdateNameTask extends AsyncTask<Void, Void, CommonResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String name = null;

		public UpdateNameTask(String name) {
			this.name = name;
		}

		/**
		 * Also used as dialog cleanup from onPostExecute; the checks let it run even when the
		 * dialog was never shown.
		 */
		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍候...", true, null);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			// The network check runs on the worker thread, and the flag later decides between the
			// no-network tip and the request-error tip.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = MineHttpTool.getSingleton().updateName(context, name);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();
			// Example: status 1 shows the success tip and closes the screen, status 0 shows the
			// server's msg, and a null result while online shows the request-error tip.
			if (isNetworkAvailable && result != null) {
				if (result.status != 1) {
					showTipMsg(result.msg);
				} else if (result.status == 1) {
					showTipMsg("保存成功");
					finish();
				} else {
					showTipMsg(result.msg);
				}
			} else {
				showTipMsg(getString(isNetworkAvailable ? R.string.request_return_exception_tip : R.string.no_network_tip));
			}
		}
	}

	/**
	 * Uploads the cropped image and then sends the uploaded path as the new portrait, deleting
	 * local files afterwards and showing the new portrait on success.
	 */
	class UpdatePortraitTask extends AsyncTask<Void, Void, CommonResult> {
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String localUrl = null;
		/**
		 * Set only when the upload reports status 1; onPostExecute uses it to load the new
		 * portrait.
		 */
		private String portraitUrl = null;

		public UpdatePortraitTask(String localUrl) {
			this.localUrl = localUrl;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
				// Unlike the name task's dialog, this one is cancelable.
				dialog.setCancelable(true);
			}
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				UploadImageResult uploadResult = FileHttpTool.getSingleton().uploadImage(context, localUrl);
				// The portrait update is sent only after a successful upload; otherwise result
				// stays null and the request-error tip is shown.
				if (uploadResult != null && uploadResult.status == 1) {
					portraitUrl = uploadResult.data.imgUrl;
					result = MineHttpTool.getSingleton().updatePortrait(context, portraitUrl);
				}
				// Cleanup runs whether or not the upload succeeded, but only when the network was
				// available; offline, both the cropped file and the capture are kept.
				FileUtils.deleteFile(localUrl);
				if (capturePath != null) {
					deleteTakedPhoto();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			onCancelled();
			// Checks go in order: network, then missing result, then server status, so each
			// failure gets its own tip.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				showTipMsg("修改头像成功");
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.u6u_bargain_portrait)
						.showImageOnFail(R.drawable.u6u_bargain_portrait).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				// The new portrait is shown from SERVER_HOSTS plus the uploaded path;
				// personalInfo.face is not updated here.
				ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + portraitUrl, portraitView, options);
			}
		}
	}

}
