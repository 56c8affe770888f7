package com.tellalio.android.argus.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Reading the structure of a SQLite database. */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /** The names of the table's columns, in their order; empty for an unknown table. */
    public static String[] getColumnNames(SQLiteDatabase database, String table) {
        List<String> names = new ArrayList<>();
        // PRAGMA takes no bound parameters; the table name is quoted as an identifier
        String quoted = "\"" + table.replace("\"", "\"\"") + "\"";
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + quoted + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        }
        return names.toArray(new String[0]);
    }
}
