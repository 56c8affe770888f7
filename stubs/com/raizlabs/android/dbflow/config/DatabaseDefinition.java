// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One database: its name, version and tables. Opened on first use; every table is created when missing,
 * so a newer version that adds tables needs no migration.
 */
public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private SQLiteOpenHelper openHelper;
    private AndroidDatabase database;
    private Context openedWith;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    public List<ModelAdapter<?>> getModelAdapters() {
        return new ArrayList<>(modelAdapters.values());
    }

    private void createTables(SQLiteDatabase db) {
        for (ModelAdapter<?> adapter : modelAdapters.values()) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        Context context = FlowManager.getContext();
        // Unlike DBFlow, which keeps one open helper, this stub opens the database again when
        // FlowManager returns another context or the connection has been closed.
        if (database == null || openedWith != context || !database.getDatabase().isOpen()) {
            close();
            openedWith = context;
            openHelper = new SQLiteOpenHelper(context, getDatabaseFileName(), null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                // DBFlow runs the registered migrations on upgrade, while this stub runs none and
                // only calls createTables.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    createTables(db);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    createTables(db);
                }
            };
            database = new AndroidDatabase(openHelper.getWritableDatabase());
        }
        return database;
    }

    public synchronized void close() {
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = null;
        database = null;
    }

    /** Closes the database and deletes its file. */
    public synchronized void reset() {
        Context context = FlowManager.getContext();
        close();
        context.deleteDatabase(getDatabaseFileName());
    }
}
