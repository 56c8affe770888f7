/*
 * Adds the "privacy" column to the check_ins table in one transaction. The column's SQL type
 * string comes from CheckInsDatabaseHelper maps, starting from the Java class registered for that
 * property. Any failure is logged rather than thrown, so the caller carries on even if the column
 * was not added.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;

/**
 * <p>
 * This handler facilitates the migration from version 3 to 4.
 * The only thing changed here is the "privacy" column, so we
 * just add it to the existing database.
 *
 */

public class Version3To4DatabaseUpgradeHandler implements DatabaseUpgradeHandler {
    private static final String LOG_TAG = Version3To4DatabaseUpgradeHandler.class.getSimpleName();

    @Override
    public synchronized void upgradeDatabase(SQLiteDatabase database) {
        Log.v(LOG_TAG, "Beginning database upgrade from version 3 to 4");
        long startTime = System.nanoTime();
        try {
            database.beginTransaction();
            // The column type takes three lookups: property name to Java class, class to SQL type,
            // and SQL type to the text used in the column definition.
            Class type = CheckInsDatabaseHelper.MAIN_PROPERTIES_TYPES_MAP.get("privacy");
            database.execSQL("ALTER TABLE " + "check_ins" + " ADD COLUMN " + "privacy" + " " +
                    CheckInsDatabaseHelper.SQL_TYPE_TO_STRING.get(CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(type)));
            // Without this call, endTransaction in the finally block rolls the ALTER back.
            database.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error while attempting to upgrade the database from version 3 to 4", t);
        } finally {
            database.endTransaction();
        }

        long endTime = System.nanoTime();
        // The nanoTime difference divided by 1,000,000 gives milliseconds, so 2,500,000 ns is
        // logged as 2.5 [ms].
        Log.v(LOG_TAG, "Finished database upgrade from version 3 to 4 in " + (((double) (endTime - startTime)) / 1000000D) + " [ms]");
    }

}
