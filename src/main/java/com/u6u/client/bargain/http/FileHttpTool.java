/*
 * Moves files through the inherited AbstractHttpTool helpers. One path downloads a URL to a local
 * path and decodes it as a Bitmap. The other uploads a local image and parses the JSON reply into
 * UploadImageResult.
 */
package com.u6u.client.bargain.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.http.response.UploadImageResult;
import com.u6u.client.bargain.utils.ImageUtils;
import com.u6u.client.bargain.utils.LogUtils;

public class FileHttpTool extends AbstractHttpTool{
	private static FileHttpTool service = null;
	
	/**
	 * 获取servie实例（单例模式，确保只有一个实例对象）
	 * @return
	 */
	public static synchronized FileHttpTool getSingleton() {
		if(service == null)
			service = new FileHttpTool();
		
		return service;
	}
	
	/**
	 * 加载图片
	 * @param url
	 * @param savePath
	 * @return
	 */
	public Bitmap downloadBitmap(String url, String savePath) {
		boolean result = doGetFile(url, savePath);
		Bitmap bmp = null;
		// The file at savePath is decoded only when doGetFile reports success; a failed download
		// returns null without reading it.
		if(result) {
			bmp = ImageUtils.decodeUriAsBitmap(savePath); 
		}
		
		return bmp;
	}
	
	/**
	 * 上传图片
	 * @param context
	 * @param srcPath 图片地址
	 * @return
	 */
	public UploadImageResult uploadImage(Context context, String srcPath) {
		LogUtils.debug("HttpTool", "uploadImage参数，srcPath=" + srcPath);

		// Upload targets the system module with the imgUpload action and sends no login token.
		String url = BargainApplication.SERVER_HOSTS + "?m=system&a=imgUpload";
		
		String jsonStr = doPostFile(url, srcPath);
		
		LogUtils.debug("HttpTool", "uploadImage====>" + jsonStr);
		
		if(jsonStr != null) {
			try {
				Gson gson = new Gson();
				UploadImageResult result = gson.fromJson(jsonStr, UploadImageResult.class);
				return result;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
