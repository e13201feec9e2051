/*
 * Gathers stateless helpers used across screens: network checks, toasts from any thread, distance
 * on the globe, number and weekday formatting, payment labels, a coordinate conversion, list
 * height fixing, string joining and dialing. None of them keeps state. The PRE_ constants only
 * name a preference file and its keys for code that reads and writes login data.
 */
package com.u6u.client.bargain.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 公共工具类
 */
public class CommonUtils {
	// 登录信息的SharedPreferences文件名及键名
	public static final String PRE_LOGIN_TAB = "login_info";
	public static final String PRE_TOKEN = "token";
	public static final String PRE_ID = "id";
	public static final String PRE_LOGIN = "login";
	public static final String PRE_PHONE = "phone";
	public static final String PRE_PWD = "pwd";
	public static final String PRE_NAME = "name";
	public static final String PRE_FACE = "face";
	public static final String PRE_AUTH = "auth";
	public static final String PRE_AUTH_NAME = "auth_name";
	public static final String PRE_AUTH_DEPART = "auth_depart";
	public static final String PRE_AUTH_TEL = "auth_tel";

	/**
	 * The index is Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1 through
	 * Saturday as 7.
	 */
	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo returns null, and that counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/** 显示提示信息，可在任意线程调用 */
	public static void showTipMsg(final Context context, final String msg) {
		// Posting to the main looper lets background threads show a toast; the toast appears
		// later, not before this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 两点间距离(米)，参数为经纬度 */
	public static long distance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// This is the haversine formula. s is the central angle in radians, and it is scaled by
		// the equatorial radius of 6378137 m. For example, two points 0.001 degree of latitude
		// apart give about 1.745e-5 rad, which rounds to 111 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return Math.round(s * 6378137.0);
	}

	/** 数字补足两位，如5显示为05 */
	public static String formatNum(int num) {
		// Only single digits are padded: 5 gives "05" and 12 stays "12".
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/** 支付方式名称：1到店支付，2支付宝支付，5信用支付 */
	public static String getPayTypeName(String payType) {
		if ("1".equals(payType)) {
			return "到店支付";
		} else if ("2".equals(payType)) {
			return "支付宝支付";
		} else if ("5".equals(payType)) {
			return "信用支付";
		}
		// Any other code, including null, yields an empty label.
		return "";
	}

	/** 设备唯一标识 */
	public static String getUniqueDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 日期对应的星期，如"周一" */
	public static String getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// For example, a Monday has DAY_OF_WEEK 2, which selects WEEK_DAYS[1].
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 是否安装了指定包名的应用 */
	public static boolean isInstallByread(String packageName) {
		// This checks whether the package's data directory exists by its path rather than asking
		// the package manager.
		return new File("/data/data/" + packageName).exists();
	}

	/** 腾讯(火星)坐标转百度坐标，返回"纬度,经度" */
	public static String map_tx2bd(double lat, double lon) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * Math.PI * 3000.0 / 180.0);
		// Latitude comes first, then a comma, then longitude, each in Java's default double
		// formatting.
		return (z * Math.sin(theta) + 0.006) + "," + (z * Math.cos(theta) + 0.0065);
	}

	/** 按子项高度设置ListView的高度(用于嵌套在ScrollView中的ListView) */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh with no recycled view and measured with spec 0, which
			// is UNSPECIFIED, so every row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so three rows of 50 px with 1 px dividers give 3×50 +
		// 2×1 = 152.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 用分隔符连接字符串列表 */
	public static String splitStringList(List<String> list, char separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String str : list) {
				// The separator goes before every item except the first. A null item appends
				// "null", and a null list gives an empty string.
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(str);
			}
		}
		return sb.toString();
	}

	/** 拨打电话 */
	public static void tel(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// ACTION_DIAL only fills in the dialer; NEW_TASK lets a context that is not an Activity
		// start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
