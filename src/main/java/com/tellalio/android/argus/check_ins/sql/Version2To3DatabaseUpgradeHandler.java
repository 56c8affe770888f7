package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.Log;

/**
 * <p>
 * This handler facilitates the migration from version 2 to 3: version 3 keeps the names of the
 * supplementary fields in their own column and adds the indexes, so the column is added when it is
 * missing and the indexes are created.
 */
public class Version2To3DatabaseUpgradeHandler implements DatabaseUpgradeHandler {
    private static final String LOG_TAG = Version2To3DatabaseUpgradeHandler.class.getSimpleName();

    @Override
    public synchronized void upgradeDatabase(SQLiteDatabase database) {
        Log.v(LOG_TAG, "Beginning database upgrade from version 2 to 3");
        long startTime = System.nanoTime();
        try {
            database.beginTransaction();
            try {
                if (!columnExists(database, CheckInsDatabaseHelper.TABLE_CHECK_INS, CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_FIELD_NAMES)) {
                    database.execSQL("ALTER TABLE " + CheckInsDatabaseHelper.TABLE_CHECK_INS + " ADD COLUMN "
                            + CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_FIELD_NAMES + " TEXT");
                }
                for (String createIndex : CheckInsDatabaseHelper.CREATE_TABLE_CHECK_INS_INDEXES) {
                    // The groupRemoteId column comes with version 5, so its index waits for it.
                    if (createIndex.contains("groupRemoteId")) continue;
                    database.execSQL(createIndex);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Error while attempting to upgrade the database from version 2 to 3", t);
        }
        long endTime = System.nanoTime();
        Log.v(LOG_TAG, "Finished database upgrade from version 2 to 3 in " + (((double) (endTime - startTime)) / 1000000D) + " [ms]");
    }

    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                        return true;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }
}
