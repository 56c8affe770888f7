/*
 * Wraps an Android SQLite cursor over check-in rows as an object cursor. getObjectAtPosition moves
 * the cursor and builds a CheckIn from the current row, using per-column names, SQL types and
 * value converters that are resolved once from CheckInsDatabaseHelper's type maps. The row count
 * is read once at construction, so it does not follow later changes to the underlying cursor. The
 * same instance is also the database change listener: it forwards add, change and remove
 * notifications to a registered data observer until close() clears that observer and closes the
 * cursor.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.converters.ValueConverter;

import java.util.List;

public class CheckInsCursor implements com.tellalio.android.argus.check_ins.CheckInsCursor, ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {

    private static final String LOG_TAG = "CheckInsCursor";

    private Cursor mCursor;
    private int mCursorSize;
    /**
     * The last row built, returned again without rereading while the cursor still sits on the
     * requested position.
     */
    private CheckIn mTemporaryCheckIn;
    private ObjectCursor.ObjectCursorDataObserver<ICheckIn,ICheckIn> mDataObserver;
    /**
     * Parallel arrays indexed by cursor column and filled on first access; a column missing from
     * the type map keeps a null converter and SQL type 0.
     */
    private ValueConverter<?>[] mColumnsValueConverters;
    private String[] mColumnNames;
    private int[] mColumnSQLTypes;

    CheckInsCursor(final Cursor cursor) {
        this.mCursor = cursor;
        // The count is cached here, and both getCount and the bounds check use this snapshot.
        this.mCursorSize = this.mCursor.getCount();
        if (this.mCursorSize > 0) {
            this.mCursor.moveToFirst();
        }
    }

    @Override
    public CheckIn getObjectAtPosition(int position) {
        if (isClosed()) return null;

        // Column metadata is resolved on the first call only, after the closed check, so a cursor
        // closed before first use never reads its columns.
        if (mColumnsValueConverters == null) {
            int columnCount = mCursor.getColumnCount();
            mColumnsValueConverters = new ValueConverter<?>[columnCount];
            mColumnNames = new String[columnCount];
            mColumnSQLTypes = new int[columnCount];
            for (int i = 0; i < columnCount; ++i) {
                mColumnNames[i] = mCursor.getColumnName(i);
                Class<?> type = CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.get(mColumnNames[i]);
                if (type != null) {
                    Integer sqlTypeValue = CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(type);
                    Asserts.assertTrue("Could not find sql type for column \"" + mColumnNames[i] + "\" with type \"" + type + "\"!", sqlTypeValue != null);
                    mColumnSQLTypes[i] = sqlTypeValue;
                    mColumnsValueConverters[i] = ValueConverter.valueConverterForType((Class<Object>) type);
                } else {
                    Log.d(LOG_TAG, "Unknown type of column \"" + mColumnNames[i] + "\"! Skipping...");
                }
            }
        }
        // With 3 rows, positions 0 to 2 pass and 3 throws.
        if (position >= mCursorSize) {
            throw new IndexOutOfBoundsException("Requested position " + position + " out of cursor bounds equal " + mCursorSize + "!");
        }
        // A repeated request for the current row returns the cached object. A new position or an
        // empty cache moves the cursor and builds a fresh CheckIn, so callers holding an earlier
        // result keep that older instance.
        if (mCursor.getPosition() != position || mTemporaryCheckIn == null) {
            mCursor.moveToPosition(position);
            mTemporaryCheckIn = new CheckIn(mCursor, mColumnNames, mColumnSQLTypes, mColumnsValueConverters);
        }
        return mTemporaryCheckIn;
    }

    @Override
    public int getCount() {
        return mCursorSize;
    }

    @Override
    public boolean isClosed() {
        return mCursor.isClosed();
    }

    @Override
    public void close() {
        // Dropping the observer before closing stops the change callbacks below from forwarding
        // anything; a second close does nothing.
        if (!mCursor.isClosed()) {
            mDataObserver = null;
            mCursor.close();
        }
    }

    @Override
    public ObjectCursor.ObjectCursorDataObserver<ICheckIn,ICheckIn> getObjectCursorDataObserver() {
        return mDataObserver;
    }

    @Override
    public void setObjectCursorDataObserver(final ObjectCursor.ObjectCursorDataObserver<ICheckIn,ICheckIn> dataObserver) {
        this.mDataObserver = dataObserver;
    }

    @Override
    public ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> getObjectDatabaseChangeListener() {
        return this;
    }

    @Override
    public void onObjectsAdded(final List<ICheckIn> objects) {
        try {
            // Observer failures are caught and logged so they do not propagate into the database's
            // change dispatch; the same guard is used for changes and removals.
            if (mDataObserver != null && !isClosed()) mDataObserver.onDataAdded(this, objects);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not inform data observer!", t);
        }
    }

    @Override
    public void onObjectsChanged(final List<ICheckIn> objects) {
        try {
            if (mDataObserver != null && !isClosed()) mDataObserver.onDataChanged(this, objects);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not inform data observer!", t);
        }
    }

    @Override
    public void onObjectsRemoved(final List<ICheckIn> objects) {
        try {
            if (mDataObserver != null && !isClosed()) mDataObserver.onDataRemoved(this, objects);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not inform data observer!", t);
        }
    }
}
