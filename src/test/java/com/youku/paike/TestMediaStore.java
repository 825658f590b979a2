// Test stand-in for the system's MediaStore provider, which Robolectric lacks: an in-memory video table for the tests.
package com.youku.paike;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests (Robolectric has none): the video table and the video
 * thumbnail table of external storage, in an in-memory database, answering queries and inserts
 * the way the system's MediaStore provider does.
 */
public class TestMediaStore extends ContentProvider {
	private SQLiteDatabase mDb;

	/** Registers a fresh, empty media store for this test. */
	public static TestMediaStore install() {
		return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " _size INTEGER, duration INTEGER, datetaken INTEGER, mime_type TEXT)");
		mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER)");
		return true;
	}

	/** A video on the device, as the media scanner records it; returns its _ID. */
	public long addVideo(String path, String title, long size, long durationMs, long dateTaken, String mimeType) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, path);
		values.put(MediaStore.Video.Media.TITLE, title);
		values.put(MediaStore.Video.Media.SIZE, size);
		values.put(MediaStore.Video.Media.DURATION, durationMs);
		values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
		return mDb.insert("video", null, values);
	}

	private static String table(Uri uri) {
		if (uri.getPath().startsWith("/external/video/media")) {
			return "video";
		}
		if (uri.getPath().startsWith("/external/video/thumbnails")) {
			return "thumbnails";
		}
		throw new IllegalArgumentException("not a video table: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
