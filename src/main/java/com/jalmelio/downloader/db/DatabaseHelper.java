/*
 * Opens the SQLite database that stores FileEntity download records through ORMLite, keeping a
 * single static helper instance shared by all callers.
 */
package com.jalmelio.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalmelio.downloader.FileEntity;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "mx_download.db";
	private static final int DATABASE_VERSION = 5;

	private static DatabaseHelper mInstance = null;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Stores the application context rather than the one passed in, so the shared helper does not
	 * keep an activity alive; synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		context = context.getApplicationContext();
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}

		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			// create the FileEntity table
			TableUtils.createTable(connectionSource, FileEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// drop the FileEntity table, ignoring errors, then recreate it
			TableUtils.dropTable(connectionSource, FileEntity.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
