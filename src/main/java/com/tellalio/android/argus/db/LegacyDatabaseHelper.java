package com.tellalio.android.argus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper of a database left by an earlier version of the app. The application hands one out
 * when it still has such a database to read; this build has none.
 */
public abstract class LegacyDatabaseHelper extends SQLiteOpenHelper {

    protected LegacyDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The legacy database is only read, never created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
