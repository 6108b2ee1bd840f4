/*
 * Reads and writes search keywords in the search_history table, opening a fresh helper database
 * for each call and closing it before returning. Rows are ordered by their autoincrement id, so
 * the last inserted keyword counts as the most recent. Every method swallows database exceptions
 * and reports them only through its return value.
 */
package com.nornedex.comics.discover.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    public boolean saveAll(Context context, List<String> list) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = new SearchHistoryOpenHelper(context).getWritableDatabase();
            // Walks the list backwards so index 0, the newest keyword, gets the highest id: [c, b,
            // a] inserts a, b, c, and loadRecent returns c, b, a. Rows already in the table are
            // kept.
            for (int i = list.size() - 1; i >= 0; i--) {
                ContentValues values = new ContentValues();
                values.put("key_word", list.get(i));
                db.insert("search_history", null, values);
            }
            success = true;
        } catch (Exception ignored) {
            //SUCCESS:true / FAILURE:false
        }finally {
            if(db != null) {
                db.close();
            }
        }

        return success;
    }

    public boolean clearAll(Context context) {
        // Starts true and flips to false only when opening the database or the delete throws.
        boolean success = true;
        SQLiteDatabase db = null;
        try {
            db = new SearchHistoryOpenHelper(context).getWritableDatabase();
            db.delete("search_history", null, null);
        } catch (Exception ignored) {
            //SUCCESS:true / FAILURE:false
            success = false;
        }finally {
            if(db != null) {
                db.close();
            }
        }
        return success;
    }

    public boolean removeKeyword(Context context, String keyword) {
        boolean success = true;
        SQLiteDatabase db = null;
        int deleteCount = -1;
        try {
            db = new SearchHistoryOpenHelper(context).getWritableDatabase();
            deleteCount = db.delete("search_history", "key_word = ?", new String[]{keyword});
        } catch (Exception ignored) {
        }finally {
            if(db != null) {
                db.close();
            }
        }
        // Only an exception before delete returns leaves -1 and gives false; zero matching rows
        // still gives true.
        return deleteCount == -1 ? false : success;
    }

    public List<String> loadRecent(Context context) {
        List<String> list = new ArrayList<>();
        // At most ten keywords come back, newest first by descending id.
        int LIMIT = 10;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new SearchHistoryOpenHelper(context).getWritableDatabase();
            cursor = db.query(
                    "search_history", //table name
                    null, //columns (all)
                    null, //selection
                    null, //selectionArgs
                    null, //group by
                    null, //having
                    "id desc", //order by
                    Integer.toString(LIMIT) //limit result
            );

            // An exception partway through returns the keywords read so far.
            while (cursor.moveToNext()) {
                String keyword = cursor.getString(cursor.getColumnIndex("key_word"));
                list.add(keyword);
            }
        } catch (Exception ignored) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
