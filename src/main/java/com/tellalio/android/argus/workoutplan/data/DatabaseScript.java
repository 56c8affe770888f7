/*
 * Builds the schema of the workout plans database file in the app's private storage.
 * generateDBTables opens or creates the file, runs three CREATE TABLE IF NOT EXISTS statements in
 * one transaction and closes it. Calling it again does not alter existing tables or rows.
 */
package com.tellalio.android.argus.workoutplan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the tables of the legacy workout plan database (fitness workouts, their exercises and
 * the workout logs) when they do not exist yet.
 */
public class DatabaseScript {

    public static final String DATABASE_NAME = "workout_plans.db";

    private final Context context;

    public DatabaseScript(Context context) {
        // Keeps the application context when there is one, so this object does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void generateDBTables() {
        final SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The three creations commit together. If a statement throws, endTransaction runs without
        // the success mark and rolls back the others.
        try {
            db.beginTransaction();
            // Only this table has a UNIQUE uuid, which lets an insert with CONFLICT_REPLACE
            // overwrite a stored workout with the same uuid. Exercise and log uuids may repeat.
            db.execSQL("CREATE TABLE IF NOT EXISTS fitness_workout (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT UNIQUE, user_id INTEGER, workout_name TEXT, workout_type TEXT, originator_uuid TEXT, "
                    + "sort_order INTEGER, is_circuit INTEGER, created_on TEXT, updated_on TEXT, deleted_on TEXT)");
            // params holds an exercise's parameter map as JSON text, and dirty holds 0 or 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS fitness_workout_exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT, workout_uuid TEXT, exercise_id TEXT, exercise_type TEXT, hname TEXT, type TEXT, "
                    + "sort_order INTEGER, params TEXT, created_on TEXT, updated_on TEXT, deleted_on TEXT, dirty INTEGER)");
            // time_zone_map and exercises hold JSON text, the latter a list of exercise uuids.
            db.execSQL("CREATE TABLE IF NOT EXISTS fitness_workout_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT, user_id INTEGER, workout_uuid TEXT, workout_name TEXT, time_zone TEXT, time_zone_map TEXT, "
                    + "reading_on TEXT, reading_on_utc TEXT, exercises TEXT, created_on TEXT, updated_on TEXT, deleted_on TEXT)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
