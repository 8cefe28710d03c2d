/*
 * Creates and versions the app's SQLite database: onCreate builds six tables on a fresh install,
 * and onUpgrade handles only the step from version 1 to 2 by dropping and recreating the ad table.
 * DataProvider reads the interest table through TABLE_INTEREST, and the public name fields let
 * other code refer to the remaining tables.
 */
package com.zx.dccclient.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "gxunicomtaxidcc2.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with the old and new
	 * numbers; onCreate runs only when the database does not yet exist.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String TABLE_INTEREST = "interest";

	public final String TABLE_LINE = "line";
	public final String TABLE_EMPTY = "empty";
	public final String TABLE_RECORD = "record";
	public final String TABLE_COMMON_BUS_LINE = "commonline";
	public final String TABLE_AD= "ad";
	// DatabaseManager 使用的表名
	public final String LINE = TABLE_LINE;
	public final String EMPTY = TABLE_EMPTY;
	public final String RECORD = TABLE_RECORD;
	public final String COMMONLINE = TABLE_COMMON_BUS_LINE;
	public final String AD = TABLE_AD;

	/**
	 * history defaults to 0 for inserted rows that omit it.
	 */
	private final String SQL_CREATE_INTEREST = "CREATE TABLE " + TABLE_INTEREST
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "lon TEXT,lat TEXT,"
			+ "name TEXT,address TEXT,"
			+ "history INTEGER DEFAULT 0" + ")";

	private final String SQL_DELETE_AD = "DROP TABLE IF EXISTS "+ TABLE_AD;
	
	private final String SQL_CREATE_AD = "CREATE TABLE " + TABLE_AD + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "PAGENO STRING, "
			+ "ADNO STRING, "
			+ "ROADTIME STRING)";

	private final String SQL_CREATE_LINE = "CREATE TABLE " + TABLE_LINE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "BUSLINE_ID STRING, "
			+ "DIRETION INTEGER, "
			+ "BEGINSTATION STRING, "
			+ "ENDSTATION STRING, "
			+ "NAME STRING)";

	private final String SQL_CREATE_EMPTY = "CREATE TABLE " + TABLE_EMPTY
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME"
			+ " STRING UNIQUE" + ")";

	private final String SQL_CREATE_COMMON_LINE = "CREATE TABLE "
			+ TABLE_COMMON_BUS_LINE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "NAME STRING UNIQUE"+ ")";

	private final String SQL_CREATE_RECORD = "CREATE TABLE " + TABLE_RECORD
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE"
			+ " STRING, MESSAGE STRING, "
			+ "STATE STRING, SIGN"
			+ " STRING)";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_LINE);
		db.execSQL(SQL_CREATE_EMPTY);
		db.execSQL(SQL_CREATE_RECORD);
		db.execSQL(SQL_CREATE_AD);
		db.execSQL(SQL_CREATE_INTEREST);
		db.execSQL(SQL_CREATE_COMMON_LINE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair, such as 1 to 3, changes nothing; dropping before creating
		// empties ad, so its old rows are lost while the other tables keep their data.
		if(oldVersion == 1 && newVersion ==2){
			db.execSQL(SQL_DELETE_AD);
			db.execSQL(SQL_CREATE_AD);
		}
	}
}
