/*
 * Helps with photos: looking up a drawable by name, starting the camera into a file, shrinking a
 * saved image in place, and copying or decoding files. takePhoto returns the path the camera will
 * write to. The caller keeps that path and, once the result arrives, can pass it to compressImage,
 * which overwrites the same file.
 */
package com.u6u.client.bargain.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.u6u.client.bargain.BargainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具类
 */
public class ImageUtils {
	// 压缩后图片的最长边
	private static final int MAX_SIDE = 1280;

	/** 按名称取drawable资源id，不存在时返回0 */
	public static int getResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 调用相机拍照，照片保存到项目目录，结果以请求码10004返回
	 * @return 照片路径
	 */
	public static String takePhoto(Activity activity) {
		// A millisecond timestamp names each shot, and projectPath must end with a separator.
		String path = BargainApplication.getInstance().getStringAppParam("projectPath") + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 10004);
		return path;
	}

	/** 将图片缩小到最长边不超过MAX_SIDE，并以jpg格式写回原文件 */
	public static void compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles each pass, because the decoder uses powers of two. For example,
		// a 4000×3000 image gives 2000 at 2, which is still over 1280, and 1000 at 4, so
		// sampleSize ends at 4.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file is left untouched.
		if (bitmap == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(path);
			// The file is rewritten as JPEG at quality 80, even if it held another format before.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			LogUtils.error("ImageUtils", "压缩图片失败", e);
		}
		// The bitmap is recycled even after a failed write, so it cannot be used afterwards.
		bitmap.recycle();
	}

	/** 复制文件 */
	public static void copyFile(String srcPath, String destPath) {
		try {
			InputStream in = new FileInputStream(srcPath);
			OutputStream out = new FileOutputStream(destPath);
			// The copy runs in 8 KB chunks. Errors are logged inside the method, and it returns
			// normally either way.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			LogUtils.error("ImageUtils", "复制文件失败", e);
		}
	}

	/** 从文件读取图片，失败时返回null */
	public static Bitmap decodeUriAsBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
