// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** DELETE FROM a table. */
public class Delete {

    /** Deletes the rows matching all conditions, or every row when none are given. */
    public static <T> void table(Class<T> table, SQLOperator... conditions) {
        new Delete().from(table).where(conditions).execute();
    }

    public static void tables(Class<?>... tables) {
        for (Class<?> table : tables) table(table);
    }

    public <T> DeleteFrom<T> from(Class<T> table) {
        return new DeleteFrom<>(table);
    }

    public static class DeleteFrom<T> implements Queriable<T> {
        private final Class<T> table;

        DeleteFrom(Class<T> table) {
            this.table = table;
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
            queryBuilder.append("DELETE FROM ").append(FlowManager.getTableName(table));
        }

        public Where<T> where(SQLOperator... conditions) {
            return new Where<>(this).andAll(conditions);
        }

        public void execute() {
            new Where<>(this).execute();
        }
    }
}
