/*
 * Process-wide singleton that, at startup, reads the server base address and version info from the
 * package, creates the folder for photos and downloads, installs a shared cookie store, and
 * initializes the image loader and chat helper. Screens reach it through getInstance() and use it
 * as a shared store for app parameters, the upgrade-ignore flag, the current location and chat
 * credentials, which it passes on to BargainHXSDKHelper.
 */
package com.u6u.client.bargain;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.u6u.client.bargain.domain.ConfigInfo;
import com.u6u.client.bargain.domain.LocationInfo;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

public class BargainApplication extends Application {
	// 服务器地址，以"/"结尾，取自manifest的meta-data SERVER_HOSTS
	public static String SERVER_HOSTS = null;

	private static BargainApplication instance = null;

	// 系统配置(system/getIni)，未取得时用默认值
	public ConfigInfo configInfo = new ConfigInfo();

	// 应用参数：localVersion、localVersionName、projectPath、downloadUrl
	private Map<String, Object> appParams = new HashMap<String, Object>();

	// 是否忽略升级提示及忽略的时间
	private boolean ignoreUpgradeInfo = false;
	private long ignoreTime = 0;

	// 当前位置
	private LocationInfo currentLocation = null;

	private BargainHXSDKHelper hxSDKHelper = new BargainHXSDKHelper();

	/**
	 * Returns null until onCreate has run.
	 */
	public static BargainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			String hosts = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("SERVER_HOSTS");
			// A missing trailing slash is appended, so callers can concatenate relative paths
			// directly, as ConversationActivity does with avatar paths.
			SERVER_HOSTS = hosts.endsWith("/") ? hosts : hosts + "/";
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionCode is boxed to an Integer, so it must be read back with getIntAppParam,
			// while versionName comes back through getStringAppParam.
			putAppParam("localVersion", packageInfo.versionCode);
			putAppParam("localVersionName", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, SERVER_HOSTS stays null and no version entries are
			// stored.
			e.printStackTrace();
		}
		// 项目目录，保存拍照、下载的文件
		File projectDir = new File(getExternalFilesDir(null), "neighbour");
		projectDir.mkdirs();
		putAppParam("projectPath", projectDir.getAbsolutePath() + "/");
		// 图形验证码和之后的请求共用服务器的会话cookie
		CookieHandler.setDefault(new CookieManager());
		// Must run before any screen calls ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		hxSDKHelper.onInit(this);
	}

	public void putAppParam(String key, Object value) {
		appParams.put(key, value);
	}

	public String getStringAppParam(String key) {
		return (String) appParams.get(key);
	}

	public int getIntAppParam(String key) {
		// The stored value must be an Integer; a missing key makes the unboxing throw
		// NullPointerException.
		return (Integer) appParams.get(key);
	}

	public boolean isIgnoreUpgradeInfo() {
		return ignoreUpgradeInfo;
	}

	public void setIgnoreUpgradeInfo(boolean ignoreUpgradeInfo) {
		this.ignoreUpgradeInfo = ignoreUpgradeInfo;
		// The timestamp is refreshed on every call, whether the flag is set or cleared.
		this.ignoreTime = System.currentTimeMillis();
	}

	public long getIgnoreTime() {
		return ignoreTime;
	}

	public LocationInfo getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(LocationInfo currentLocation) {
		this.currentLocation = currentLocation;
	}

	/** 保存聊天帐号 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/** 保存聊天密码 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/** 退出聊天登录 */
	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
}
