package com.tellalio.android.argus.check_ins;

import android.content.Context;

import com.tellalio.android.argus.check_ins.sql.CheckInsDatabaseImpl;
import com.tellalio.android.argus.utils.Log;

/**
 * Gives access to the one {@link CheckInsDatabase} of the application, opening it on first request.
 */
public class CheckInsDatabaseProvider {
    private static final String LOG_TAG = "CheckInsDatabaseProvider";

    private final Context mContext;
    private CheckInsDatabase mDatabase;

    public CheckInsDatabaseProvider(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Opens the database if needed; blocks while it is created or upgraded, so it must not be called
     * on the main thread.
     *
     * @return the database, or null if it could not be opened.
     */
    public synchronized CheckInsDatabase requestDatabaseBlocking() {
        if (mDatabase == null) {
            try {
                mDatabase = CheckInsDatabaseImpl.open(mContext);
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Could not open the check-ins database!", t);
            }
        }
        return mDatabase;
    }
}
