/*
 * Reads and writes EventEntity rows in the statistics table created by StatisticsDBHelper. Each
 * public method opens its own database through a new helper and closes the cursor and database in
 * finally, so no connection is held between calls. Exceptions are caught rather than thrown:
 * writers return false, query and queryAll return the rows read so far, and count returns -1. Rows
 * are stored with type, delay_time and the serialized event, and the update methods change only
 * type.
 */
package com.jalmelio.sdk.statistics.event.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.db.StatisticsDBHelper;
import com.jalmelio.sdk.statistics.event.EventEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Entity of the data store in SQLite.
 */
public class EventStatisticsDAO {

    /**
     * These names must match the schema in StatisticsDBHelper's create statement.
     */
    public static final String TABLE_NAME = "statistics";
    // column names
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DELAY_TIME = "delay_time";
    public static final String COLUMN_CONTENT = "content";

    /**
     * The row id is assigned by AUTOINCREMENT and is not written back to the entity, which keeps
     * id 0 until it is read again through query.
     */
    public boolean insert(EventEntity entity) {
        SQLiteDatabase db = null;
        boolean isInstertSuc = true;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, entity.getType());
            values.put(COLUMN_DELAY_TIME, entity.getDelayTime());
            values.put(COLUMN_CONTENT, entity.serializeEvent());
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            isInstertSuc = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isInstertSuc;
    }

    /**
     * All rows share one connection but no enclosing transaction, so if one row throws, the rows
     * before it stay inserted and the method returns false.
     */
    public boolean insert(List<EventEntity> entities) {
        SQLiteDatabase db = null;
        boolean isInstertSuc = true;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            for (EventEntity entity : entities) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TYPE, entity.getType());
                values.put(COLUMN_DELAY_TIME, entity.getDelayTime());
                values.put(COLUMN_CONTENT, entity.serializeEvent());
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            isInstertSuc = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isInstertSuc;
    }

    public boolean delete(List<EventEntity> entities) {
        boolean isDeleteSuc = true;
        SQLiteDatabase db = null;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            // getIds turns the entities into a parenthesized list; for example ids 3 and 7 give
            // the clause id IN (3, 7).
            String where = String.format("%s IN %s", COLUMN_ID, getIds(entities));
            db.delete(TABLE_NAME, where, null);
        } catch (Exception e) {
            isDeleteSuc = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isDeleteSuc;
    }

    public boolean deleteAll() {
        boolean isDeleteSuc = true;
        SQLiteDatabase db = null;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            // Resetting seq in sqlite_sequence makes AUTOINCREMENT start over, so the next
            // inserted row gets id 1 again.
            db.delete(TABLE_NAME, null, null);
            ContentValues values=new ContentValues();
            values.put("seq",0);
            db.update("sqlite_sequence",values,"name=?",new String[]{TABLE_NAME});
        } catch (Exception e) {
            isDeleteSuc = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isDeleteSuc;
    }

    /**
     * Only the type column is rewritten, matched by id; delay_time and content stay as stored.
     */
    public boolean update(EventEntity entity) {
        boolean isUpdateSuc = true;
        SQLiteDatabase db = null;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, entity.getType());
            db.update(TABLE_NAME, values, "id = ?", new String[]{entity.getId() + ""});
        } catch (Exception e) {
            isUpdateSuc = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isUpdateSuc;
    }

    /**
     * Each entity gets its own statement on one shared connection, so a failure partway leaves the
     * earlier rows already changed.
     */
    public boolean update(List<EventEntity> entities) {
        boolean isUpdateSuc = true;
        SQLiteDatabase db = null;
        try {
            db = new StatisticsDBHelper().getWritableDatabase();
            for (EventEntity entity : entities) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TYPE, entity.getType());
                db.update(TABLE_NAME, values, "id = ?", new String[]{entity.getId() + ""});
            }
        } catch (Exception e) {
            isUpdateSuc = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isUpdateSuc;
    }

    public List<EventEntity> query(int type, int limit) {
        List<EventEntity> eventEntities = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = new StatisticsDBHelper().getReadableDatabase();
            // Selects rows of the given type whose delay_time is before now, oldest id first,
            // capped at limit; with limit 50 and 80 matching rows, only the 50 lowest ids come
            // back. Rows with delay_time 0 always pass the time test, while delayed rows wait
            // until their scheduled time.
            cursor = db.query(TABLE_NAME, null, "type = ? AND delay_time < ?",
                            new String[]{type + "", System.currentTimeMillis() + ""}, null,
                            null, COLUMN_ID, limit + "");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                byte[] content = cursor.getBlob(cursor.getColumnIndex(COLUMN_CONTENT));
                // The entity takes the requested type rather than the column value, and its
                // delayTime stays 0 because the delay_time column is not read here.
                EventEntity entity = new EventEntity(id, type, content);
                eventEntities.add(entity);
            }
        } catch (Exception e) {
            return eventEntities;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return eventEntities;
    }

    public List<EventEntity> queryAll() {
        SQLiteDatabase db = null;
        List<EventEntity> eventEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = new StatisticsDBHelper().getReadableDatabase();
            // Unlike query, this returns every row regardless of type or delay and with no limit,
            // and each entity keeps its stored type and delay_time.
            cursor = db.query(TABLE_NAME, null, null,
                            null, null, null, COLUMN_ID, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                long delayTime = cursor.getLong(cursor.getColumnIndex(COLUMN_DELAY_TIME));
                byte[] content = cursor.getBlob(cursor.getColumnIndex(COLUMN_CONTENT));
                EventEntity entity = new EventEntity(id, type, content);
                entity.setDelayTime(delayTime);
                eventEntities.add(entity);
            }
        } catch (Exception e) {
            return eventEntities;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return eventEntities;
    }

    public int count(int type) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // -1 marks a failed query or a missing result row, as distinct from a real count of 0.
        int count = -1;
        try {
            db = new StatisticsDBHelper().getReadableDatabase();
            cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = ?", new String[]{type + ""});
            if (cursor.moveToNext()) {
                // The column is looked up by the label count(*), the name SQLite gives an
                // unaliased aggregate.
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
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
        return count;
    }

    private String getIds(List<EventEntity> entities) {
        int[] ids = new int[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            ids[i] = entities.get(i).getId();
        }
        return convert2DBArrayString(ids);
    }

    /**
     * The separator goes only between elements, so {3, 7, 9} becomes (3, 7, 9) with no trailing
     * comma.
     */
    private String convert2DBArrayString(int[] array) {
        StringBuilder result = new StringBuilder();
        result.append("(");
        for (int i = 0; i < array.length; i++) {
            result.append(array[i]);
            if (i != array.length - 1) {
                result.append(", ");
            }
        }
        result.append(")");
        return result.toString();
    }
}
