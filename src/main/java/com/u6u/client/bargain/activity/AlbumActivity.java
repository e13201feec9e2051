/*
 * Image picker built on one activity that swaps between two layouts: a folder list and a photo
 * grid for the chosen folder. loadImages reads every image path from the media store once and
 * groups the paths by folder, and both adapters read that map. In single mode a tap hands the
 * photo to CropImageActivity, and the crop result is passed straight back to the caller. In multi
 * mode taps toggle a shared selection, which the OK button returns as PictureItem objects. Back
 * from the grid returns to the folder list instead of closing.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.PictureItem;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：先列出图片所在的文件夹，再显示文件夹中的图片。
 * 无type时选一张并裁剪，返回cropImagePath；type为1时最多选maxSelectNumber张，返回selectImageList
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * Request code for CropImageActivity, checked in onActivityResult.
	 */
	private static final int FORWARD_TO_CROP_IMAGE = 1;

	private boolean multiSelect = false;
	private int maxSelectNumber = 1;

	// 文件夹名 -> 其中的图片路径(新的在前)
	private LinkedHashMap<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	/**
	 * Snapshot of the map's key order, so a list position maps directly to a folder name.
	 */
	private List<String> folderNames = null;
	/**
	 * null while the folder list is shown; it drives the title text and what back does.
	 */
	private String currentFolder = null;
	/**
	 * Kept across folder switches, since showFolders never clears it, so a multi-selection may mix
	 * images from several folders.
	 */
	private ArrayList<String> selectPaths = new ArrayList<String>();

	/**
	 * Looked up again in every showPhotos, because each setContentView replaces the view tree;
	 * updateOkButton is only called after that.
	 */
	private Button okButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = AlbumActivity.class.getSimpleName();

		multiSelect = getIntent().getIntExtra("type", 0) == 1;
		maxSelectNumber = getIntent().getIntExtra("maxSelectNumber", 1);

		// Must come before showFolders, whose adapter reads folderNames.
		loadImages();
		showFolders();
	}

	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// 没有媒体库时cursor为null
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column indexes follow the projection order: 0 is the file path and 1 the folder
				// name. Because rows arrive newest first, the LinkedHashMap orders folders by
				// their newest image, and each list stays newest first.
				String folder = cursor.getString(1);
				if (!folders.containsKey(folder))
					folders.put(folder, new ArrayList<String>());
				folders.get(folder).add(cursor.getString(0));
			}
			cursor.close();
		}
		folderNames = new ArrayList<String>(folders.keySet());
	}

	private void showFolders() {
		currentFolder = null;
		// Replacing the layout discards the grid, so the list view and its listener are set up
		// again each time.
		setContentView(R.layout.u6u_bargain_activity_album);
		initTitleBar();
		if (folders.isEmpty())
			showTipMsg("相册中没有图片");
		ListView listView = (ListView) findViewById(R.id.album_list_view);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(folderNames.get(position));
			}
		});
	}

	private void showPhotos(String folder) {
		currentFolder = folder;
		setContentView(R.layout.u6u_bargain_activity_album_photo);
		initTitleBar();
		final List<String> photos = folders.get(folder);
		final GridView gridView = (GridView) findViewById(R.id.photo_grid_view);
		gridView.setAdapter(new PhotoAdapter(photos));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// With maxSelectNumber 3 and three paths selected, tapping a fourth only shows the
				// limit tip, while tapping a selected one removes it and frees a slot.
				if (!multiSelect) {
					Intent intent = new Intent(context, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FORWARD_TO_CROP_IMAGE);
				} else if (selectPaths.contains(path)) {
					selectPaths.remove(path);
				} else if (selectPaths.size() < maxSelectNumber) {
					selectPaths.add(path);
				} else {
					showTipMsg("最多只能选择" + maxSelectNumber + "张图片");
				}
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				// In single mode the button is hidden, so keeping its count current only matters
				// for multi-select.
				updateOkButton();
			}
		});
		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
		okButton.setOnClickListener(this);
		updateOkButton();
	}

	private void updateOkButton() {
		okButton.setText("完成(" + selectPaths.size() + "/" + maxSelectNumber + ")");
		// With nothing selected and a limit of 3, the button reads 完成(0/3) and stays disabled.
		okButton.setEnabled(selectPaths.size() > 0);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle(currentFolder != null ? currentFolder : "相册");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable returnImg = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		returnImg.setBounds(0, 0, returnImg.getIntrinsicWidth(), returnImg.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(returnImg, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from cropping is forwarded; cancelling the crop leaves the user in the
		// grid.
		if (requestCode == FORWARD_TO_CROP_IMAGE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// 图片页返回文件夹列表
		if (currentFolder != null)
			showFolders();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			// Routed through onBackPressed so the title button also steps back from the grid to
			// the folder list first.
			onBackPressed();
			break;
		case R.id.ok_btn:
			ArrayList<PictureItem> selectImageList = new ArrayList<PictureItem>();
			// Items follow the order in which paths were selected.
			for (String path : selectPaths) {
				selectImageList.add(new PictureItem(path));// 本地图片
			}
			Intent data = new Intent();
			data.putExtra("selectImageList", selectImageList);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public String getItem(int position) {
			return folderNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_album, null);
			List<String> photos = folders.get(getItem(position));
			ImageLoader.getInstance().displayImage("file://" + photos.get(0), (ImageView) convertView.findViewById(R.id.image));
			((TextView) convertView.findViewById(R.id.name)).setText(getItem(position));
			((TextView) convertView.findViewById(R.id.num)).setText(photos.size() + "张");
			return convertView;
		}
	}

	class PhotoAdapter extends BaseAdapter {
		private List<String> photos = null;

		public PhotoAdapter(List<String> photos) {
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public String getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_album_photo, null);
			ImageLoader.getInstance().displayImage("file://" + getItem(position), (ImageView) convertView.findViewById(R.id.image_view));
			// Set in both directions because a recycled cell may still show the mark of an earlier
			// image.
			convertView.findViewById(R.id.checkedImageView).setVisibility(
					selectPaths.contains(getItem(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
