/*
 * Stores maintenance reminders for each car in a local SQLite table. Every column is text, the
 * car's id (the vin passed to insert) sits in the _id column, and a reminder code sits in
 * REMINDID. insert or downinsert creates rows, the update methods change them, and delete(String)
 * and deleteforCar hide them rather than remove them. Most reads go through cursors filtered on
 * isshow = '1'. Every write except updata() sets issyn to "0"; selectsyn() returns those rows and
 * updata() then marks every row "1". Most query methods share one cursor field, so each call
 * closes the cursor the previous call returned.
 */
package com.meldebex.android.secretary.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RemindData extends SQLiteOpenHelper {

	/**
	 * Cursor from the last call to select, selectShow(String), selectforyear, selectForId or
	 * selectIdNum. The next such query or close() closes it, so a caller must finish with one
	 * cursor before asking for another.
	 */
	Cursor cursor;
	/** Reads the current car: the edit, next time, next mileage and delete methods change only its rows. */
	private Context context;

	// / 数据库名
	private static final String DATABASE_NAME = "remind_db";
	// / 表名
	private static final String TABLE_NAME = "remind_data";
	// / 版本号
	private static final int DATABASE_VERSION = 1;

	/**
	 * Holds the car id, not a unique row key. All reminders of one car share it, and the where
	 * clauses pair it with REMIND_ID to pick out one reminder.
	 */
	public static final String FIELD_ID = "_id";
	public static final String REMIND_ID = "REMINDID";
	public static final String SUBJECT = "SUBJECT";
	public static final String REMIND_INIT_TIME = "REMINDINITTIME";
	public static final String REMIND_NEXT_TIME = "REMINDNEXTTIME";
	public static final String INTERVAL_TIME = "INTERVALTIME";
	public static final String REMIND_INIT_MILEAGE = "REMINDINITMILEAGE";
	public static final String REMIND_NEXT_MILEAGE = "REMINDNEXTMILEAGE";
	public static final String INTERVAL_MILEAGE = "INTERVAL_MILEAGE";

	/**
	 * Written as "0" on insert and downinsert; no method here changes it.
	 */
	public static final String STATUS = "STATUS";
	public static final String DATETIME = "dt";
	public static final String ISSYN = "issyn";
	/**
	 * "1" shows the row and "0" marks it deleted. Every query except select(), selectsyn() and
	 * selectIdNum filters on "1".
	 */
	public static final String ISSHOW = "isshow";

	public RemindData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("oncreat", "------------------------------------");
		// No column is a key, so duplicate rows are accepted, and numbers such as mileages and
		// intervals are stored as strings.
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID + " text ,"
				+ REMIND_ID + " text ,"
				+ SUBJECT + " text ,"
				+ REMIND_INIT_TIME + " text ,"
				+ REMIND_NEXT_TIME + " text ,"
				+ INTERVAL_TIME + " text ,"
				+ REMIND_INIT_MILEAGE + " text ,"
				+ REMIND_NEXT_MILEAGE + " text ,"
				+ INTERVAL_MILEAGE + " text ,"
				+ DATETIME + " text ,"
				+ ISSYN + " text ,"
				+ ISSHOW + " text ,"
				+ STATUS + " text "
				+ ");";
		db.execSQL(sql);
		Log.e("oncreat", "sql creat table");

	}

	/**
	 * Upgrading drops the table with all its reminders, including rows not yet synced, and builds
	 * an empty one.
	 */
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
		cursor = db.query(TABLE_NAME, null, null, null, null, null, " " + FIELD_ID + " desc");

		return cursor;
	}
	
	/**
	 * 查询 该车全部open的提醒列表数据
	 */
	public Cursor selectShow(String carId) {
		// Same filter as selectForId: the visible reminders of one car.
		String selection = ISSHOW + " = '1'" + " AND " + FIELD_ID + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = db.query(TABLE_NAME, null, selection, new String[] { carId }, null, null, " " + FIELD_ID + " desc");

		return cursor;
	}
	
	/**
	 * 查询 全部open的提醒列表数据
	 */
	public Cursor selectShow() {
		String selection = ISSHOW + " = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
		// This cursor is returned without being kept in the field, so close() will not close it; the
		// caller owns it. The same holds for selectsyn().
		return db.query(TABLE_NAME, null, selection, null, null, null, " " + FIELD_ID + " desc");
	}
	
	/**
	 * 按车VIN号 查询 所有open的该车VIN号的 所有提醒数据
	 */
	public Cursor selectforyear(String vinId,String datetime){
		// The date argument is a prefix: "2012" is bound as "2012%" and matches every dt value
		// starting with those characters. Rows are also limited to the given car and to visible
		// ones.
		String selection = DATETIME + " LIKE ? AND " +
				FIELD_ID + "=? AND " + ISSHOW + " = '1'";// dt like '2012%' order by _id desc
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = db.query(TABLE_NAME, null, selection,
				new String[] { datetime + "%", vinId }, null, null, " " + FIELD_ID + " desc");
		return cursor;
	}
	
	/**
	 * 按车ID 查询 该车所有的提醒数据
	 */
	public Cursor selectForId(String carId) {
		String selection = FIELD_ID + " = ? AND " + ISSHOW + " = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = db.query(TABLE_NAME, null, selection, new String[] { carId }, null, null, " " + FIELD_ID + " desc");
		return cursor;
	}
	
	/**
	 * 按同步状态查询数据项，状态为"0"的是没有上传到线上的提醒数据,上传完成后改为"1"
	 */
	public Cursor selectsyn() {
		// The selection ignores isshow, so rows hidden by delete(String) or deleteforCar are
		// returned here as well, since those methods also set issyn to "0".
		String selection = ISSYN + " = '0'";
		SQLiteDatabase db = this.getReadableDatabase();
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
		return db.query(TABLE_NAME, null, selection, null, null, null, " " + FIELD_ID + " desc");
	}

	

	public synchronized void close() {
		if (cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
		super.close();
	}
	
	/**
	 * 查询单个VIN号下的数据数量
	 */
	public int selectIdNum(String CarId){
		// Counts every row of the car, hidden ones included, because isshow is not in the
		// selection. The cursor stays open in the field until the next query or close().
		String selection = FIELD_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = db.query(TABLE_NAME, null, selection, new String[] { CarId }, null, null, " " + FIELD_ID + " desc");
		return cursor.getCount();
	}
	
	/**
	 * 新增车主自行添加的提醒
	 */
	public long insert(String vin,String id , String subject, 
			String InitTime, String intervartime,
			String Initmileage,String intervalMileage) {
		SQLiteDatabase db = this.getWritableDatabase();
		// select() runs only for this log line, but it also closes any cursor a caller still holds
		// from an earlier query.
		Log.e("count", "................" + select().getCount());
		
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, vin);
		cv.put(REMIND_ID, id);
		cv.put(SUBJECT, subject);
		
		cv.put(REMIND_INIT_TIME, InitTime);//初始提醒时间
		// A new reminder's next time and next mileage start out equal to its initial values.
		cv.put(REMIND_NEXT_TIME, InitTime);//下次提醒时间
		cv.put(INTERVAL_TIME, intervartime);//间隔时间
		
		cv.put(REMIND_INIT_MILEAGE, Initmileage);//初始里程
		cv.put(REMIND_NEXT_MILEAGE, Initmileage);//下次里程
		cv.put(INTERVAL_MILEAGE, intervalMileage);//里程间隔
				
		// New rows start visible and not yet synced.
		cv.put(STATUS, "0");
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		cv.put(ISSHOW, "1");

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. The database is
		// closed afterwards, and the next getWritableDatabase() call reopens it.
		long row = db.insert(TABLE_NAME, null, cv);
		db.close();
		Log.e("row", "----------------" + row);
		return row;

	}
	
	/**
	 * 新增 车型数据库下载的提醒
	 */
	public long downinsert(String vin,String id , String subject, 
			String InitTime,String nexttime, String intervartime,
			String Initmileage,String nextmileage,String intervalMileage) {
		// Same as insert, except the next time and next mileage come from the caller instead of
		// being copied from the initial values.
		SQLiteDatabase db = this.getWritableDatabase();
		Log.e("count", "................" + select().getCount());
		
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, vin);
		cv.put(REMIND_ID, id);
		cv.put(SUBJECT, subject);
		
		cv.put(REMIND_INIT_TIME, InitTime);//初始提醒时间
		cv.put(REMIND_NEXT_TIME, nexttime);//下次提醒时间
		cv.put(INTERVAL_TIME, intervartime);//间隔时间
		
		cv.put(REMIND_INIT_MILEAGE, Initmileage);//初始里程
		cv.put(REMIND_NEXT_MILEAGE, nextmileage);//下次里程
		cv.put(INTERVAL_MILEAGE, intervalMileage);//里程间隔
				
		cv.put(STATUS, "0");
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		cv.put(ISSHOW, "1");

		long row = db.insert(TABLE_NAME, null, cv);
		db.close();
		Log.e("row", "----------------" + row);
		return row;

	}
	
	/**
	 * 更新单个数据，用于用户编辑自定义提醒
	 */
	public void updata(String id , String subject, 
			String InitTime, String intervartime,
			String Initmileage,String intervalMileage) {

		// Editing resets the next time and next mileage to the new initial values and sets issyn
		// to "0", so selectsyn() returns the row again; isshow and STATUS keep their values. If no
		// row matches the current car and id, nothing is written and no error is raised.
		SQLiteDatabase db = this.getWritableDatabase();
		// Matching is on the current car and REMIND_ID, so another car's row with the same
		// reminder id is left alone. The other REMIND_ID updates behave the same way.
		String where = FIELD_ID + "=? AND " + REMIND_ID + "=?";
		String[] whereValue = { new publicData().getCurrentcarId(context), id};
		ContentValues cv = new ContentValues(); 
		cv.put(REMIND_ID, id);
		cv.put(SUBJECT, subject);
		
		cv.put(REMIND_INIT_TIME, InitTime);//初始提醒时间
		cv.put(REMIND_NEXT_TIME, InitTime);//下次提醒时间
		cv.put(INTERVAL_TIME, intervartime);//间隔时间
		
		cv.put(REMIND_INIT_MILEAGE, Initmileage);//初始里程
		cv.put(REMIND_NEXT_MILEAGE, Initmileage);//下次里程
		cv.put(INTERVAL_MILEAGE, intervalMileage);//里程间隔
				
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * 单个BM编码 更新 下次提醒时间
	 */
	public void updateNextTime(String remindId,String nextTime){
		
		// Only the next time, dt and issyn change; the initial time and interval stay as stored.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND " + REMIND_ID + "=?";
		String[] whereValue = { new publicData().getCurrentcarId(context), remindId};
		ContentValues cv = new ContentValues(); 
		cv.put(REMIND_NEXT_TIME, nextTime);//下次提醒时间
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * 单个BM编码 更新 下次提醒里程
	 */
	public void updateNextMileage(String remindId,String nextMileage){
		
		// Counterpart of updateNextTime for the next-mileage column, with the same car and
		// reminder match.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND " + REMIND_ID + "=?";
		String[] whereValue = { new publicData().getCurrentcarId(context), remindId};
		ContentValues cv = new ContentValues(); 
		cv.put(REMIND_NEXT_MILEAGE, nextMileage);//下次里程
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * 同步成功后，更新数据的 同步标志为“1”
	 */
	public boolean updata() {
		// With no where clause, every row in the table is marked synced, hidden ones too. The
		// method returns false only when opening the database or the update throws.
		boolean success = true;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ISSYN, "1");
			db.update(TABLE_NAME, cv, null, null);
		} catch (Exception ex) {
			success = false;
		}
		return success;
	}
	
	/**
	 * 全部删除
	 */
	public boolean delete() {
		// Physically removes every row of every car, unlike delete(String) and deleteforCar, which
		// only hide rows.
		boolean success = true;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		} catch (Exception ex) {
			success = false;
		}

		return success;
	}
	
	
	/**
	 * 删除指定车主 提醒编码的属性数据
	 */
	public void delete(String id) {
		// Hides one reminder of the current car. isshow "0" keeps the row out of the visible
		// queries, and issyn "0" puts it back into selectsyn().
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND " + REMIND_ID + "=?";
		String[] whereValue = {new publicData().getCurrentcarId(context), id};
		ContentValues cv = new ContentValues();
		cv.put(ISSHOW, "0");
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		db.update(TABLE_NAME, cv, where, whereValue);

	}
	
	/**
	 * 删除指定车主id（VIN码）的所有数据，数据保留在本地，只是不再显示
	 */
	public void deleteforCar(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches on the id passed in rather than on the current car id, and hides all of that
		// car's reminders at once.
		String where = FIELD_ID + "=?";
		String[] whereValue = {id};
		ContentValues cv = new ContentValues();
		cv.put(ISSHOW, "0");
		cv.put(DATETIME, new publicData().getSystemdate());
		cv.put(ISSYN, "0");
		db.update(TABLE_NAME, cv, where, whereValue);

	}
	
}
