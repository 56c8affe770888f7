// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Collection;
import java.util.Map;

/**
 * Reads and writes one model class to its table. The generated X_Table classes extend it and say how
 * the fields map to columns.
 */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;
    private final ModelCache<T> modelCache = new ModelCache<>();

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    /** The quoted table name. */
    public abstract String getTableName();

    public abstract T newInstance();

    /** CREATE TABLE IF NOT EXISTS ... */
    public abstract String getCreationQuery();

    /** Every column's value, the auto-incrementing key left out when it is not set yet. */
    public abstract void bindToContentValues(ContentValues values, T model);

    /** Fills the model from the columns present in the cursor row. */
    public abstract void loadFromCursor(Cursor cursor, T model);

    /** WHERE clause matching this model's row by primary key. */
    public abstract OperatorGroup getPrimaryConditionClause(T model);

    /** The auto-incrementing key's value, or null for tables without one. */
    public Number getAutoIncrementingId(T model) {
        return null;
    }

    public void updateAutoIncrement(T model, Number id) {
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public ModelCache<T> getModelCache() {
        return modelCache;
    }

    private DatabaseWrapper database() {
        return databaseDefinition.getWritableDatabase();
    }

    public T loadFromCursor(Cursor cursor) {
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    private Object[] argsOf(QueryBuilder queryBuilder) {
        return queryBuilder.getObjectArgs();
    }

    /** Inserts the row and returns its row id (-1 on failure); an auto-increment key gets the new id. */
    public long insert(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        QueryBuilder queryBuilder = new QueryBuilder().append("INSERT INTO ").append(getTableName());
        if (values.size() == 0) {
            queryBuilder.append(" DEFAULT VALUES");
        } else {
            StringBuilder columns = new StringBuilder();
            QueryBuilder valuePart = new QueryBuilder();
            int i = 0;
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                if (i++ > 0) {
                    columns.append(",");
                    valuePart.append(",");
                }
                columns.append(QueryBuilder.quote(entry.getKey()));
                valuePart.appendArg(entry.getValue());
            }
            queryBuilder.append("(").append(columns).append(") VALUES (").append(valuePart.getQuery()).append(")")
                    .addArgs(valuePart.getArgs());
        }
        long id = database().executeInsert(queryBuilder.getQuery(), argsOf(queryBuilder));
        if (id > -1 && hasAutoIncrement()) {
            updateAutoIncrement(model, id);
        }
        return id;
    }

    public void insertAll(Collection<T> models) {
        for (T model : models) insert(model);
    }

    /** Updates the row with this model's key; false when there is none. */
    public boolean update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        if (values.size() == 0) return false;
        QueryBuilder queryBuilder = new QueryBuilder().append("UPDATE ").append(getTableName()).append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (i++ > 0) queryBuilder.append(",");
            queryBuilder.append(QueryBuilder.quote(entry.getKey())).append("=").appendArg(entry.getValue());
        }
        queryBuilder.append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(queryBuilder);
        return database().executeUpdateDelete(queryBuilder.getQuery(), argsOf(queryBuilder)) > 0;
    }

    public void updateAll(Collection<T> models) {
        for (T model : models) update(model);
    }

    /** Updates the row when it exists, else inserts it. */
    public boolean save(T model) {
        if (exists(model)) {
            return update(model);
        }
        return insert(model) > -1;
    }

    public void saveAll(Collection<T> models) {
        for (T model : models) save(model);
    }

    public boolean delete(T model) {
        QueryBuilder queryBuilder = new QueryBuilder().append("DELETE FROM ").append(getTableName()).append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(queryBuilder);
        boolean deleted = database().executeUpdateDelete(queryBuilder.getQuery(), argsOf(queryBuilder)) > 0;
        if (deleted && hasAutoIncrement()) {
            updateAutoIncrement(model, 0);
        }
        return deleted;
    }

    public void deleteAll(Collection<T> models) {
        for (T model : models) delete(model);
    }

    /** Whether a row with this model's key is stored; a model whose auto-increment key is unset is not. */
    public boolean exists(T model) {
        if (hasAutoIncrement()) {
            Number id = getAutoIncrementingId(model);
            if (id == null || id.longValue() <= 0) return false;
        }
        QueryBuilder queryBuilder = new QueryBuilder().append("SELECT COUNT(*) FROM ").append(getTableName())
                .append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(queryBuilder);
        Cursor cursor = database().rawQuery(queryBuilder.getQuery(), argsOf(queryBuilder));
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Whether the key is an auto-incrementing integer. */
    public boolean hasAutoIncrement() {
        return false;
    }
}
