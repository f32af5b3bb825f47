/*
 * Stores spending records in one SQLite table whose columns are all text, and returns Cursors over
 * them. Rows carry two ids: FIELD_ID holds the car id passed to insert, and RECORD_ID holds the
 * per-record id used by the record-level update and delete. Most readers filter on ISSHOW = '1',
 * because the record and per-car delete methods only set ISSHOW to "0" and leave the rows in
 * place. ISSYN is set to "0" on every insert and record update, and the no-argument updata sets it
 * to "1" on every row. Returned Cursors are left open for the caller to close.
 */
package com.meldebex.android.secretary.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class spendData extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates the table.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Despite its name, this column holds the car id supplied to insert; it is plain text with no
	 * key or uniqueness, so many rows share one value.
	 */
	public static final String FIELD_ID = "_id";
	/**
	 * Times are stored and compared as text, so ordering and the range filters below are
	 * lexicographic and follow time order only if every dt uses one fixed-width format.
	 */
	public static final String DATETIME = "dt";
	public static final String RECORD_ID = "RECORDid";

	public static final String TYPE = "TYPE";
	public static final String COST = "COST";

	public static final String REFULT = "REFULT";
	/**
	 * Holds the caller's flag; any value other than "0" makes insert and updata also write the
	 * fixed text "满" into FULLTEXT, while "0" writes an empty string.
	 */
	public static final String FULL = "FULL";
	public static final String FULLTEXT = "FULLTEXT";
	public static final String MILEAGE = "MILEAGE";
	public static final String PRICE = "PRICE";
	public static final String OTHER = "OTHER";

	/**
	 * Sync flag: "0" after insert or record update, "1" after the no-argument updata.
	 */
	public static final String ISSYN = "issyn";
	/**
	 * Visibility flag: "1" on insert, "0" after either soft delete; most queries read only rows
	 * with "1".
	 */
	public static final String ISSHOW = "isshow";

	private static final String DATABASE_NAME = "spend_db";
	private static final String TABLE_NAME = "spend_data";

	public spendData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("oncreat", "------------------------------------");
		// Every column, _id included, is created as untyped text with no constraints.
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID
				+ " text ," + RECORD_ID + " text ," + TYPE + " text ," + COST
				+ " text ," + REFULT + " text ," + FULL + " text ," + FULLTEXT
				+ " text ," + MILEAGE + " text ," + PRICE + " text ," + DATETIME
				+ " text ," + ISSYN + " text ," + ISSHOW + " text ," + OTHER
				+ " text " + ");";
		db.execSQL(sql);
		Log.e("oncreat", "sql creat table");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored rows before recreating the empty table.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);

		onCreate(db);

	}

	/**
	 * Returns every row, hidden and shown, newest dt first; insert uses it to log the row count.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db
				.query(TABLE_NAME, null, null, null, null, null, DATETIME + " desc");

	}
		

	// 选择显示的值
	public Cursor selectShow(String ID) {
		// The ISSHOW value is inlined as a literal, while the car id is bound through the ?
		// placeholder.
		String select = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=" + "?";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID }, null, null,
				DATETIME + " desc");
		
		
		

	}
	
	// 选择显示的值
		public Cursor selectShowForAsc(String ID) {
			String select = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=" + "?";
			SQLiteDatabase db = this.getReadableDatabase();
			return db.query(TABLE_NAME, null, select,
					new String[] { ID }, null, null,
					DATETIME + " asc");
			
			
			

		}
	// 选择半年以内的数据
	public Cursor selectHalfYearShow(String ID) {
		// The cutoff text from publicData is compared with dt by string order, so it has to share
		// the stored dt format for the range to be right.
		String Halfyear = new publicData().getHalfyear();

		String select = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=" + "?"
				+ " AND " + DATETIME + ">= ?";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID, Halfyear },
				null, null, DATETIME + " desc");
		

	}

	// 选择三个月以内的数据
	public Cursor select3MonthShow(String ID) {
		String threeMonth = new publicData().get3Month();

		String select = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=" + "?"
				+ " AND " + DATETIME + ">= ?";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID, threeMonth },
				null, null, DATETIME + " desc");
		

	}

	// 选择一年以内的数据
	public Cursor selectLastyear(String ID) {
		// Same range filter as selectHalfYearShow, with the cutoff from getLastyear.
		String Lastyear = new publicData().getLastyear();

		String select = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=" + "?"
				+ " AND " + DATETIME + ">= ?";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID, Lastyear },
				null, null, DATETIME + " desc");
		
	}
	
	/**
	 * Same filter as selectLastyear, oldest first.
	 */
	public Cursor selectLastyearASC(String ID) {
		String Lastyear = new publicData().getLastyear();

		String select = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=" + "?"
				+ " AND " + DATETIME + ">= ?";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID, Lastyear },
				null, null, DATETIME + " asc");

	}
	
	// 选择所有显示的值
	public Cursor selectShow() {
		String select = ISSHOW + " = '1'" ;
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select, null, null, null,
				DATETIME + " desc");
		
	}

	// 选择某一年内某辆车的所有数据
	public Cursor selectforyear(String carID, String Year) {
		// Year is matched as a prefix: Year Y becomes the pattern "Y%", which matches any dt whose
		// text begins with Y; a % or _ inside Year would act as a wildcard as well.
		String selection = DATETIME + " LIKE ? AND " + FIELD_ID
				+ "=" + "?" + " AND " + ISSHOW + " = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, selection,
				new String[] { Year + "%", carID },
				null, null, DATETIME + " desc");
	}
	
	
	/**
	 * Same filter as selectforyear, oldest first.
	 */
	public Cursor selectforyearASC(String carID, String Year) {
		String selection = DATETIME + " LIKE ? AND " + FIELD_ID
				+ "=" + "?" + " AND " + ISSHOW + " = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, selection,
				new String[] { Year + "%", carID },
				null, null, DATETIME + " asc");
	}

	// 选择某一年内某一类的记录
	public Cursor selectfortypeyear(String carID, String Type, String Year) {
		// The argument array follows the placeholder order: pattern, Type, carID.
		String select = DATETIME + " LIKE ? AND " + TYPE + " = "
				+ "? AND " + FIELD_ID + "= ? AND "
				+ ISSHOW + " = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { Year + "%", Type,
						carID },
				null, null, DATETIME + " desc");

	}
	// 选择尚未同步的数据
	public Cursor selectsyn() {
		// Rows hidden by a soft delete are still returned here, since ISSHOW is not filtered.
		String select = ISSYN + " = '0'";

		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select, null,
				null, null, DATETIME + " desc");


	}
	//更新数据已经同步
	public boolean updata() {
		// Marks every row as synced, since the update has no where clause; returns true when no
		// exception occurred and false after one, which is dropped without logging.
		boolean res = false;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(ISSYN, "1");// 更改已经同步

			db.update(TABLE_NAME, cv, null, null);
			res = true;
		} catch (Exception e) {

		}						

		return res;
	}
	// 选择某辆车显示的数据
	public Cursor selectForId(String ID) {
		String select = FIELD_ID + " = ? AND " + ISSHOW
				+ " = '1'";
		
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID }, null,
				null, DATETIME+" desc");

	}

	public Cursor selectForIdASC(String ID) {
		String select = FIELD_ID + " = ? AND " + ISSHOW
				+ " = '1'";
	
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { ID }, null,
				null, DATETIME+" asc");

	}
	//查询车对应的ID总数
	public int selectIdNum(String ID) {
		  // Counts all rows for the car, hidden ones included, unlike the ISSHOW-filtered queries.
		  String select = FIELD_ID + " = ?"; 
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, select,
				new String[] { ID }, null,
				null, DATETIME+" desc");
		// The cursor is closed once counted.
		int num = cursor.getCount();
		cursor.close();
		return num;
	}
	
	
	// 选择某辆车的某一类行为
	public Cursor selectForType(String carID, String Type) {
		String select = TYPE + " = " + "? AND " + FIELD_ID
				+ " = ? AND " + ISSHOW + " = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { Type, carID },
				null, null, DATETIME+" desc");

	}

	// 选择一年以内某辆车的某一类行为
	public Cursor selectForTypeLastyear(String carID, String Type) {
		String Lastyear = new publicData().getLastyear();
		// Unlike selectLastyear, this uses a strict >, so a row whose dt equals the cutoff is left
		// out.
		String select = TYPE + " = " + "? AND " + FIELD_ID
				+ " = ? AND " + ISSHOW + " = '1' AND "
				+ DATETIME + " > ?";

		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select,
				new String[] { Type, carID,
						Lastyear },
				null, null, DATETIME +" desc");

	}

	@Override
	public synchronized void close() {
		// Only delegates to SQLiteOpenHelper.close, which closes the helper's open database.
		super.close();
	}

	/**
	 * Inserts one visible, unsynced row and returns the new SQLite rowid, or -1 when
	 * SQLiteDatabase.insert fails. Full must not be null, as it is compared with equals.
	 */
	public long insert(String Car_id, String RECORD_id, String Type,
			String Cost, String Refult, String Mileage, String Price,
			String Full, String dt, String OtherNotes) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Runs a full-table query only to log the row count, then closes that cursor.
		Cursor cursor = select();
		Log.e("count", "................" + cursor.getCount());
		cursor.close();
		ContentValues cv = new ContentValues();

		cv.put(FIELD_ID, Car_id);
		cv.put(RECORD_ID, RECORD_id);
		cv.put(TYPE, Type);
		cv.put(COST, Cost);
		cv.put(REFULT, Refult);
		cv.put(FULL, Full);
		// Only the exact text "0" gives an empty FULLTEXT; "1", "" or anything else gives "满".
		if (Full.equals("0"))
			cv.put(FULLTEXT, "");
		else
			cv.put(FULLTEXT, "满");
		cv.put(MILEAGE, Mileage);
		cv.put(PRICE, Price);
		cv.put(DATETIME, dt);
		cv.put(OTHER, OtherNotes);
		cv.put(ISSYN, "0");
		cv.put(ISSHOW, "1");// 新插入的数据默认显示

		long row = db.insert(TABLE_NAME, null, cv);
		Log.e("row", "----------------" + row);

		return row;

	}

	/**
	 * Rewrites every row with the given RECORD_ID; FIELD_ID and ISSHOW are untouched, so a hidden
	 * row stays hidden, while ISSYN is reset to "0" so the change reads as unsynced. Returns false
	 * only if an exception was thrown, such as from a null Full; zero matching rows still returns
	 * true.
	 */
	public boolean updata(String Record_id, String Type, String Cost,
			String Refult, String Mileage, String Price, String Full,
			String dt, String OtherNotes) {
		boolean res = false;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			String where = RECORD_ID + "=?";
			String[] whereValue = { Record_id };
			ContentValues cv = new ContentValues();
			cv.put(TYPE, Type);
			cv.put(COST, Cost);
			cv.put(REFULT, Refult);
			cv.put(FULL, Full);
			if (Full.equals("0"))
				cv.put(FULLTEXT, "");
			else
				cv.put(FULLTEXT, "满");
			cv.put(MILEAGE, Mileage);
			cv.put(PRICE, Price);
			cv.put(DATETIME, dt);
			cv.put(OTHER, OtherNotes);
			cv.put(ISSYN, "0");
			db.update(TABLE_NAME, cv, where, whereValue);
			res = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

	/**
	 * Physically removes all rows, hidden and shown; the only method here that deletes rather than
	 * hides.
	 */
	public boolean delete() {
		boolean res = false;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
			res = true;

		} catch (Exception ex) {
		}

		return res;
	}

	/**
	 * Soft delete: matching rows stay in the table with ISSHOW "0" and ISSYN unchanged, so they
	 * drop out of the shown queries but still appear in select and selectIdNum. res starts true
	 * and is cleared only by an exception, so a RECORD_ID that matches nothing still yields true.
	 */
	public boolean delete(String Record_id) {
		boolean res = true;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			String where = RECORD_ID + "=?";
			String[] whereValue = { Record_id };
			ContentValues cv = new ContentValues();
			cv.put(ISSHOW, "0");// 标记为不显示，不直接删除
			db.update(TABLE_NAME, cv, where, whereValue);

		} catch (Exception ex) {
			ex.printStackTrace();
			res = false;
		}

		return res;
	}

	//根据辆车Id删除相应的数据
	public boolean deleteforCar(String Car_id) {
		boolean res = true;
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			String where = FIELD_ID + "=?";
			String[] whereValue = { Car_id };
			ContentValues cv = new ContentValues();
			cv.put(ISSHOW, "0");// 标记为不显示，不直接删除
			db.update(TABLE_NAME, cv, where, whereValue);

		} catch (Exception ex) {
			ex.printStackTrace();
			res = false;
		}

		return res;
	}
}
