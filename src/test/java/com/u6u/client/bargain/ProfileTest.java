/*
 * Drives ProfileActivity end to end under Robolectric against the server: each test signs in with
 * its own phone number, reaches the profile through MineActivity, acts on the screen and checks
 * both the UI and the server's stored user. Screens are chained by taking the next started intent,
 * opening the target activity with it, and handing the finished activity's result back with
 * returnResult, so screens must be opened in the order the app starts them. The portrait tests
 * copy a bundled image to disk as a device photo, go through the album or the camera, crop it, and
 * wait until the upload is saved and its bitmap cached.
 */
package com.u6u.client.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.u6u.client.bargain.activity.AlbumActivity;
import com.u6u.client.bargain.activity.CropImageActivity;
import com.u6u.client.bargain.activity.MineActivity;
import com.u6u.client.bargain.activity.ProfileActivity;
import com.u6u.client.bargain.activity.UpdatePhoneActivity;
import com.u6u.client.bargain.activity.ValidUpdatePhoneActivity;

/** ProfileActivity: name, portrait (album or camera, cropped and uploaded) and phone. */
public class ProfileTest extends AppTestCase {

	/** Opens the profile as MineActivity does, with the loaded personal info. */
	static ProfileActivity openProfile(String tel) throws Exception {
		// Each test signs in with a distinct number so users on the server never collide; the
		// profile is reached by MineActivity's portrait row so it gets the info that screen
		// loaded.
		loginAs(tel);
		MineActivity mine = MineTest.openLoaded();
		click(mine, R.id.portrait_layout);
		return open(ProfileActivity.class, nextStarted(mine));
	}

	/** A real image file, as a photo on the device. */
	static String photo(String path) throws Exception {
		// Parent folders are created first because Files.copy fails when the directory is absent;
		// REPLACE_EXISTING lets a path that already holds a file be overwritten.
		new File(path).getParentFile().mkdirs();
		try (InputStream in = ProfileTest.class.getResourceAsStream("/stubserver/img/h1.png")) {
			Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return path;
	}

	static void clickItem(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// populateItems lays the adapter's rows into the list before the click; the clicked view
		// is a fresh getView for that position, and the position is also passed as the row id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks "take photo" or "album" in the bottom popup. */
	static void choose(int id) {
		// Reads the application's latest PopupWindow, so this must follow the click that opened
		// the popup with no other popup shown in between.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	/** Hands the result the started screen set back to the screen that asked for it. */
	static void returnResult(Activity from, Intent started, Activity to) {
		ShadowActivity shadow = shadowOf(from);
		// The started screen must already have finished after setting its result, so the result
		// code and intent read below are final.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Crops the photo CropImageActivity was asked for, and returns its result to the caller. */
	static void crop(Activity caller) {
		// Fails unless the caller's next started activity is CropImageActivity; its title's right
		// button confirms, and the result goes back to whichever screen asked, the album or the
		// profile.
		Intent cropIntent = nextStarted(caller);
		assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		CropImageActivity crop = open(CropImageActivity.class, cropIntent);
		click(crop, R.id.title_btn_right);
		returnResult(crop, cropIntent, caller);
	}

	private void waitForPortrait(String tel) {
		// First polls until the user's face field on the server holds an uploaded path, then
		// builds the full URL from it and waits until the image loader's memory cache holds a
		// bitmap for that URL, meaning the new portrait was fetched for display.
		waitUntil("portrait saved", () -> server.user(tel).get("face").getAsString().startsWith("upload/"));
		String uri = server.url() + server.user(tel).get("face").getAsString();
		waitUntil("portrait shown", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		assertEquals("修改头像成功", toast());
	}

	@Test
	public void newNameIsSavedAndAnEmptyOneIsNot() throws Exception {
		ProfileActivity profile = openProfile("13900000611");
		EditText name = (EditText) profile.findViewById(R.id.name);
		assertEquals("用户0611", name.getText().toString());
		// A name of blanks only is refused and the screen stays open.
		name.setText("  ");
		click(profile, R.id.title_btn_right);
		assertFalse(profile.isFinishing());

		name.setText("小王");
		click(profile, R.id.title_btn_right);
		// Saving is asynchronous, so the test polls until the screen finishes before reading the
		// toast and the stored name.
		waitUntil("saved", () -> profile.isFinishing());
		assertEquals("保存成功", toast());
		assertEquals("小王", server.user("13900000611").get("name").getAsString());
	}

	@Test
	public void portraitFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		String tel = "13900000612";
		ProfileActivity profile = openProfile(tel);
		// DeviceMedia is installed before the photo is added so the album can list the new file.
		DeviceMedia.install();
		String path = photo(RuntimeEnvironment.getApplication().getCacheDir() + "/Camera/a.png");
		DeviceMedia.add(path);
		click(profile, R.id.portrait);
		choose(R.id.album);
		Intent albumIntent = nextStarted(profile);
		AlbumActivity album = open(AlbumActivity.class, albumIntent);
		// Position 0 in both lists: the first album, then its first photo.
		clickItem(album, R.id.album_list_view, 0);
		clickItem(album, R.id.photo_grid_view, 0);
		// The crop returns its result to the album first, and only then does the album return its
		// own result to the profile.
		crop(album);
		returnResult(album, albumIntent, profile);
		waitForPortrait(tel);
		// The picked album file must survive the upload.
		assertTrue("the album photo stays", new File(path).exists());
	}

	@Test
	public void portraitFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		String tel = "13900000613";
		ProfileActivity profile = openProfile(tel);
		DeviceMedia.install();
		click(profile, R.id.portrait);
		choose(R.id.take_photo);
		Intent camera = nextStarted(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the output URI the photo is expected at; writing a real image to
		// that file takes the camera's place.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String path = photo(DeviceMedia.path(output));
		// A second media entry from another folder, so the cleanup can be shown to remove only the
		// camera's own entry.
		Uri other = DeviceMedia.add(photo(RuntimeEnvironment.getApplication().getCacheDir() + "/Screenshots/s.png"));
		// A camera result carries no data intent, so the app has to read the photo from its own
		// output URI.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		crop(profile);
		waitForPortrait(tel);
		assertFalse("the camera's photo is removed", new File(path).exists());
		assertNull(DeviceMedia.path(output));
		assertNotNull("a newer photo of another app stays", DeviceMedia.path(other));
	}

	@Test
	public void phoneChangesAfterImageAndSmsCodes() throws Exception {
		ProfileActivity profile = openProfile("13900000614");
		assertEquals("13900000614", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
		click(profile, R.id.phone);
		Intent validIntent = nextStarted(profile);
		ValidUpdatePhoneActivity valid = open(ValidUpdatePhoneActivity.class, validIntent);
		ImageView image = (ImageView) valid.findViewById(R.id.verify_code);
		waitUntil("image code", () -> image.getDrawable() != null);
		EditText phone = (EditText) valid.findViewById(R.id.phone), code = (EditText) valid.findViewById(R.id.code);

		// Each row is a phone, an image code and the toast expected: empty phone, a ten-digit
		// number, empty code, wrong code; none may start the next screen.
		String[][] refused = { { "", "1234", "请输入手机号" }, { "1390000061", "1234", "手机号格式错误" }, { "13900000615", "", "请输入右侧验证码" },
				{ "13900000615", "0000", "图片验证码错误" } };
		for (String[] r : refused) {
			phone.setText(r[0]);
			code.setText(r[1]);
			click(valid, R.id.sure_btn);
			// Each refusal is awaited by its toast before checking that no screen was started.
			waitUntil(r[2], () -> r[2].equals(toast()));
			assertNull(r[2], shadowOf(valid).getNextStartedActivity());
		}
		phone.setText("13900000615");
		code.setText(server.imageCode());
		click(valid, R.id.sure_btn);
		Intent smsIntent = nextStarted(valid);
		assertEquals("短信验证码已发送", toast());
		assertEquals("13900000615", smsIntent.getStringExtra("phone"));

		UpdatePhoneActivity sms = open(UpdatePhoneActivity.class, smsIntent);
		EditText smsCode = (EditText) sms.findViewById(R.id.code);
		// Picks a value sure to differ from the real SMS code, so this first try is always wrong.
		smsCode.setText("000000".equals(server.smsCode("13900000615")) ? "111111" : "000000");
		click(sms, R.id.sure_btn);
		waitUntil("wrong SMS code", () -> "短信验证码错误".equals(toast()));
		assertFalse(sms.isFinishing());
		smsCode.setText(server.smsCode("13900000615"));
		click(sms, R.id.sure_btn);
		waitUntil("phone changed", () -> sms.isFinishing());
		assertEquals("修改成功", toast());
		// The user moves to the new number: the old one finds no user, and the new one keeps the
		// same name.
		assertNull(server.user("13900000614"));
		assertEquals("用户0614", server.user("13900000615").get("name").getAsString());

		// The validation screen has finished after passing the result on; returning it to the
		// profile makes the profile show the new number.
		returnResult(valid, validIntent, profile);
		assertEquals("13900000615", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
	}
}
