/*
 * Stands in for the device media store as a content provider registered under the "media"
 * authority. It backs a static, newest-first list of photos. The app's queries, its scan calls and
 * its deletes, together with the tests' own add and path helpers, all share that one list under
 * the class lock. install must run before use, because it empties the list and registers the
 * provider. Ids come from a counter that install does not reset. The same counter value serves as
 * the id and as the taken and modified times, so a later photo always carries larger times.
 */
package com.u6u.client.bargain;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The device's media store, which Robolectric lacks: its photos (newest first), the scan of a file handed
 * to the camera (the platform does it for apps that target SDK below 30) and deleting a photo.
 */
public class DeviceMedia extends ContentProvider {
	/**
	 * Each photo is a map keyed by media column name, so a query can copy out any projected column
	 * by name.
	 */
	private static final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
	private static long nextId = 1;

	public static void install() {
		photos.clear();
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
	}

	/** A photo at this path joins the album folder its directory names. */
	public static synchronized Uri add(String path) {
		Map<String, Object> photo = new HashMap<String, Object>();
		photo.put(ImageColumns._ID, nextId);
		photo.put(ImageColumns.DATA, path);
		// The album name is the parent directory's name, so the path must have a parent directory.
		photo.put(ImageColumns.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName());
		photo.put(ImageColumns.DATE_TAKEN, nextId);
		photo.put(ImageColumns.DATE_MODIFIED, nextId);
		// Inserting at the head keeps the list newest first.
		photos.add(0, photo);
		// Post-increment gives this photo the current id and leaves the next one for the following
		// add; with nextId at 3 the Uri ends in /3 and nextId becomes 4.
		return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, nextId++);
	}

	/** The file behind a media uri, or null when the photo is gone. */
	public static synchronized String path(Uri uri) {
		for (Map<String, Object> photo : photos) {
			// The stored id is a boxed Long, and parseId's long is boxed to a Long too, so equals
			// compares the values.
			if (photo.get(ImageColumns._ID).equals(ContentUris.parseId(uri))) {
				return (String) photo.get(ImageColumns.DATA);
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A projected column the photo lacks comes back as null.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> photo : photos) {
			// Any selection is treated as a file match against the first argument; the selection
			// text itself is never read.
			if (selection != null && !photo.get(ImageColumns.DATA).equals(selectionArgs[0])) {
				continue; // the app asks only by file: "_data=?"
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = photo.get(projection[i]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Any call adds the file in arg as a new photo and returns its Uri under EXTRA_STREAM; the
		// method name and extras are ignored.
		out.putParcelable(Intent.EXTRA_STREAM, add(arg));
		return out;
	}

	/** Takes the selection the app gives, "_id=N". */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		// The id is whatever follows the first '='; "_id=7" gives 7, and a selection without '='
		// fails to parse.
		long id = Long.parseLong(selection.substring(selection.indexOf('=') + 1));
		// Reports 1 when a photo was removed and 0 when none had that id.
		return photos.removeIf(photo -> photo.get(ImageColumns._ID).equals(id)) ? 1 : 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
