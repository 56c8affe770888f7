// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;

/** An open database: statements with bound values and transactions. */
public interface DatabaseWrapper {
    void execSQL(String query);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    /** Runs a query whose '?' are bound to the given values in order. */
    Cursor rawQuery(String query, Object[] args);

    /** Runs an INSERT and returns the new row id, or -1 on failure. */
    long executeInsert(String query, Object[] args);

    /** Runs an UPDATE or DELETE and returns the number of rows changed. */
    int executeUpdateDelete(String query, Object[] args);
}
