/*
 * Opens the SQLite database behind the statistics SDK and defines its two tables: statistics holds
 * serialized events with a numeric type and a delay_time, and model holds text data with a
 * timestamp. A fresh install runs onCreate to build both tables. An older install runs onUpgrade,
 * which adds the model table for version 5. For earlier versions it copies the three legacy tables
 * into statistics and then drops them. Each legacy table's rows get a fixed type value matching
 * one of the EventEntity type constants.
 */
package com.jalmelio.sdk.statistics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmelio.sdk.statistics.StatisticsConfig;

/**
 * SQLite store data for open SDK
 */
public class StatisticsDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mx_stat.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, passing the stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 6;

    private static final String SQL_CREATE_TABLE_EVENT_STATISTICS = "CREATE TABLE IF NOT EXISTS statistics "
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)";

    private static final String SQL_CREATE_TABLE_MODEL_STATISTICS = "CREATE TABLE IF NOT EXISTS model "
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER)";

    public StatisticsDBHelper() {
        // The context is read from StatisticsConfig each time a helper is built, and no cursor
        // factory is passed, so the default cursors are used.
        super(StatisticsConfig.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_EVENT_STATISTICS);
        db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 5 database already has the statistics table, so only model needs creating;
        // because the statement uses IF NOT EXISTS, running it again once the table exists does
        // nothing.
        if (oldVersion == 5) {
            try {
               db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
            } catch (Exception ignored) {
            } finally {
               db.execSQL(SQL_CREATE_TABLE_MODEL_STATISTICS);
            }
        }
        // If any copy throws, the remaining copies are skipped, but the finally block still drops
        // all three legacy tables and runs the create again so statistics exists either way.
        if (oldVersion < 5) {
            try {
                db.execSQL(SQL_CREATE_TABLE_EVENT_STATISTICS);
                transferCacheDataOnUpgrade(db);
                transferDelayDataOnUpgrade(db);
                transferMultiDataOnUpgrade(db);
            } catch (Exception ignored) {
            } finally {
                db.execSQL("DROP TABLE IF EXISTS cache_table");
                db.execSQL("DROP TABLE IF EXISTS delay_table");
                db.execSQL("DROP TABLE IF EXISTS multi_table");
                db.execSQL(SQL_CREATE_TABLE_EVENT_STATISTICS);
            }
        }
    }

    /**
     * Legacy cache rows become type 0, the value of EventEntity.TYPE_CACHE, with delay_time 0.
     */
    private void transferCacheDataOnUpgrade(SQLiteDatabase db) {
        Cursor cursor = db.query("cache_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
            ContentValues values = new ContentValues();
            values.put("type", 0);
            values.put("delay_time", 0);
            values.put("content", content);
            db.insert("statistics", null, values);
        }
        cursor.close();
    }

    private void transferDelayDataOnUpgrade(SQLiteDatabase db) {
        // Delay rows keep their own _delaytime as delay_time and become type 2, the value of
        // TYPE_DELAY, so the DAO's query returns them only after that time has passed.
        Cursor cursor = db.query("delay_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            long delayTime = cursor.getLong(cursor.getColumnIndex("_delaytime"));
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
            ContentValues values = new ContentValues();
            values.put("delay_time", delayTime);
            values.put("type", 2);
            values.put("content", content);
            db.insert("statistics", null, values);
        }
        cursor.close();
    }

    private void transferMultiDataOnUpgrade(SQLiteDatabase db) {
        // Multi rows become type 1, the value of TYPE_OFFLINE, with delay_time 0 so they are never
        // held back by time.
        Cursor cursor = db.query("multi_table", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("delay_time", 0);
            values.put("content", content);
            db.insert("statistics", null, values);
        }
        cursor.close();
    }
}
