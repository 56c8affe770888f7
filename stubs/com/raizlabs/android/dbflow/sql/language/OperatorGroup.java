// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined by AND / OR; nested groups are put in parentheses. */
public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> operators = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public static OperatorGroup clause(SQLOperator... operators) {
        OperatorGroup group = new OperatorGroup();
        for (SQLOperator operator : operators) group.and(operator);
        return group;
    }

    private OperatorGroup add(String separator, SQLOperator operator) {
        if (operator != null) {
            operators.add(operator);
            separators.add(separator);
        }
        return this;
    }

    /** Adds a condition joined by AND; null is ignored. */
    public OperatorGroup and(SQLOperator operator) {
        return add(" AND ", operator);
    }

    /** Adds a condition joined by OR; null is ignored. */
    public OperatorGroup or(SQLOperator operator) {
        return add(" OR ", operator);
    }

    public OperatorGroup andAll(SQLOperator... operators) {
        for (SQLOperator operator : operators) and(operator);
        return this;
    }

    public int size() {
        return operators.size();
    }

    boolean isEmpty() {
        return operators.isEmpty();
    }

    @Override
    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        if (operators.isEmpty()) {
            // An empty group matches every row.
            queryBuilder.append("1");
            return;
        }
        // Groups of more than one condition are parenthesised, so nesting keeps its meaning.
        boolean parens = operators.size() > 1;
        if (parens) queryBuilder.append("(");
        for (int i = 0; i < operators.size(); i++) {
            if (i > 0) queryBuilder.append(separators.get(i));
            operators.get(i).appendConditionToQuery(queryBuilder);
        }
        if (parens) queryBuilder.append(")");
    }
}
