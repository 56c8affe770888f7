// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** UPDATE table SET column = ?, ... */
public class Set<T> implements Queriable<T> {
    private final Class<T> table;
    private final SQLOperator[] values;

    Set(Class<T> table, SQLOperator[] values) {
        this.table = table;
        this.values = values;
    }

    @Override
    public Class<T> getTable() {
        return table;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public void appendQuery(QueryBuilder queryBuilder) {
        queryBuilder.append("UPDATE ").append(FlowManager.getTableName(table)).append(" SET ");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) queryBuilder.append(",");
            values[i].appendConditionToQuery(queryBuilder);
        }
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this).andAll(conditions);
    }

    public void execute() {
        new Where<>(this).execute();
    }
}
