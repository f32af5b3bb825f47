/*
 * Keeps a local SQLite table of subclass entries: each row holds SIGNID, catesubclassid, brandid
 * and a name, plus a numeric _id generated on insert. Queries list every row, the rows of one
 * SIGNID in numeric _id order, or the rows of one catesubclassid. Each query closes the cursor
 * left by the previous one. DropTable and creatTable rebuild the table as in SignData.
 */
package com.meldebex.android.secretary.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

public class SubClassData extends SQLiteOpenHelper{

	Cursor cursor;

	// / 数据库名
	private static final String DATABASE_NAME = "sign_db1";
	// / 表名
	private static final String TABLE_NAME = "subclass_save";
	// / 版本号
	private static final int DATABASE_VERSION = 1;

	public static final String FIELD_ID = "_id";
	public static final String SIGN_ID = "SIGNID";
	public static final String CATESUBCLASS_ID = "catesubclassid";
	public static final String BRAND_ID = "brandid";
	public static final String NAME = "SIGN_NAME";
	

	public SubClassData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("oncreat", "------------------------------------");
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID + " text ," // 0
				+ SIGN_ID + " text ," // 1
				+ CATESUBCLASS_ID + " text ," // 2
				+ BRAND_ID + " text ," // 3
				+ NAME + " text " //4
				+ ");";
		db.execSQL(sql);
		Log.e("oncreat", "sql creat table");

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 查询所有数据
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		// _id is text, so this sorts as strings: "10" comes before "2".
		cursor = db.query(TABLE_NAME, null, null, null, null, null, " " + FIELD_ID + " asc");
		return cursor;
	}
	
	/**
	 * 按SIGNID查询
	 */
	public Cursor selectforId(String signId) {
		String selection = SIGN_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		// Casting _id to integer sorts numerically, so "2" comes before "10", unlike select().
		cursor = db.query(TABLE_NAME, null, selection, new String[] { signId }, null, null, " CAST(" + FIELD_ID + " AS INTEGER) asc");
		return cursor;
	}

	/**
	 * 查询 catesubclassid
	 */
	public Cursor selectforcatesubclass(String catesubclassid) {
		String selection = CATESUBCLASS_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		// Descending text order, so "9" comes before "10".
		cursor = db.query(TABLE_NAME, null, selection, new String[] { catesubclassid }, null, null, " " + FIELD_ID + " desc");
		return cursor;
	}
	
	/**
	 * 删除表
	 */
	public void DropTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String deleteSql = "DROP TABLE " + TABLE_NAME;
			// As in SignData.DropTable, dropping a missing table throws, and the exception is only
			// logged.
			db.execSQL(deleteSql);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("exception", "删除表异常");
		}
	}
	
	/**
	 * 创建数据表
	 */
	public void creatTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Throws SQLException if the table already exists, since onCreate has no IF NOT EXISTS.
		onCreate(db);
	}
	
	/**
	 * 插入 品牌数据
	 */
	public long insert(String subclassID,String brandID,String signId, String Name) {
		SQLiteDatabase db = this.getWritableDatabase();
		// select() runs only for the count in this log, but it also closes any cursor a caller
		// holds from an earlier query.
		Log.e("count", "................" + select().getCount());

		ContentValues cv = new ContentValues();
		// The _id is the largest _id + 1 (the seeded "01" counts as 1), so it stays unique after
		// rows have been deleted.
		cv.put(FIELD_ID, DatabaseUtils.longForQuery(db, "select ifnull(max(cast(" + FIELD_ID + " as integer)), 0) + 1 from " + TABLE_NAME, null));
		cv.put(SIGN_ID, signId);
		cv.put(CATESUBCLASS_ID, subclassID);
		cv.put(BRAND_ID, brandID);
		
		cv.put(NAME, Name);
		
		// Returns the SQLite row id, or -1 if the insert fails.
		long row = db.insert(TABLE_NAME, null, cv);

		Log.e("row", "----------------" + row);
		return row;

	}
	/**
	 * Same date text as SignData.getnowtime: year-month-day in GMT+8, with month and day padded to
	 * two digits.
	 */
	private String getnowtime() {
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year;
		int month = t.month + 1;
		int date = t.monthDay;
		String mymonth = year + "-";
		if (month < 10) {
			mymonth += "0" + month + "-";
		} else {
			mymonth += month + "-";
		}
		if (date < 10) {
			mymonth += "0" + date;
		} else {
			mymonth += date;
		}
		return mymonth;
	}
	
	/**
	 * 删除单条品牌数据
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		// Bound as decimal text, so delete(12) removes the rows whose _id text is "12"; if no row
		// matches, nothing is deleted.
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);

	}

	public synchronized void close() {
		// Closes the cursor kept by the last query before the helper closes the database.
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
		super.close();
	}
}
