package com.tellalio.android.argus.check_ins.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.sanitizers.SleepTimeCheckInSanitizer;
import com.tellalio.android.argus.utils.DatabaseUtils;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Upgrade handler for performing a database upgrade from version 1 to 2.
 */
public class Version1To2DatabaseUpgradeHandler implements DatabaseUpgradeHandler {
    private static final String LOG_TAG = "Version1To2DatabaseUpgradeHandler";
    private final SleepTimeCheckInSanitizer mSleepTimeCheckInSanitizer;

    /**
     * Constructs a new instance of Version1To2DatabaseUpgradeHandler.
     */
    public Version1To2DatabaseUpgradeHandler() {
        mSleepTimeCheckInSanitizer = new SleepTimeCheckInSanitizer();
    }

    /**
     * <p>
     * Loads the existing sleep check-ins and replaces those that need to.
     * <p>
     * NOTE: The sanitized check-ins are kept in memory before being written back.
     *
     * {@inheritDoc}
     */
    @Override
    public synchronized void upgradeDatabase(SQLiteDatabase database) {
        Log.v(LOG_TAG, "Beginning database upgrade from version 1 to 2");
        long startTime = System.nanoTime();

        CheckInsCursor checkInsCursor = null;
        try {
            // This transaction covers only the query and is committed right away. The writes below
            // run in a second transaction.
            database.beginTransaction();
            try {
                StringBuilder selectionBuilder = new StringBuilder();
                List<Object> whereArgsList = new ArrayList<>(2);

                selectionBuilder.append("type").append("=?");
                whereArgsList.add("sleepreport");

                //Include all columns
                String[] projectionColumns = DatabaseUtils.getColumnNames(database, "check_ins");
                String[] selectionWhereArgs = new String[whereArgsList.size()];
                whereArgsList.toArray(selectionWhereArgs);
                // All columns are selected so that each loaded check-in carries every stored
                // property when it is written back.
                Cursor cursor = database.query("check_ins", projectionColumns, selectionBuilder.toString(), selectionWhereArgs,
                        null, null, "__timestamp_in_days DESC, timestamp DESC", null);
                database.setTransactionSuccessful();
                checkInsCursor = new CheckInsCursor(cursor);
            } finally {
                database.endTransaction();
            }

            //After this line database transaction was committed so if the app is killed things can stay not-upgraded
            int checkInsCount = checkInsCursor.getCount();
            if (checkInsCount > 0) {
                CheckIn tempCheckIn;
                List<ICheckIn> checkInList = new LinkedList<>();
                for (int i = 0; i < checkInsCount; i++) {
                    // The sanitizer hands back the same instance when nothing needs changing. This
                    // reference comparison keeps only the check-ins that were replaced.
                    tempCheckIn = checkInsCursor.getObjectAtPosition(i);
                    ICheckIn newCheckIn = mSleepTimeCheckInSanitizer.sanitizeCheckIn((ICheckIn) tempCheckIn);
                    if (newCheckIn != tempCheckIn) {
                        checkInList.add(newCheckIn);
                    }
                }

                // The cursor is closed before any writes and then set to null, so the finally
                // block does not close it again.
                if (!checkInsCursor.isClosed()) {
                    checkInsCursor.close();
                }
                checkInsCursor = null;

                //Replace old check ins in a separate transaction that may be broken (not performed fully before the app is being killed)
                if (!checkInList.isEmpty()) {
                    CheckInsDatabaseImpl.UpdateSQLOperation updateSQLOperation = new CheckInsDatabaseImpl.UpdateSQLOperation();
                    ContentValues tempValues;
                    try {
                        // A row that fails to update is logged and skipped. The other updates are
                        // still committed.
                        database.beginTransaction();

                        for (ICheckIn checkIn : checkInList) {
                            tempValues = CheckInsDatabaseImpl.extractContentValues(checkIn);
                            try {
                                updateSQLOperation.execute(database, tempValues);
                            } catch (SQLException sqlException) {
                                Log.e(LOG_TAG, "Could not insert record!\n" + tempValues, sqlException);
                            }
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                    //Now database is fully upgraded!
                }
            }
        } finally {
            // Closes the cursor when an exception left it open.
            if (checkInsCursor != null && !checkInsCursor.isClosed()) {
                checkInsCursor.close();
            }
        }
        long endTime = System.nanoTime();

        // Converts nanoseconds to milliseconds; for example, 2,500,000 ns is 2.5 ms.
        Log.v(LOG_TAG, "Finished database upgrade from version 1 to 2 in " + (((double) (endTime - startTime)) / 1000000D) + " [ms]");
    }
}
