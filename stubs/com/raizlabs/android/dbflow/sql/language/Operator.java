// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A condition on one column: "column op ?" with its value bound. */
public class Operator<T> implements SQLOperator {
    private final NameAlias nameAlias;
    private String operation = "=";
    private Object value;
    private boolean hasValue = true;

    Operator(NameAlias nameAlias) {
        this.nameAlias = nameAlias;
    }

    public static <T> Operator<T> op(NameAlias nameAlias) {
        return new Operator<>(nameAlias);
    }

    public NameAlias getNameAlias() {
        return nameAlias;
    }

    private Operator<T> set(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        this.hasValue = true;
        return this;
    }

    private Operator<T> setNoValue(String operation) {
        this.operation = operation;
        this.value = null;
        this.hasValue = false;
        return this;
    }

    /** "= ?"; a null value becomes IS NULL. */
    public Operator<T> eq(T value) {
        return value == null ? isNull() : set("=", value);
    }

    public Operator<T> is(T value) {
        return eq(value);
    }

    /** "!= ?"; a null value becomes IS NOT NULL. */
    public Operator<T> notEq(T value) {
        return value == null ? isNotNull() : set("!=", value);
    }

    public Operator<T> greaterThan(T value) {
        return set(">", value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return set(">=", value);
    }

    public Operator<T> lessThan(T value) {
        return set("<", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return set("<=", value);
    }

    public Operator<T> like(String pattern) {
        return set(" LIKE ", pattern);
    }

    public Operator<T> isNull() {
        return setNoValue(" IS NULL");
    }

    public Operator<T> isNotNull() {
        return setNoValue(" IS NOT NULL");
    }

    public In<T> in(Collection<T> values) {
        return new In<>(nameAlias, new ArrayList<Object>(values), null);
    }

    public In<T> in(Where<?> subQuery) {
        return new In<>(nameAlias, null, subQuery);
    }

    @Override
    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        // Unlike DBFlow, which writes the value into the SQL text as an escaped literal, this stub
        // passes it through appendArg as a bound argument, which the Where later hands to rawQuery
        // or executeUpdateDelete.
        queryBuilder.append(nameAlias.getQuery()).append(operation);
        if (hasValue) {
            queryBuilder.appendArg(value);
        }
    }

    /** "column IN (?, ?, ...)" or "column IN (SELECT ...)". */
    public static class In<T> extends Operator<T> {
        private final List<Object> values;
        private final Where<?> subQuery;

        In(NameAlias nameAlias, List<Object> values, Where<?> subQuery) {
            super(nameAlias);
            this.values = values;
            this.subQuery = subQuery;
        }

        @Override
        public void appendConditionToQuery(QueryBuilder queryBuilder) {
            queryBuilder.append(getNameAlias().getQuery()).append(" IN (");
            if (subQuery != null) {
                subQuery.appendQuery(queryBuilder);
            } else {
                for (int i = 0; i < values.size(); i++) {
                    if (i > 0) queryBuilder.append(",");
                    queryBuilder.appendArg(values.get(i));
                }
            }
            queryBuilder.append(")");
        }
    }
}
