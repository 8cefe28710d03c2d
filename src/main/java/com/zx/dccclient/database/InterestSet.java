/*
 * Static helpers that store and read interest addresses through the ContentResolver at
 * Interest.CONTENT_URI, using the HISTORY column to split them into common places (0) and history
 * (1). insertInterest writes the flag, getInterest filters on it, and deleteAllBeforeTimeInterest
 * removes the history rows. A null context makes each helper return without touching the provider.
 */
package com.zx.dccclient.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zx.dccclient.model.InterestAddress;

import java.util.List;
import java.util.Vector;

public class InterestSet {
	/**
	 * 插入目标地址
	 * 
	 * @param context
	 * @param address
	 *            目标地址
	 * @param commonly
	 *            是否为常用目标
	 */
	public synchronized static Uri insertInterest(Context context, InterestAddress address, boolean commonly) {
		Uri uri = null;
		if (null != context) {
			ContentResolver resolver = context.getContentResolver();
			if (null != resolver) {
				ContentValues contentValues = new ContentValues();
				if (address.lon != null) {
					contentValues.put(Interest.LON, address.lon);
				}
				if (address.lat != null) {
					contentValues.put(Interest.LAT, address.lat);
				}
				if (address.name != null) {
					contentValues.put(Interest.NAME, address.name);
				}
				if (address.address != null) {
					contentValues.put(Interest.ADDRESS, address.address);
				}
				// commonly true stores 0 (common place), false stores 1 (history).
				int history = commonly ? 0 :1; 
				contentValues.put(Interest.HISTORY, history);

				uri = resolver.insert(Interest.CONTENT_URI, contentValues);
			}
		}
		return uri;
	}

	/**
	 * 查询目标地址
	 * 
	 * @param context
	 * @param commonly
	 *            是否为常用目标
	 */
	public static List<InterestAddress> getInterest(Context context, boolean commonly) {
		List<InterestAddress> addresses = null;
		if (null != context) {
			ContentResolver resolver = context.getContentResolver();
			// Bound as text: "0" for common places, "1" for history.
			String strs[] = {"0"};
			if (!commonly) {
				strs[0] = "1";
			}
			Cursor cursor = resolver.query(Interest.CONTENT_URI, null, Interest.HISTORY + " = ? ", strs, null);
			// Non-null from here even when the query returns no cursor; only a null context yields
			// null.
			addresses = new Vector<InterestAddress>();
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Steps by position from the first row up to getCount, reading each column by
					// name.
					while (cursor.getPosition() < cursor.getCount()) {
						InterestAddress interestAddress = new InterestAddress();
						interestAddress.lon = cursor.getString(cursor.getColumnIndex(Interest.LON));
						interestAddress.lat = cursor.getString(cursor.getColumnIndex(Interest.LAT));
						interestAddress.name = cursor.getString(cursor.getColumnIndex(Interest.NAME));
						interestAddress.address = cursor.getString(cursor.getColumnIndex(Interest.ADDRESS));
						
						addresses.add(interestAddress);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		}
		return addresses;
	}

	/**
	 * 清除所有历史地点
	 * 
	 * @param context
	 * @return 删除的条数
	 */
	public static int deleteAllBeforeTimeInterest(Context context) {
		int result = 0;

		if (null != context) {
			ContentResolver resolver = context.getContentResolver();
			if (null != resolver) {
				// Only history rows (1) are removed and common places stay; returns the count the
				// provider reports, or 0 for a null context or resolver.
				result = resolver.delete(Interest.CONTENT_URI, Interest.HISTORY + " = 1", null);
			}

		}

		return result;
	}
}
