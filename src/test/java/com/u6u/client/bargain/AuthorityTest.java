/*
 * Tests company authorisation against the local server. One test fills AuthorityActivity, adds
 * photos from the album and the camera, and submits. Another refuses incomplete forms. A third
 * shows an approved authorisation in CancelAuthorityActivity and cancels it. Screens are opened by
 * hand from the intents their predecessors start, and each outcome is checked both on screen and
 * in the server's user record under "auth".
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.MineTest.expectToast;
import static com.u6u.client.bargain.ProfileTest.choose;
import static com.u6u.client.bargain.ProfileTest.clickItem;
import static com.u6u.client.bargain.ProfileTest.photo;
import static com.u6u.client.bargain.ProfileTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.u6u.client.bargain.activity.AlbumActivity;
import com.u6u.client.bargain.activity.AuthorityActivity;
import com.u6u.client.bargain.activity.CancelAuthorityActivity;
import com.u6u.client.bargain.activity.ImagePagerActivity;
import com.u6u.client.bargain.activity.MineActivity;
import com.u6u.client.bargain.activity.WaittingAuthrityActivity;
import com.u6u.client.bargain.domain.AuthInfo;
import com.u6u.client.bargain.http.BaseHttpTool;

/** Company authorisation: applying with photos, and cancelling an approved one. */
public class AuthorityTest extends AppTestCase {

	private static GridView grid(Activity screen) {
		GridView grid = (GridView) screen.findViewById(R.id.image_grid_view);
		// populateItems has the grid create its item views from the adapter, so getChildAt finds
		// the rows and a click can reach them.
		shadowOf(grid).populateItems();
		return grid;
	}

	@Test
	public void applicationWithAlbumAndCameraPhotosIsUploadedAndWaitsForReview() throws Exception {
		String tel = "13900000621";
		loginAs(tel);
		DeviceMedia.install();
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/Camera/";
		for (int i = 0; i < 9; i++) {
			// Nine photos, one more than the form accepts, so the album can be pushed past its
			// limit.
			DeviceMedia.add(photo(dir + i + ".png"));
		}
		AuthorityActivity form = open(AuthorityActivity.class, new Intent());
		click(form, R.id.organization_type_layout);
		choose(R.id.company);
		assertEquals("公司", ((TextView) form.findViewById(R.id.organization_type)).getText().toString());
		type(form, R.id.organization_name, "蓉城科技");
		type(form, R.id.organization_tel, "02888886666");
		type(form, R.id.organization_department, "行政部");

		// eight from the album: the ninth is refused
		clickItem(form, R.id.image_grid_view, 0);
		choose(R.id.album);
		Intent albumIntent = nextStarted(form);
		// The form asks the album for at most 8 photos, because none have been chosen yet.
		assertEquals(8, albumIntent.getIntExtra("maxSelectNumber", 0));
		AlbumActivity album = open(AlbumActivity.class, albumIntent);
		clickItem(album, R.id.album_list_view, 0);
		for (int i = 0; i < 9; i++) {
			clickItem(album, R.id.photo_grid_view, i);
		}
		expectToast("最多只能选择8张图片");
		assertEquals("完成(8/8)", ((TextView) album.findViewById(R.id.ok_btn)).getText().toString());
		click(album, R.id.ok_btn);
		returnResult(album, albumIntent, form);
		// With the grid full, eight tiles are all photos.
		assertEquals("eight photos and no add tile", 8, grid(form).getCount());

		// one removed gives the add tile back; the camera fills it again
		grid(form).getChildAt(0).findViewById(R.id.delete_view).performClick();
		// The count stays 8 after the delete: seven photos plus the add tile that returns.
		assertEquals(8, grid(form).getCount());
		// Position 7 is that add tile, behind the seven remaining photos.
		clickItem(form, R.id.image_grid_view, 7);
		choose(R.id.take_photo);
		Intent camera = nextStarted(form);
		// Writes an image at the path the camera intent named in EXTRA_OUTPUT, where a camera app
		// would leave its shot.
		photo(DeviceMedia.path((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// The result carries no data, as a camera's does when EXTRA_OUTPUT is given; the form
		// finds the photo at the path it chose.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// Seven photos plus the new one fill the grid again, with no add tile.
		assertEquals(8, grid(form).getCount());

		clickItem(form, R.id.image_grid_view, 2);
		Intent pager = nextStarted(form);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getIntExtra("image_index", -1));
		ArrayList<String> urls = pager.getStringArrayListExtra("image_urls");
		assertEquals(8, urls.size());
		assertTrue(urls.get(0), urls.get(0).startsWith("file://") && urls.get(0).contains("/neighbour/"));

		click(form, R.id.sure_btn);
		Intent waiting = nextStarted(form);
		assertEquals(WaittingAuthrityActivity.class.getName(), waiting.getComponent().getClassName());
		assertEquals("提交审核成功", toast());
		JsonObject auth = server.user(tel).getAsJsonObject("auth");
		// The five fields are compared as one list, so a failure shows them all at once.
		assertEquals(Arrays.asList("1", "2", "蓉城科技", "02888886666", "行政部"), Arrays.asList(auth.get("status").getAsString(),
				auth.get("comType").getAsString(), auth.get("comName").getAsString(), auth.get("comTel").getAsString(),
				auth.get("comUserName").getAsString()));
		assertEquals(8, auth.getAsJsonArray("comFiles").size());
		for (JsonElement file : auth.getAsJsonArray("comFiles")) {
			// openStream throws if the server has no such file, which fails the test.
			new URL(server.url() + file.getAsString()).openStream().close();
		}
		// the album's own files are left alone
		assertEquals(9, new java.io.File(dir).list().length);
	}

	@Test
	public void anEmptyFieldOrNoPhotoIsRefused() throws Exception {
		String tel = "13900000622";
		loginAs(tel);
		AuthorityActivity form = open(AuthorityActivity.class, new Intent());
		// Each step gives the field to fill, its value, and the toast expected before it is
		// filled, in the order the form checks them; the last step fills nothing and expects the
		// photo toast, since no photo is ever added.
		String[][] steps = { { "organization_name", "蓉城科技", "请输入企业名称" }, { "organization_tel", "02888886666", "请输入企业座机" },
				{ "organization_department", "行政部", "请输入所属部门" }, { null, null, "请选择证件照片" } };
		for (String[] step : steps) {
			click(form, R.id.sure_btn);
			expectToast(step[2]);
			if (step[0] != null) {
				// The id is looked up by its resource name, so the steps can name fields as
				// strings.
				type(form, form.getResources().getIdentifier(step[0], "id", form.getPackageName()), step[1]);
			}
		}
		assertFalse(form.isFinishing());
		// Nothing reached the server: the user's auth status is still "0".
		assertEquals("0", server.user(tel).getAsJsonObject("auth").get("status").getAsString());
	}

	@Test
	public void approvedAuthorisationIsShownAndCancelled() throws Exception {
		String tel = "13900000623";
		loginAs(tel);
		AuthInfo info = new AuthInfo();
		info.comType = "1";
		info.comName = "锦官旅行社";
		info.comTel = "02866668888";
		info.comUserName = "计调部";
		info.comFiles = Arrays.asList("img/h1.png", "img/h2.png");
		// The authorisation is submitted through the HTTP tool, not the form, and then reviewed on
		// the server with "2", so MineActivity opens the cancel screen.
		BaseHttpTool.getSingleton().submitAuthority(RuntimeEnvironment.getApplication(), info);
		server.reviewComAuth(tel, "2");

		MineActivity mine = MineTest.openLoaded();
		click(mine, R.id.organization);
		CancelAuthorityActivity cancel = open(CancelAuthorityActivity.class, nextStarted(mine));
		String shown = texts(cancel);
		// comType "1" is shown as 旅行社 next to the name and department.
		assertTrue(shown, shown.contains("旅行社") && shown.contains("锦官旅行社") && shown.contains("计调部"));
		assertEquals(2, grid(cancel).getCount());
		clickItem(cancel, R.id.image_grid_view, 1);
		Intent pager = nextStarted(cancel);
		// The stored relative paths reach the pager as full URLs, prefixed with the server's url.
		assertEquals(Arrays.asList(server.url() + "img/h1.png", server.url() + "img/h2.png"), pager.getStringArrayListExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", -1));

		click(cancel, R.id.sure_btn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定取消认证？"));
		confirm.findViewById(R.id.alert_confirm_button).performClick();
		// The screen finishes only after the cancel request returns, so the test polls for it.
		waitUntil("cancelled", () -> cancel.isFinishing());
		assertEquals("取消认证成功", toast());
		assertEquals("0", server.user(tel).getAsJsonObject("auth").get("status").getAsString());
	}
}
