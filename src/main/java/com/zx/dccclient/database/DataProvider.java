/*
 * Exposes the interest table of DatabaseHelper's database as a content provider under AUTHORITY. A
 * UriMatcher maps interest to the whole table and interest/# to one row; query, update and delete
 * narrow the row form by _id and join any caller selection with AND, while insert accepts either
 * form. Only insert sends a change notification, using the new row's URI.
 */
package com.zx.dccclient.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class DataProvider extends ContentProvider {

	// 权限字符串（唯一）
	public static final String AUTHORITY = "com.zx.dccclient.main";

	private static final int INTEREST_ITEM = 1;
	private static final int INTEREST_LIST = 2;

	private DatabaseHelper mOpenHelper;

	private static final UriMatcher mUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// # matches only numeric segments, so interest/abc gets NO_MATCH and the methods below
		// throw IllegalArgumentException, or return null in getType.
		mUriMatcher.addURI(AUTHORITY, "interest/#", INTEREST_ITEM);
		mUriMatcher.addURI(AUTHORITY, "interest", INTEREST_LIST);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c;

		switch (mUriMatcher.match(uri)) {
		case INTEREST_ITEM:
			// For interest/7 the segments are interest and 7, so index 1 is the row id; a caller
			// selection name = ? becomes _id = '7' AND (name = ?), with selectionArgs still
			// binding the placeholders.
			String interestId = uri.getPathSegments().get(1);
			c = db.query(DatabaseHelper.TABLE_INTEREST, projection,
					"_id = '" + interestId + "'"
							+ (!TextUtils.isEmpty(selection) ? 
									" AND (" + selection + ")" : ""),
					selectionArgs, null, null, sortOrder);
			break;
		case INTEREST_LIST:
			c = db.query(DatabaseHelper.TABLE_INTEREST, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return c;
	}

	@Override
	public String getType(Uri uri) {
		String s = null;
		switch (mUriMatcher.match(uri)) {
		case INTEREST_ITEM:
			s = "vnd.android.cursor.item/vnd.gxunicomtaxi.interest";
			break;
		case INTEREST_LIST:
			s = "vnd.android.cursor.dir/vnd.gxunicomtaxi.interest";
			break;
		}

		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId;
		switch (mUriMatcher.match(uri)) {
		case INTEREST_ITEM:
		case INTEREST_LIST:
			rowId = db.insert(DatabaseHelper.TABLE_INTEREST, null, values);
			// db.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so rowId > 0
			// means a row was written.
			if (rowId > 0) {
				Uri interestUri = ContentUris.withAppendedId(Interest.CONTENT_URI,
						rowId);
				getContext().getContentResolver().notifyChange(interestUri, null);
				return interestUri;
			}
			break;
		}

		// Reached both on a failed insert and on an unmatched URI, so both report SQLException.
		throw new SQLException("Failed to insert to row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (mUriMatcher.match(uri)) {
		case INTEREST_ITEM:
			String interestId = uri.getPathSegments().get(1);
			count = db.delete(DatabaseHelper.TABLE_INTEREST, "_id = '"
					+ interestId + "'"
					+ (!TextUtils.isEmpty(selection) ? 
							" AND (" + selection + ")" : ""),
					selectionArgs);
			break;
		case INTEREST_LIST:
			count = db.delete(DatabaseHelper.TABLE_INTEREST, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (mUriMatcher.match(uri)) {
		case INTEREST_ITEM:
			String interestId = uri.getPathSegments().get(1);
			count = db.update(DatabaseHelper.TABLE_INTEREST, values, 
					"_id = '" + interestId + "'"
							+ (!TextUtils.isEmpty(selection) ? 
									" AND (" + selection + ")" : ""),
					selectionArgs);
			break;
		case INTEREST_LIST:
			count = db.update(DatabaseHelper.TABLE_INTEREST, values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;

	}

}
