// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/** The WHERE, ORDER BY and LIMIT parts of a statement, and its execution. */
public class Where<T> {
    private final Queriable<T> head;
    private final OperatorGroup group = OperatorGroup.clause();
    private final List<OrderBy> orderBys = new ArrayList<>();
    private int limit = -1;

    Where(Queriable<T> head) {
        this.head = head;
    }

    public Where<T> and(SQLOperator condition) {
        group.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        group.or(condition);
        return this;
    }

    public Where<T> andAll(SQLOperator... conditions) {
        if (conditions != null) {
            for (SQLOperator condition : conditions) group.and(condition);
        }
        return this;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy);
        return this;
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    void appendQuery(QueryBuilder queryBuilder) {
        head.appendQuery(queryBuilder);
        if (group.size() > 0) {
            queryBuilder.append(" WHERE ");
            group.appendConditionToQuery(queryBuilder);
        }
        for (int i = 0; i < orderBys.size(); i++) {
            queryBuilder.append(i == 0 ? " ORDER BY " : ",").append(orderBys.get(i).getQuery());
        }
        if (limit >= 0) {
            queryBuilder.append(" LIMIT ").append(limit);
        }
    }

    /**
     * The returned text holds the bound values only as placeholders, whereas DBFlow's getQuery()
     * gives SQL with the values written in. Here the values stay in the local QueryBuilder and are
     * not returned.
     */
    public String getQuery() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendQuery(queryBuilder);
        return queryBuilder.getQuery();
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(head.getTable()).getWritableDatabase();
    }

    /** Runs the SELECT and loads every row into a new model. */
    public List<T> queryList() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendQuery(queryBuilder);
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(head.getTable());
        List<T> result = new ArrayList<>();
        Cursor cursor = database().rawQuery(queryBuilder.getQuery(), queryBuilder.getObjectArgs());
        try {
            while (cursor.moveToNext()) {
                result.add(adapter.loadFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        int oldLimit = limit;
        limit = 1;
        List<T> list = queryList();
        limit = oldLimit;
        return list.isEmpty() ? null : list.get(0);
    }

    public long count() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendQuery(queryBuilder);
        Cursor cursor = database().rawQuery("SELECT COUNT(*) FROM (" + queryBuilder.getQuery() + ")",
                queryBuilder.getObjectArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Runs an UPDATE or DELETE (or a SELECT, whose rows are dropped). */
    public void execute() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendQuery(queryBuilder);
        if (head.isSelect()) {
            database().rawQuery(queryBuilder.getQuery(), queryBuilder.getObjectArgs()).close();
        } else {
            database().executeUpdateDelete(queryBuilder.getQuery(), queryBuilder.getObjectArgs());
        }
    }
}
