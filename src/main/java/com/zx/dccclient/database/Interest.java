/*
 * Column names and content URI shared by code that reads and writes interest addresses through a
 * ContentResolver; the id column comes from BaseColumns, and HISTORY holds 0 for common places and
 * 1 for history.
 */
package com.zx.dccclient.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface Interest extends BaseColumns {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gxunicomtaxi.interest";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gxunicomtaxi.interest";
	public static final Uri CONTENT_URI = Uri.parse("content://com.zx.dccclient.main/interest");

	public static final String LON = "lon";
	public static final String LAT = "lat";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	/**
	 * 0: 常用地点
	 * 1: 历史地点
	 */
	public static final String HISTORY = "history";
}
