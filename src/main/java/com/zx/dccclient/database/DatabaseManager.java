/*
 * Wraps a SQLite database obtained from DatabaseHelper to store bus lines, two name lists kept in
 * the EMPTY and COMMONLINE tables, taxi booking records and ad times. Every method opens its own
 * database handle, does its work and closes the handle before returning, so callers hold no
 * connection and may call methods in any order. Most writes run inside a transaction, so if a
 * statement throws, setTransactionSuccessful is skipped and endTransaction rolls the writes back.
 * Line searches strip punctuation from the keyword and match it as a substring of NAME, and
 * readers map columns by position, skipping the first column, which inserts fill with null.
 */
package com.zx.dccclient.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */
public class DatabaseManager {
	private DatabaseHelper mDatabaseHelper = null;
	/**
	 * Object.toString is not overridden here, so the log tag is the class name plus this
	 * instance's hash, which differs between managers.
	 */
	private String TAG = this.toString();
	
	/** 去除多余字符时用到的正则表达式 */
	private static final String REG_EXP = "[。~!@#$%\\^\\+\\*&\\\\/\\?\\|:\\.<>{}()';=\"]"; 
	
	public DatabaseManager(Context context) {
		// Every method below gets its database from this one helper.
		mDatabaseHelper = new DatabaseHelper(context);
	}

	/**
	 * 公交线路信息导入数据库
	 * 
	 * @param buslines
	 * @return 成功为1，失败为0
	 */
	public int insert_line(ArrayList<BusLine> buslines) {
		// Sorts the caller's list in place by BusLine's natural order, so rows are inserted in
		// that order.
		Collections.sort(buslines);// 将公交线路排序
		int yes = 0; // 导入是否成功标志，成功为1，失败为0
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		try {
			// The delete-all and every insert share one transaction: if any insert throws, the
			// previous lines stay in the table and yes stays 0.
			db.beginTransaction();
			// 清空公交线路信息
			db.delete(mDatabaseHelper.LINE, null, null);
			// 将新的公交信息导入数据库
			for (BusLine bl : buslines) {
				// The leading null fills the first column, and the five values follow the column
				// order that query_line reads back at indices 1 to 5.
				db.execSQL(
						"INSERT INTO " + mDatabaseHelper.LINE + " VALUES(null, ?, ?, ?, ?, ?)",
						new Object[] { bl.busline_id, bl.diretion , bl.beginstation, bl.endstation, bl.name });
			}
			// Reached only after every insert returned, so 1 means the whole list is stored.
			yes = 1;
			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
		Log.i(TAG, "公交线路信息入库成功");
		return yes;
	}

	/**
	 * 无结果信息导入数据库
	 * 
	 * @param name
	 */
	public void insert_empty(String name) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		// Delete then insert in one transaction leaves exactly one row per name; calling twice
		// with "K" still leaves a single "K" row.
		try {
			// 清空原有的相同单项信息，保证单项信息在表中的唯一性
			db.delete(mDatabaseHelper.EMPTY, "NAME = ?", new String[] { name });
			// 添加新的单项信息
			db.execSQL("INSERT INTO " + mDatabaseHelper.EMPTY + " VALUES(null, ?)",
					new Object[] { name });
			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "相同线路名称入库:" + e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 公共项信息导入数据库
	 * 
	 * @param name
	 */
	public void insert_commonline(String name) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		// Same delete-then-insert pattern as insert_empty, applied to the COMMONLINE table.
		try {
			// 清空原有的相同单项信息，保证单项信息在表中的唯一性
			db.delete(mDatabaseHelper.COMMONLINE, "NAME = ?", new String[] { name });
			// 添加新的单项信息
			db.execSQL("INSERT INTO " + mDatabaseHelper.COMMONLINE + " VALUES(null, ?)",
					new Object[] { name });
			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {		
			Log.e(TAG, "相同线路名称入库:" + e);
		} finally {
			db.endTransaction(); // 结束事务
			db.close();// 关闭数据库
		}
	}

	/**
	 * 出租车订车信息存入数据库
	 * 
	 * @param code
	 * @param record
	 * @param state
	 * @param sign
	 */
	public void insert_record(String code, String record, String state, String sign) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Appends without deleting by code first, so repeated calls with one code give several
			// rows, and update_record and delete_record_by_code then act on all of them.
			db.execSQL("INSERT INTO " + mDatabaseHelper.RECORD + " VALUES(null, ?, ?, ?, ?)",
					new String[] { code, record, state, sign });
			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {		
			Log.e(TAG, "出租车订车记录入库失败:" + e);
		} finally {
			db.endTransaction(); // 结束事务
			db.close();// 关闭数据库
		}
	}

	/**
	 * 公交线路信息删除
	 * 
	 * @param busIDs
	 */
	public void delete_line(List<String> busIDs) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// 删除指定的公交线路信息
			for (int i = 0; i < busIDs.size(); i++) {
				// Removes every row with that BUSLINE_ID, whatever its direction; an empty list
				// deletes nothing but still commits.
				db.delete(mDatabaseHelper.LINE, "BUSLINE_ID = ?", new String[] { busIDs.get(i) });
			}
			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}
		db.endTransaction(); // 结束事务
		db.close();// 关闭数据库
	}

	/**
	 * 无结果信息删除
	 */
	public void delete_empty() {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// No where clause: empties the whole table, outside any transaction.
		db.delete(mDatabaseHelper.EMPTY, null, null);
		db.close();
	}
	
	/**
	 * 指定无结果信息删除
	 * 
	 * @param name
	 */
	public void delete_empty(String name) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// Removes only rows whose NAME equals the argument exactly; no match deletes nothing.
		db.delete(mDatabaseHelper.EMPTY, "NAME = ?", new String[] { name });
		db.close();
		Log.i(TAG, name + "删除成功");
	}

	/**
	 * 公共项信息删除
	 */
	public void delete_commonline() {	
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.delete(mDatabaseHelper.COMMONLINE, null, null);
		db.close();
	}

	/**
	 * 指定公共项信息删除
	 * 
	 * @param name
	 */
	public void delete_commonline(String name) {	
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.delete(mDatabaseHelper.COMMONLINE, "NAME = ?", new String[] { name });
		db.close();
		Log.i(TAG, name + "删除成功");
	}

	/**
	 * 出租车订车记录删除
	 * 
	 * @param name
	 */
	public void delete_record(String name) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// Matches on the NAME column, unlike delete_record_by_code, which matches CODE.
		db.delete(mDatabaseHelper.RECORD, "NAME = ?", new String[] { name });
		db.close();
		Log.i(TAG, name + "删除成功");
	}
	
	/**
	 * 出租车订车记录删除
	 * 
	 * @param code
	 */
	public void delete_record_by_code(String code) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.delete(mDatabaseHelper.RECORD, "CODE = ?", new String[] { code });
		db.close();
		Log.i(TAG, code + "删除成功");
	}

	/**
	 * 公交线路信息修改
	 * 
	 * @param busIDs
	 *            删除的公交线路信息
	 * @param buslines
	 *            新增或修改的公交线路信息
	 * @return 成功为1，失败为0
	 */
	public int update_line(List<String> busIDs, List<BusLine> buslines) {
		int yes = 0; // 修改是否成功标志，成功为1，失败为0
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		// Deletions run before the upserts, so an id that is in both busIDs and buslines is
		// removed and then re-inserted from buslines, and ends up present.
		try {
			// 删除指定的公交线路信息
			for (int i = 0; i < busIDs.size(); i++) {
				db.delete(mDatabaseHelper.LINE, "BUSLINE_ID = ?", new String[] { busIDs.get(i) });
			}
			// 将新的公交线路信息添加到表中
			for (BusLine bl : buslines) {
				// Upsert keyed on id and direction, with direction bound as text through + "": id
				// "12" and direction 1 give args {"12", "1"}; a hit updates that row, a miss
				// inserts a new one.
				Cursor cur = db.rawQuery("SELECT line.BUSLINE_ID FROM " + mDatabaseHelper.LINE +
						" WHERE BUSLINE_ID = ? AND DIRETION = ?", new String[] { bl.busline_id, bl.diretion + "" });
				if (cur.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("DIRETION", bl.diretion);
					values.put("BEGINSTATION", bl.beginstation);
					values.put("ENDSTATION", bl.endstation);
					values.put("NAME", bl.name);
					db.update(mDatabaseHelper.LINE, values, "BUSLINE_ID = ? AND DIRETION = ?",
							new String[] { bl.busline_id, bl.diretion + "" });
				} else {
					db.execSQL(
							"INSERT INTO " + mDatabaseHelper.LINE + " VALUES(null, ?, ?, ?, ?, ?)",
							new Object[] { bl.busline_id, bl.diretion, bl.beginstation, bl.endstation, bl.name });
				}
				// Closed on each pass, so no cursor stays open per bus line.
				cur.close();
			}
			// Reached only when every delete and upsert returned; an exception leaves yes at 0 and
			// the transaction uncommitted.
			yes = 1;
			// 提交事务
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "公交线路更新数据库发生异常:" + e);
		}
		db.endTransaction();
		db.close();
		Log.i(TAG, "公交线路信息修改成功");
		return yes;
	}

	/***
	 * 更新订车状态
	 * 
	 * @param code
	 * @param state
	 * @param sign
	 */
	public void update_record(String code, String state, String sign) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("STATE", state);
		values.put("SIGN", sign);
		// Changes STATE and SIGN on every row with this CODE; an unknown code updates nothing and
		// adds no row.
		db.update(mDatabaseHelper.RECORD, values, "CODE = ?", new String[] { code });
		db.close();
	}

	/**
	 * 获取全部的公交部分信息
	 * 
	 * @return List<String>
	 */
	public List<String> query_all() {
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		// No ORDER BY, so names come back in whatever order SQLite returns them.
		Cursor cur = db.rawQuery("SELECT line.NAME FROM " + mDatabaseHelper.LINE, null);
		List<String> list = new ArrayList<String>();
		while (cur.moveToNext()) {
			list.add(cur.getString(0));
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * 获取查询结果中的选项信息
	 * 
	 * @param name
	 */
	public List<String> query_adapter(String name) {
		// name must be non-null because replaceAll is called on it; if nothing remains after
		// stripping, the pattern is '%%', which matches every non-null NAME.
		name = (name.replaceAll(REG_EXP, "")); // 去除字符串中特殊字符

		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT line.NAME FROM " + mDatabaseHelper.LINE +
				" WHERE NAME like '%" + name + "%' ORDER BY NAME DESC", null);
		List<String> list = new ArrayList<String>();
		while (cur.moveToNext()) {
			list.add(cur.getString(0));
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * 获取数据库中公交线路信息
	 * 
	 * @param name
	 *            公交线路关键字
	 */
	public ArrayList<BusLine> query_line(String name) {
		// Same stripping and substring match as query_adapter, but returns full BusLine objects in
		// unspecified order.
		name = (name.replaceAll(REG_EXP, "")); // 去除字符串中特殊字符
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		ArrayList<BusLine> busLines = new ArrayList<BusLine>();
		Cursor cur = db.rawQuery("SELECT * FROM "
				+ mDatabaseHelper.LINE + " WHERE NAME like '%" + name + "%'", null);
		BusLine busLine = null;
		while (cur.moveToNext()) {
			busLine = new BusLine();
			// Column 0 is skipped; indices 1 to 5 mirror the insert order of id, direction, begin,
			// end and name.
			busLine.busline_id = cur.getString(1);
			busLine.diretion = cur.getInt(2);
			busLine.beginstation = cur.getString(3);
			busLine.endstation = cur.getString(4);
			busLine.name = cur.getString(5);
			busLines.add(busLine);
		}
		cur.close();
		db.close();
		return busLines;
	}

	/**
	 * 获取无结果信息
	 * 
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> query_empty() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		// Highest _ID first; each row becomes a map with the single key "name", holding column 1.
		Cursor cur = db.rawQuery("SELECT * FROM empty ORDER BY _ID DESC",
				null);
		while (cur.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", cur.getString(1));
			list.add(map);
		}
		cur.close();
		db.close();
		return list;
	}
	
	/**
	 * 获取公共项信息
	 * 
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> query_commonline() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		// Same shape and order as query_empty, read from the commonline table.
		Cursor cur = db.rawQuery("SELECT * FROM commonline ORDER BY _ID DESC",
				null);
		while (cur.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", cur.getString(1));
			list.add(map);
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * 获取所有出租车订车信息
	 */
	public List<Record> query_record_all() {
		List<Record> list = new ArrayList<Record>();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		// Newest _id first; fills code, record and state from columns 1 to 3, and column 4 is not
		// read here.
		Cursor cur = db.rawQuery("SELECT * FROM record"
				+ " ORDER BY _id DESC", null);
		Record rs = null;
		while (cur.moveToNext()) {
			rs = new Record();
			rs.code = (cur.getString(1));
			rs.record = (cur.getString(2));
			rs.state = (cur.getString(3));
			list.add(rs);
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * 获取指定编码的订车信息
	 * 
	 * @param code
	 */
	public Record query_record_by_code(String code) {
		// Always returns a Record: with no matching row its fields keep their defaults, and with
		// several rows the last one read overwrites the others.
		Record rs = new Record();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM record"
				+ " WHERE CODE = ?", new String[] { code });
		while (cur.moveToNext()) {
			rs.code = (cur.getString(1));
			rs.record = (cur.getString(2));
			rs.state = (cur.getString(3));
		}
		cur.close();
		db.close();
		return rs;
	}

	/**
	 * 获取标志为0的订车信息
	 */
	public List<Record> query_record_not() {
		List<Record> list = new ArrayList<Record>();
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		// Binds "0" as text, so only rows whose SIGN equals "0" come back; unlike
		// query_record_all, sign from column 4 is copied too.
		Cursor cur = db.rawQuery("SELECT * FROM " + mDatabaseHelper.RECORD
				+ " WHERE SIGN = ?", new String[] { "0" });
		Record rs = null;
		while (cur.moveToNext()) {
			rs = new Record();
			rs.code = (cur.getString(1));
			rs.record = (cur.getString(2));
			rs.state = (cur.getString(3));
			rs.sign = (cur.getString(4));
			list.add(rs);
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * 广告信息本地保存
	 * 
	 * @param pageno
	 * @param adno
	 * @param roadtime
	 */
	public void insert_ad(String pageno, String adno, String roadtime) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Adds a row without checking for an existing page and ad pair, so a repeat call adds
			// a second row, and update_ad then changes ROADTIME on all matches.
			db.execSQL("INSERT INTO " + mDatabaseHelper.AD + " VALUES(" +
					" null " + ", ?, ?, ?)", new String[] { pageno, adno, roadtime });
			db.setTransactionSuccessful();
		} catch (Exception e) {		
			Log.e(TAG, "广告更新信息入库失败:" + e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 广告信息更新
	 * 
	 * @param pageno
	 * @param adno
	 * @param roadtime
	 */
	public void update_ad(String pageno, String adno, String roadtime) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ROADTIME", roadtime);
		// Touches only ROADTIME on rows matching both keys; when no row matches nothing is
		// written, so the row must come from insert_ad first.
		db.update(mDatabaseHelper.AD, values, "PAGENO = ? AND ADNO = ?", new String[] {
				pageno, adno });
		db.close();
	}

	/**
	 * 查询广告信息
	 * 
	 * @param pageno
	 * @param adno
	 */
	public String query_ad(String pageno, String adno) {
		// Stays empty when no row matches both keys.
		String roadtime = "";
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT * FROM " + mDatabaseHelper.AD + " WHERE PAGENO = ? AND ADNO = ?",
				new String[] { pageno, adno });
		while (cur.moveToNext()) {
			// Column 3 is ROADTIME, after null, PAGENO and ADNO in insert_ad's order; with several
			// matches the last row's value wins.
			roadtime = cur.getString(3);
		}
		cur.close();
		db.close();
		return roadtime;
	}

	/**
	 * 删除广告信息
	 * 
	 * @param pageno
	 * @param adno
	 */
	public void delete_ad(String pageno, String adno) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deletes every row matching both keys inside its own transaction.
			db.delete(mDatabaseHelper.AD, "PAGENO = ? AND ADNO = ?", new String[] {
					pageno, adno });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}
		db.endTransaction();
		db.close();
	}
}
