// Stand-in for ShareSDK's OnekeyShare (no share service is rebuilt): show() only records what would be shared,
// readable by tests as OnekeyShare.lastShared (keys title, titleUrl, text, imagePath, url, comment, site,
// siteUrl). Written from the app's callers.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
	/** Stand-in only: what the last show() would have shared. */
	public static volatile Map<String, String> lastShared;

	private final Map<String, String> params = new HashMap<String, String>();

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/**
	 * This stub only stores the live params map, while OnekeyShare's show opens the share screen.
	 */
	public void show(Context context) {
		lastShared = params;
	}
}
