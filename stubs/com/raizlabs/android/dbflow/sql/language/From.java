// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.List;

/** SELECT ... FROM table; add conditions with where(), or query it as it is. */
public class From<T> implements Queriable<T> {
    private final Select select;
    private final Class<T> table;

    From(Select select, Class<T> table) {
        this.select = select;
        this.table = table;
    }

    @Override
    public Class<T> getTable() {
        return table;
    }

    @Override
    public boolean isSelect() {
        return true;
    }

    @Override
    public void appendQuery(QueryBuilder queryBuilder) {
        queryBuilder.append("SELECT ");
        select.appendColumns(queryBuilder);
        queryBuilder.append(" FROM ").append(FlowManager.getTableName(table));
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this).andAll(conditions);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return new Where<>(this).orderBy(orderBy);
    }

    public Where<T> limit(int limit) {
        return new Where<>(this).limit(limit);
    }

    public List<T> queryList() {
        return new Where<>(this).queryList();
    }

    public T querySingle() {
        return new Where<>(this).querySingle();
    }

    public long count() {
        return new Where<>(this).count();
    }
}
