/*
 * Keeps a local SQLite table of brands: each row holds a brand id, a name and a sort letter, plus
 * a numeric _id generated on insert. select() lists all brands by letter, the other queries find
 * rows by _id or by brand id, and every query closes the cursor the previous one left in the
 * shared field. DropTable followed by creatTable rebuilds the table; creatTable alone fails when
 * the table already exists.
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

public class SignData extends SQLiteOpenHelper{

	Cursor cursor;

	// / 数据库名
	private static final String DATABASE_NAME = "sign_db1";
	// / 表名
	private static final String TABLE_NAME = "sign_save";
	// / 版本号
	private static final int DATABASE_VERSION = 1;

	public static final String FIELD_ID = "_id";
	public static final String SIGN_ID = "SIGNID";
	public static final String SIGN_NAME = "SIGN_NAME";
	public static final String SIGN_LETTER = "SIGN_LETTER";

	public SignData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("oncreat", "------------------------------------");
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID + " text ," // 0
				+ SIGN_ID + " text ," // 1
				+ SIGN_NAME + " text ," // 2
				+ SIGN_LETTER + " text " //3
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
		// Text sort, so letters order as stored strings: "A" before "B", and upper case before
		// lower case.
		cursor = db.query(TABLE_NAME, null, null, null, null, null, SIGN_LETTER + " asc");

		return cursor;
	}
	
	/**
	 * 按_id查询
	 */
	public Cursor selectforId(String signId) {
		// _id is stored as text, so the argument must match the stored text exactly, such as "3".
		String selection = FIELD_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = db.query(TABLE_NAME, null, selection, new String[] { signId }, null, null, SIGN_LETTER + " desc");
		return cursor;
	}
	
	/**
	 * 按SIGNID查询
	 */
	public Cursor selectforSignId(String signId) {
		String selection = SIGN_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = db.query(TABLE_NAME, null, selection, new String[] { signId }, null, null, SIGN_LETTER + " desc");

		return cursor;
	}
	
	/**
	 * 删除表
	 */
	public void DropTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Without IF EXISTS, dropping a missing table throws. The exception is only logged,
			// and the method returns normally.
			String deleteSql = "DROP TABLE " + TABLE_NAME;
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
		// onCreate's CREATE TABLE has no IF NOT EXISTS, so this throws SQLException when the table
		// is already there; call DropTable first to rebuild.
		onCreate(db);
	}
	
	/**
	 * 插入 品牌数据
	 */
	public long insert(String signId,String signName, String letter) {
		SQLiteDatabase db = this.getWritableDatabase();
		Log.e("count", "................" + select().getCount());

		ContentValues cv = new ContentValues();
		// The _id is the largest _id + 1, for example rows "1", "2" and "4" give "5", so it does not
		// repeat one left after delete(int). select() runs only for the log above.
		cv.put(FIELD_ID, DatabaseUtils.longForQuery(db, "select ifnull(max(cast(" + FIELD_ID + " as integer)), 0) + 1 from " + TABLE_NAME, null));
		cv.put(SIGN_ID, signId);
		
		cv.put(SIGN_NAME, signName);
		cv.put(SIGN_LETTER, letter);
		
		// Returns the SQLite row id, or -1 if the insert fails.
		long row = db.insert(TABLE_NAME, null, cv);

		Log.e("row", "----------------" + row);
		return row;

	}
	/**
	 * Builds today's date as year-month-day in GMT+8 with month and day padded to two digits.
	 * Time.month counts from 0, so index 2 becomes "03", and day 7 becomes "07".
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
		// The id is bound as decimal text, matching the _id values insert writes, such as "5"; if
		// no row matches, nothing is deleted.
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);

	}

	public synchronized void close() {
		// Closes the cursor the last query kept in the field before the helper closes the
		// database.
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
		super.close();
	}
}
