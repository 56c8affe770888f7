// A stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which is not served: a small own implementation
// over android.database.sqlite with only the members this app calls.
package com.raizlabs.android.dbflow.config;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Finds the databases and table adapters. They come from the app's generated
 * com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder, loaded on first use.
 */
public final class FlowManager {
    private static final String DEFAULT_DATABASE_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static DatabaseHolder holder;
    private static Context context;

    private FlowManager() {
    }

    /** Sets the context databases are opened with; without it the running Application is used. */
    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        holder();
    }

    public static synchronized Context getContext() {
        Context current = currentApplication();
        if (current != null && current != context) {
            // A new Application (as in each Robolectric test) opens its own databases.
            context = current;
        }
        if (context == null) {
            throw new IllegalStateException("FlowManager: no context; call FlowManager.init(context)");
        }
        return context;
    }

    @SuppressLint("PrivateApi")
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            try {
                holder = (DatabaseHolder) Class.forName(DEFAULT_DATABASE_HOLDER).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("FlowManager: cannot load " + DEFAULT_DATABASE_HOLDER, e);
            }
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = holder().getDatabase(databaseClass);
        if (definition == null) {
            throw new IllegalArgumentException("No database for " + databaseClass.getName());
        }
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder().getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("No table " + table.getName() + " in any database");
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabase(Class<?> databaseClass) {
        return getDatabase(databaseClass).getWritableDatabase();
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    /** Closes every database (their files stay). */
    public static synchronized void close() {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) definition.close();
        }
    }
}
