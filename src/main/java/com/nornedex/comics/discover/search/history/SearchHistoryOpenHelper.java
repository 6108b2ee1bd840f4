/*
 * Creates the version 1 comics_search_history.db with a search_history table of autoincrement ids
 * and keyword text.
 */
package com.nornedex.comics.discover.search.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryOpenHelper extends SQLiteOpenHelper {

    public SearchHistoryOpenHelper(Context context) {
        super(context, "comics_search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY AUTOINCREMENT,key_word TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and its stored history before recreating it.
        db.execSQL("DROP TABLE IF EXISTS search_history");
        onCreate(db);
    }
}
