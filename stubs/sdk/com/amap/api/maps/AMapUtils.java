// Stand-in for the AMap SDK's AMapUtils: opens navigation in the AMap app (package com.autonavi.minimap)
// when it is installed, else throws AMapException. Written from the app's callers.
package com.amap.api.maps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
	private static final String AMAP_PACKAGE = "com.autonavi.minimap";

	public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
		try {
			context.getPackageManager().getPackageInfo(AMAP_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AMapException("AMap is not installed");
		}
		Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + context.getPackageName() + "&lat="
				+ para.getTargetPoint().latitude + "&lon=" + para.getTargetPoint().longitude + "&dev=0&style="
				+ para.getNaviStyle());
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(AMAP_PACKAGE)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
