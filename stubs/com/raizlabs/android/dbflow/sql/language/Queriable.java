// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** The head of a statement (SELECT ... FROM t, UPDATE t SET ..., DELETE FROM t) on one table. */
interface Queriable<T> {
    Class<T> getTable();

    void appendQuery(QueryBuilder queryBuilder);

    boolean isSelect();
}
