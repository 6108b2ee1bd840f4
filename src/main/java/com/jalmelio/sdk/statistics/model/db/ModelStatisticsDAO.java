/*
 * Stores model JSON strings with a timestamp in the model table and reads them back as ModelEntity
 * objects ordered by id. Every method builds its own helper, opens the database, and closes the
 * cursor and database in finally, so no connection is held between calls. Errors are never thrown:
 * writes return false, query returns null, queryAll returns whatever was read so far, and count
 * returns -1.
 */
package com.jalmelio.sdk.statistics.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.db.StatisticsDBHelper;
import com.jalmelio.sdk.statistics.model.ModelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型数据持久化
 */
public class ModelStatisticsDAO {

    public static final String TABLE_NAME = "model";

    public static final String COLUMN_ID        = "id";
    public static final String COLUMN_DATA      = "data";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    public ModelStatisticsDAO() {
    }

    /**
     * The database assigns the id; true only means no exception was thrown while opening and
     * inserting.
     */
    public boolean insert(String data) {
        SQLiteDatabase db = null;
        try {
            StatisticsDBHelper dbHelper = new StatisticsDBHelper();
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_DATA, data);
            // Insertion time in milliseconds since the epoch, stored next to the JSON.
            cv.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
            db.insert(TABLE_NAME, null, cv);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Removes the row with this id; an id that does not exist still returns true.
     */
    public boolean delete(int id) {
        SQLiteDatabase db = null;
        try {
            StatisticsDBHelper dbHelper = new StatisticsDBHelper();
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, "id=?", new String[] {
                id + ""
            });
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public boolean deleteAll() {
        SQLiteDatabase db = null;
        try {
            StatisticsDBHelper dbHelper = new StatisticsDBHelper();
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
            ContentValues cv = new ContentValues();
            // Sets this table's counter in sqlite_sequence to 0, the value SQLite uses for
            // AUTOINCREMENT keys, so ids generated after the wipe start again at 1.
            cv.put("seq", 0);
            db.update("sqlite_sequence", cv, "name=?", new String[] {
                TABLE_NAME
            });
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 查询列表中第N条数据
     *
     * @param position 位置
     * @return 数据封装
     */
    public ModelEntity query(int position) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            StatisticsDBHelper dbHelper = new StatisticsDBHelper();
            db = dbHelper.getReadableDatabase();
            // Rows are ordered by id, so a position picks the same row as long as no lower id is
            // inserted or deleted in between.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID, null);
            ModelEntity data = null;
            // 跳过前N条数据
            while (position > 0) {
                if (!cursor.moveToNext()) {
                    return null;
                }
                position--;
            }
            // The break means at most one row is read: the first row after the skipped ones.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                String json = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
                long timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                data = new ModelEntity();
                data.setId(id);
                data.setJson(json);
                data.setTimestamp(timestamp);
                break;
            }
            return data;
        } catch (Exception e) {
            // A database error also gives null, the same result as a missing row.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 查询所有数据列表
     *
     * @return 数据封装列表
     */
    public List<ModelEntity> queryAll() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the try so the catch can return the rows read before an exception; an
        // empty table gives an empty list, never null.
        List<ModelEntity> dataList = new ArrayList<ModelEntity>();
        try {
            StatisticsDBHelper dbHelper = new StatisticsDBHelper();
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID, null);
            ModelEntity data = null;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                String json = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
                long timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                data = new ModelEntity();
                data.setId(id);
                data.setJson(json);
                data.setTimestamp(timestamp);
                dataList.add(data);
            }
            return dataList;
        } catch (Exception e) {
            return dataList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public int count() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays -1 when the query fails or returns no row.
        int count = -1;
        try {
            StatisticsDBHelper dbHelper = new StatisticsDBHelper();
            db = dbHelper.getReadableDatabase();
            String sql = "SELECT count(*) FROM " + TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // SQLite names an unaliased aggregate column by its text, so the column is looked
                // up as count(*).
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
                break;
            }
            return count;
        } catch (Exception e) {
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

}
