/*
 * An SQLite helper that stores saved car model records in one table, car_save, in the database
 * car_db1. Every column is text. insert and editcarupdate write full records with issyn "0" and
 * isshow "1". delete(String) and update(int) hide a row by setting both flags to "0" and stamping
 * the date. selectShow returns visible rows, selectsyn returns rows with issyn "0", and updata
 * sets issyn to "1" on every row. A version change runs onUpgrade, which drops the table and
 * recreates it empty.
 */
package com.meldebex.android.secretary.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

public class carName extends SQLiteOpenHelper
{
	//保存车型
	public static final String FIELD_NAME = "car_Name";
	/**
	 * _id is a plain text column with no key, so it is not generated and may repeat; ordering by
	 * it is by string, so desc lists "9" before "10".
	 */
	public static final String FIELD_ID = "_id";
	public static final String carcode_1 = "carcode_1";//车型代码1
	public static final String carcode_2 = "carcode_2";//车型代码2
	public static final String carcode_3 = "carcode_3";//车型代码3


	public static final String CATESUBCLASS = "catesubclass";//车型小系(带Id)
	public static final String BRANDId = "BRANDID";//品牌id
	public static final String SIGNID = "SIGNDID";//车系id

	public static final String PRDNAME = "PRDNAME";//车型名称
	public static final String PRDID = "PRDID";//车型id

	public static final String ISSYN= "issyn";//是否同步
	public static final String ISSHOW= "isshow";//是否显示
	public static final String DATETIME="dt";
	private static final String DATABASE_NAME = "car_db1";
	/**
	 * Raising this value makes onUpgrade run, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "car_save";

	@Override
	public synchronized void close() {
		super.close();
	}

	public carName(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.e("oncreat","------------------------------------");
		// All thirteen columns are text with no key or constraints, and PRDNAME and PRDID are
		// already part of the table.
		String sql = "Create table "+TABLE_NAME+"("+FIELD_ID+" text"+" ,"+FIELD_NAME+" text"+" ,"+carcode_1+" text"+" ,"+carcode_2+" text"+" ,"
		+carcode_3+" text"+" ,"+CATESUBCLASS+" text"+" ,"+BRANDId+" text"+" ,"+SIGNID+" text"+" ,"+PRDNAME+" text"+" ,"+PRDID+" text"+" ,"+DATETIME+" text"+" ,"+ISSYN+" text"+" ,"+ISSHOW+" text);";

		db.execSQL(sql);

		Log.e("oncreat","sql creat table");
	}


	/**
	 * 向表中添加新列
	 */

	public int addlist(){
		// Both ALTER statements fail with a duplicate-column error when the columns already exist;
		// if the first one fails the second is not tried, and the method returns 0 on every path
		// after finally closes the database.
		SQLiteDatabase db = getWritableDatabase();
		try{

			String sql="ALTER TABLE "+""+TABLE_NAME+" ADD "+PRDNAME+" text";
			db.execSQL(sql);
			sql="ALTER TABLE "+TABLE_NAME+" ADD "+PRDID +" text";
			db.execSQL(sql);

		}catch(Exception e){
           return 0;
		}finally{

			db.close();
		}

		return 0;

	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Dropping and recreating the table loses all saved rows on any version change.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;

		db.execSQL(sql);

		onCreate(db);
	}




	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();

		// Returns every row, hidden ones included; the caller must close the cursor.
		return db.query(TABLE_NAME, null, null, null, null, null," "+FIELD_ID+" desc");
	}

	public Cursor selectShow()
	{
		// Compared as the string '1', which matches the "1" that insert and editcarupdate store.
		String select = ISSHOW+" = '1'";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select, null, null, null, " "+FIELD_ID+" desc");
	}

	public Cursor selectsyn()
	{
		// Matches rows inserted, edited or hidden since the last updata call.
		String select = ISSYN+" = '0'";
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, select, null, null, null, " "+FIELD_ID+" desc");
	}
	
	public Cursor selectforId(String id){
		String select = FIELD_ID+" = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is passed as a bound argument rather than joined into the SQL text.
		return db.query(TABLE_NAME, null, select, new String[] { id }, null, null, " "+FIELD_ID+" desc");
	}



	public long insert( String carid,String name, String carcode1, String carcode3,String catesubclass,String brandid,String signd,String prdname,String prdid)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The cursor is opened only to log the row count and is closed at once.
		Cursor cursor = select();
		Log.e("count","................"+cursor.getCount());
		cursor.close();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NAME, name);
		cv.put(FIELD_ID, carid);
		cv.put(carcode_1, carcode1);
		// carcode_2 always gets the same fixed marker string.
		cv.put(carcode_2, "●");
		cv.put(carcode_3,carcode3);
		cv.put(DATETIME, getnowtime());
		cv.put(CATESUBCLASS, catesubclass);
		cv.put(BRANDId, brandid);
		cv.put(SIGNID, signd);
		// A null or empty product name is left out, so the column stays NULL; editcarupdate writes
		// "" in that case instead.
		if(prdname!=null && prdname.length()>0){
			cv.put(PRDNAME, prdname);
		}

		if(prdid!=null && prdid.length()>0){
			cv.put(PRDID, prdid);
		}
		cv.put(ISSYN, "0");
		cv.put(ISSHOW, "1");
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long row = db.insert(TABLE_NAME, null, cv);
		Log.e("row", "----------------"+row);
		return row;
	}

	private String getnowtime(){
		// Builds yyyy-MM-dd in the GMT+8 zone; Time.month counts from 0, so month index 2 becomes
		// 3 and is padded to "03", and day 7 is padded to "07".
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month+1;
		int day = time.monthDay;
		String timestring=year+"-";
		if(month<10)
			timestring=timestring+"0"+month+"-";
		else
			timestring=timestring+month+"-";
		if(day<10)
			timestring=timestring+"0"+day;
		else
			timestring=timestring+day;
		return timestring;
	}

	public boolean delete()
	{
		boolean deletesuccess = false;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ISSYN, "0");
			cv.put(ISSHOW, "0");
			cv.put(DATETIME, getnowtime());
			// Removes every row outright with a null where clause, unlike delete(String), which
			// only hides one row.
			db.delete(TABLE_NAME, null, null);
			deletesuccess=true;
		}catch(Exception e){
			deletesuccess=false;
		}
		return deletesuccess;
	}
	public boolean delete(String id)
	{
		// Returns true even when no row has that id, because the update count is not checked.
		boolean deletesuccess = true;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = carName.FIELD_ID + "=?";
			ContentValues cv = new ContentValues();
			cv.put(ISSYN, "0");
			cv.put(ISSHOW, "0");
			cv.put(DATETIME, getnowtime());
			db.update(TABLE_NAME, cv, where, new String[] { id });
		}catch(Exception e){
			deletesuccess=false;
		}
		return deletesuccess;
	}

	public boolean updata()
	{
		boolean deletesuccess = false;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ISSYN, "1");
			// A null where clause marks every row as synced.
			db.update(TABLE_NAME, cv, null, null);
			deletesuccess=true;
		}catch(Exception e){
			deletesuccess=false;
		}
		return deletesuccess;
	}

	public void update(int id)
	{
		// Does the same as delete(String) for an int id, but without catching exceptions.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = carName.FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(ISSHOW, "0");
		cv.put(ISSYN, "0");
		cv.put(DATETIME, getnowtime());
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	public boolean editcarupdate(String id, String name, String carcode1, String carcode3,String catesubclass,String brandid,String signd,String prdname,String prdid)
	{
		// Empty product fields are written as "" so they clear earlier values, and isshow goes
		// back to "1", which makes a hidden row visible again.
		boolean deletesuccess = true ;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = carName.FIELD_ID + "=?";
			ContentValues cv = new ContentValues();
			cv.put(FIELD_NAME, name);
			cv.put(carcode_1, carcode1);
			cv.put(carcode_2, "●");
			cv.put(carcode_3,carcode3);
			cv.put(DATETIME, getnowtime());
			cv.put(CATESUBCLASS, catesubclass);
			cv.put(BRANDId, brandid);
			cv.put(SIGNID, signd);
			if(prdname!=null && prdname.length()>0){
				cv.put(PRDNAME, prdname);
			}else{
				cv.put(PRDNAME, "");
			}

			if(prdid!=null && prdid.length()>0){
				cv.put(PRDID, prdid);
			}else{

				cv.put(PRDID, "");
			}
			cv.put(ISSYN, "0");
			cv.put(ISSHOW, "1");
			db.update(TABLE_NAME, cv, where, new String[] { id });
		}catch(Exception e){
			deletesuccess=false;
		}
		return deletesuccess;
	}
	

}
