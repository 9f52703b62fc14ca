/*
 * Exposes the one SQLite table, cache, through a ContentProvider. Every operation goes to that
 * table whatever the Uri is, and projection, selection and sort order are passed straight to
 * SQLiteDatabase.
 */
package com.calvorix.dao.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the cache table (raw API results, see BaseCache) from the cache database.
 */
public class CalvorixContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.calvorix.provider";

	public static final class Cache {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cache");
	}

	private static final String TABLE_CACHE = "cache";

	private CalvorixSQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The helper is created here, but the database is opened only on the first
		// getReadableDatabase or getWritableDatabase call.
		mHelper = new CalvorixSQLiteOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(TABLE_CACHE, projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	/**
	 * Stamps the row with updatedAt, the current time in milliseconds.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The copy keeps the caller's ContentValues unchanged when updatedAt is added.
		ContentValues row = new ContentValues(values);
		row.put("updatedAt", System.currentTimeMillis());
		// SQLiteDatabase.insert returns -1 when the insert fails, and that value would come back
		// appended to the Uri.
		long id = mHelper.getWritableDatabase().insert(TABLE_CACHE, null, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE_CACHE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Unlike insert, update does not stamp updatedAt, so a changed row keeps its insert time
		// unless the caller sets the column.
		return mHelper.getWritableDatabase().update(TABLE_CACHE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
