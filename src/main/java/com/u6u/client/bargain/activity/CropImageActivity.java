/*
 * Loads the image at the path extra, scaled down while decoding, and keeps its centered square,
 * capped at MAX_SIZE pixels per side. On confirmation it writes the square to app storage as a
 * JPEG and returns the file path to the caller.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：取图片中间的正方形，确定后保存为JPEG并返回其路径cropImagePath
 */
public class CropImageActivity extends BaseActivity {
	private static final int MAX_SIZE = 640;// 裁剪结果的最大边长

	private Bitmap cropBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = CropImageActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_crop_image);
		initTitleBar();

		String path = getIntent().getStringExtra("path");
		// 先按边长缩小解码，避免大图占用过多内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size comes from the shorter side: a 2000x1500 photo gives 1500/640 = 2 and
		// decodes to 1000x750. An image whose short side is under 640 gives 0, which is raised to
		// 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / MAX_SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// decodeFile returns null for a missing or unreadable file, so the screen closes with a
		// tip.
		if (bitmap == null) {
			showTipMsg("图片读取失败");
			finish();
			return;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For 1000x750 the square is 750, offset 125 pixels from the left and 0 from the top;
		// being over 640, it is then scaled down to 640x640.
		cropBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		if (size > MAX_SIZE)
			cropBitmap = Bitmap.createScaledBitmap(cropBitmap, MAX_SIZE, MAX_SIZE, true);
		((ImageView) findViewById(R.id.crop_img_view)).setImageBitmap(cropBitmap);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("裁剪图片");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable returnImg = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		returnImg.setBounds(0, 0, returnImg.getIntrinsicWidth(), returnImg.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(returnImg, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.showRightButton();
		Button titleRightButton = topMenuBar.getRightButton();
		titleRightButton.setText("确定");
		titleRightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:
			// The millisecond timestamp gives each saved crop its own file name in the app's
			// private files directory.
			File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				showTipMsg("图片保存失败");
				// On a failed save the screen stays open so the user can try again.
				return;
			}
			Intent data = new Intent();
			data.putExtra("cropImagePath", file.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
