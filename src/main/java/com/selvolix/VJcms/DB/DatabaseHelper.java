/*
 * Creates history.db at version 1 with a single searcher table of auto-numbered item strings. The
 * items are declared varchar(40), a length SQLite does not enforce, and the empty onUpgrade leaves
 * the schema unchanged when the version is raised.
 */
package com.selvolix.VJcms.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table searcher(id integer primary key autoincrement,"
                + "item varchar(40))");
    }

}
