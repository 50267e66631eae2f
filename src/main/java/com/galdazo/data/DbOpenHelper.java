/*
 * Opens the galdazo.db SQLite file at version DB_VERSION and, through SQLiteOpenHelper callbacks,
 * builds the schema from the SQL in Constants.
 */
package com.galdazo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdazo.android.Galdazo;

public class DbOpenHelper extends SQLiteOpenHelper {
    public DbOpenHelper(Context context) {
        super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables come first, then the triggers and the index, because all three name the pages
        // table and fail if it does not exist yet.
        db.execSQL(Constants.CREATE_CLIPS);
        db.execSQL(Constants.CREATE_JOURNALS);
        db.execSQL(Constants.CREATE_PAGES);
        db.execSQL(Constants.CREATE_PAGES_INSERT_TRIGGER);
        db.execSQL(Constants.CREATE_PAGES_DELETE_TRIGGER);
        db.execSQL(Constants.CREATE_PAGE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase discards everything: the triggers and index, then all three tables,
        // then startup preferences and files through Galdazo, before onCreate rebuilds an empty
        // schema.
        if (newVersion > oldVersion) {
            db.execSQL(Constants.DROP_INSERT_TRIGGER);
            db.execSQL(Constants.DROP_DELETE_TRIGGER);
            db.execSQL(Constants.DROP_POSITION_INDEX);
            db.execSQL(Constants.DROP_CLIPS);
            db.execSQL(Constants.DROP_JOURNALS);
            db.execSQL(Constants.DROP_PAGES);
            Galdazo.clearStartupPrefs();
            Galdazo.eraseFiles();
            onCreate(db);
        }
    }
}
