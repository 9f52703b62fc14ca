/*
 * Creates and upgrades the local SQLite database by running SQL script files from the app's
 * assets: onCreate runs create.sql, and onUpgrade runs one update script for each version step.
 */
package com.calvorix.dao.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CalvorixSQLiteOpenHelper extends SQLiteOpenHelper {

	private final static int CURRENT_DB_VERSION = 1;
	private final static String DB_NAME = "cache.db2";

	private Context mContext;

	public CalvorixSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, CURRENT_DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeSqlFile(db, "create.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs update_<old>.sql through update_<new-1>.sql in order; for example, an upgrade from
		// 1 to 3 runs update_1.sql and then update_2.sql.
		for (long i = oldVersion; i < (newVersion); i++) {
			executeSqlFile(db, "update_" + i + ".sql");
		}
	}

	private void executeSqlFile(SQLiteDatabase db, String fileName) {
		try {
			InputStream is = mContext.getAssets().open(fileName);

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while (line != null) {
				// Comment line
				if (!line.startsWith("/*")) {
					try {
						db.execSQL(line);
					} catch (SQLException e) {

					}

				}
				line = br.readLine();
			}
			br.close();
		} catch (IOException e) {
		}
	}
}
