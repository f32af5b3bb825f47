/*
 * Copies the packaged database into the app's database directory on first use and opens it; later
 * runs open the copied file. openDatabase and closeDatabase bracket the single handle kept in
 * database.
 */
package com.meldebex.android.secretary.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldebex.android.secretary.R;

/**
 * Installs the built-in brand and series database (res/raw/sign_db1) as the app's database
 * "sign_db1", which SignData and SubClassData open. An existing file is left as it is.
 */
public class DBManager {

	private static final String DB_NAME = "sign_db1";

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		// Only a missing file triggers the copy, so a newer raw resource does not replace a
		// database that is already installed.
		if (!dbFile.exists()) {
			try {
				copyDatabase(dbFile);
			} catch (Exception e) {
				Log.e("DBManager", "复制车系数据库失败", e);
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	private void copyDatabase(File dbFile) throws Exception {
		// Creates the databases directory, which need not exist before the app first opens a
		// database.
		dbFile.getParentFile().mkdirs();
		InputStream is = context.getResources().openRawResource(R.raw.sign_db1);
		OutputStream os = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Copies 8 KB at a time until read reports the end of the stream.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
		} finally {
			os.close();
			is.close();
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			// Clearing the field makes a second close call do nothing.
			database = null;
		}
	}
}
