package com.tellalio.android.argus.check_ins.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CheckInsDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_CHECK_INS = "check_ins";

    /**
     * These are the model properties that become columns; the database map below starts as a copy
     * of this map.
     */
    public static final Map<String,Class<?>> MAIN_PROPERTIES_TYPES_MAP = com.tellalio.android.argus.api.model.CheckIn.MAIN_PROPERTIES_TYPES_MAP;

    static final String DATABASE_NAME = "timeline.db";
    /**
     * Columns prefixed with two underscores are storage-only and are added to the database map
     * next to the model properties.
     */
    static final String COLUMN_TIMESTAMP_IN_DAYS = "__timestamp_in_days";
    static final String COLUMN_SUPPLEMENTARY_DATA = "__supplementary_data";
    static final String COLUMN_SUPPLEMENTARY_FIELD_NAMES = "__supplementary_field_names";

    /**
     * Raising this makes onUpgrade run on existing databases, and a matching handler must be
     * placed in DATABASE_UPGRADE_HANDLERS at the index of the old version.
     */
    private static final int DATABASE_VERSION = 5;

    static final String CREATE_CHECK_INS_TABLE;

    /**
     * These statements name the columns type, groupRemoteId and __timestamp_in_days, so those
     * columns must exist in the generated table.
     */
    static final String[] CREATE_TABLE_CHECK_INS_INDEXES = new String[] {
            "CREATE INDEX IF NOT EXISTS index___timestamp_in_days ON check_ins(__timestamp_in_days)",
            "CREATE INDEX IF NOT EXISTS index_type ON check_ins(type)",
            "CREATE INDEX IF NOT EXISTS index_type___timestamp_in_days ON check_ins(type,__timestamp_in_days)",
            "CREATE INDEX IF NOT EXISTS index_groupRemoteId ON check_ins(groupRemoteId)"
    };

    /**
     * These constraints are appended after the SQL type and are matched by exact column name; a
     * key that matches no column has no effect.
     */
    static final Map<String,String> DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP;
    static {
        Map<String,String> databasePropertiesTypesAdditionalFlagsMap = new HashMap<String,String>();
        databasePropertiesTypesAdditionalFlagsMap.put("remoteid", "NOT NULL PRIMARY KEY");
        databasePropertiesTypesAdditionalFlagsMap.put("deleted", "NOT NULL DEFAULT 0");
        DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP = Collections.unmodifiableMap(databasePropertiesTypesAdditionalFlagsMap);
    }
    static final Map<String,Class<?>> DATABASE_PROPERTIES_TYPES_MAP;
    static {
        // Static initializers run in textual order, so this map is complete before the block that
        // generates CREATE_CHECK_INS_TABLE reads it.
        Map<String,Class<?>> databasePropertiesTypesMap = new HashMap<String,Class<?>>(MAIN_PROPERTIES_TYPES_MAP);
        databasePropertiesTypesMap.put("tags", String.class);
        databasePropertiesTypesMap.put(COLUMN_TIMESTAMP_IN_DAYS, Long.class);
        databasePropertiesTypesMap.put(COLUMN_SUPPLEMENTARY_DATA, byte[].class);
        databasePropertiesTypesMap.put(COLUMN_SUPPLEMENTARY_FIELD_NAMES, String.class);
        DATABASE_PROPERTIES_TYPES_MAP = Collections.unmodifiableMap(databasePropertiesTypesMap);
    }

    /**
     * Every Java type in DATABASE_PROPERTIES_TYPES_MAP needs an entry here, because the comparator
     * unboxes the lookup result and the type-name lookup below depends on it during class
     * initialization.
     */
    public static final Map<Class<?>,Integer> CLASS_TO_SQL_TYPE;
    public static final Map<Integer,String> SQL_TYPE_TO_STRING;
    static {
        Map<Class<?>,Integer> classToSqlTypeMap = new HashMap<Class<?>,Integer>();
        classToSqlTypeMap.put(String.class, Cursor.FIELD_TYPE_STRING);
        classToSqlTypeMap.put(Boolean.class, Cursor.FIELD_TYPE_INTEGER);
        classToSqlTypeMap.put(Byte.class, Cursor.FIELD_TYPE_INTEGER);
        classToSqlTypeMap.put(Short.class, Cursor.FIELD_TYPE_INTEGER);
        classToSqlTypeMap.put(Integer.class, Cursor.FIELD_TYPE_INTEGER);
        classToSqlTypeMap.put(Long.class, Cursor.FIELD_TYPE_INTEGER);
        classToSqlTypeMap.put(Float.class, Cursor.FIELD_TYPE_FLOAT);
        classToSqlTypeMap.put(Double.class, Cursor.FIELD_TYPE_FLOAT);
        classToSqlTypeMap.put(byte[].class, Cursor.FIELD_TYPE_BLOB);
        CLASS_TO_SQL_TYPE = Collections.unmodifiableMap(classToSqlTypeMap);

        Map<Integer,String> sqlTypeToStringMap = new HashMap<Integer,String>();
        sqlTypeToStringMap.put(Cursor.FIELD_TYPE_INTEGER, "INTEGER");
        sqlTypeToStringMap.put(Cursor.FIELD_TYPE_FLOAT, "REAL");
        sqlTypeToStringMap.put(Cursor.FIELD_TYPE_STRING, "TEXT");
        sqlTypeToStringMap.put(Cursor.FIELD_TYPE_BLOB, "BLOB");
        SQL_TYPE_TO_STRING = Collections.unmodifiableMap(sqlTypeToStringMap);

        //CREATE TABLE (COLUMN TYPE[, ...], DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP[, ...])
        SortedSet<Map.Entry<String,Class<?>>> propertiesAndTypesSortedSet = new TreeSet<Map.Entry<String, Class<?>>>(new Comparator<Map.Entry<String, Class<?>>>() {

            @Override
            public int compare(final Map.Entry<String, Class<?>> stringClassEntry, final Map.Entry<String, Class<?>> stringClassEntry2) {
                // Android's field type constants order INTEGER, FLOAT, STRING and BLOB as 1 to 4,
                // so columns come out grouped as INTEGER, REAL, TEXT, BLOB and alphabetically
                // inside each group. Because keys are unique, the set drops no entry as equal.
                final int firstTypeAsSQL = CLASS_TO_SQL_TYPE.get(stringClassEntry.getValue());
                final int secondTypeAsSQL = CLASS_TO_SQL_TYPE.get(stringClassEntry2.getValue());
                if (firstTypeAsSQL == secondTypeAsSQL) return stringClassEntry.getKey().compareTo(stringClassEntry2.getKey());
                return firstTypeAsSQL - secondTypeAsSQL;
            }
        });
        propertiesAndTypesSortedSet.addAll(DATABASE_PROPERTIES_TYPES_MAP.entrySet());
        StringBuilder createCheckInsTableSqlBuilder = new StringBuilder();
        createCheckInsTableSqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CHECK_INS).append('(');
        boolean firstItem = true;
        // For example, a key named deleted mapped to Boolean would render as deleted INTEGER NOT
        // NULL DEFAULT 0.
        for (Map.Entry<String,Class<?>> pair : propertiesAndTypesSortedSet) {
            if (!firstItem) {
                createCheckInsTableSqlBuilder.append(", ");
            } else {
                firstItem = false;
            }
            String databasePropertyTypeAsString = SQL_TYPE_TO_STRING.get(CLASS_TO_SQL_TYPE.get(pair.getValue()));
            String additionalFlags = DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP.get(pair.getKey());
            createCheckInsTableSqlBuilder.append(pair.getKey()).append(' ').append(databasePropertyTypeAsString);
            if (additionalFlags != null) {
                createCheckInsTableSqlBuilder.append(' ').append(additionalFlags);
            }
        }
        createCheckInsTableSqlBuilder.append(')');
        CREATE_CHECK_INS_TABLE = createCheckInsTableSqlBuilder.toString();
    }

    /**
     * Index i upgrades version i to version i+1; slot 0 is null, so a step from version 0 does
     * nothing.
     */
    private static final DatabaseUpgradeHandler[] DATABASE_UPGRADE_HANDLERS = new DatabaseUpgradeHandler[] {
            null,
            new Version1To2DatabaseUpgradeHandler(),
            new Version2To3DatabaseUpgradeHandler(),
            new Version3To4DatabaseUpgradeHandler(),
            new Version4To5DatabaseUpgradeHandler(),
    };

    public CheckInsDatabaseHelper(final Context context, final SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
    }

    public CheckInsDatabaseHelper(final Context context, final SQLiteDatabase.CursorFactory cursorFactory, final DatabaseErrorHandler databaseErrorHandler) {
        super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION, databaseErrorHandler);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        if (db.isOpen()) {
            // SQLite applies page_size only before the first table is created, which is why it
            // runs ahead of CREATE TABLE here.
            db.execSQL("PRAGMA page_size=1024;");
            db.execSQL("PRAGMA cache_size=10000;");
            db.execSQL(CREATE_CHECK_INS_TABLE);
            for (int i = 0; i < CREATE_TABLE_CHECK_INS_INDEXES.length; ++i) {
                db.execSQL(CREATE_TABLE_CHECK_INS_INDEXES[i]);
            }
        }
    }

    /**
     * Drops the table without recreating it. Unlike onCreate and onUpgrade, this is not a
     * SQLiteOpenHelper callback, so it runs only when called directly.
     */
    public void onDestroy(final SQLiteDatabase db) {
        if (db.isOpen()) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_INS);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Steps run in ascending order because each handler works on the schema left by the
        // previous one. For example, going from version 2 to 5 runs the handlers at indexes 2, 3
        // and 4. Steps past the end of the array are skipped, and null slots do nothing.
        for (int i = oldVersion; i < newVersion; ++i) {
            if (i >= DATABASE_UPGRADE_HANDLERS.length) break;
            if (DATABASE_UPGRADE_HANDLERS[i] != null) {
                DATABASE_UPGRADE_HANDLERS[i].upgradeDatabase(db);
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA page_size=1024;");
            db.execSQL("PRAGMA cache_size=10000;");
        }
    }
}
