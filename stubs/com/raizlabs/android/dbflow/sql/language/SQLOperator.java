// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** One condition of a WHERE clause. */
public interface SQLOperator {
    void appendConditionToQuery(QueryBuilder queryBuilder);
}
