package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;

/**
 * <p>
 * This handler facilitates the migration from version 4 to 5.
 * The only thing changed here is the "groupRemoteId" column, so we
 * just add it to the existing database.
 *
 */

public class Version4To5DatabaseUpgradeHandler implements DatabaseUpgradeHandler {
    private static final String LOG_TAG = Version4To5DatabaseUpgradeHandler.class.getSimpleName();

    @Override
    public synchronized void upgradeDatabase(SQLiteDatabase database) {
        Log.v(LOG_TAG, "Beginning database upgrade from version 4 to 5");
        long startTime = System.nanoTime();
        // Only a transaction begun here may be ended here
        boolean transactionStarted = false;
        try {
            if (columnExists(database, "check_ins", "groupRemoteId")) {
                // This return runs the finally block and then leaves the method, so the "Finished"
                // timing log below is not written when the column already exists.
                return;
            }
            database.beginTransaction();
            transactionStarted = true;
            Class type = CheckInsDatabaseHelper.MAIN_PROPERTIES_TYPES_MAP.get("groupRemoteId");
            database.execSQL("ALTER TABLE " + "check_ins" + " ADD COLUMN " + "groupRemoteId" + " " +
                    CheckInsDatabaseHelper.SQL_TYPE_TO_STRING.get(CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(type)));
            // When execSQL throws, this is skipped and endTransaction rolls back the ALTER.
            database.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error while attempting to upgrade the database from version 4 to 5", t);
        } finally {
            if (transactionStarted) {
                database.endTransaction();
            }
        }

        long endTime = System.nanoTime();
        Log.v(LOG_TAG, "Finished database upgrade from version 4 to 5 in " + (((double) (endTime - startTime)) / 1000000D) + " [ms]");
    }

    /**
     * Checks if a given column exists in the table
     */
    public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // The match ignores case because SQLite column names are case-insensitive, so
                    // a column stored as "GROUPREMOTEID" still counts as present.
                    if (columnName.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            } finally {
                // The cursor is closed on every exit, including the early return true from inside
                // the loop.
                cursor.close();
            }
        }
        // The result is also false when rawQuery returned null, so the upgrade then tries to add
        // the column.
        return false;
    }
}
