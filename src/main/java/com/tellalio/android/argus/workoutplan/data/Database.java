package com.tellalio.android.argus.workoutplan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkout;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutExercise;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy workout plan database. New rows are collected in the three lists and written by
 * submitChanges(); reads go straight to the tables.
 */
public class Database {

    public final List<DataFitnessWorkout> mDataFitnessWorkouts = new ArrayList<>();
    public final List<DataFitnessWorkoutExercise> mDataFitnessWorkoutExercises = new ArrayList<>();
    public final List<DataFitnessWorkoutLog> mDataFitnessWorkoutLogs = new ArrayList<>();

    private final boolean writable;

    public Database(boolean writable) {
        this.writable = writable;
        new DatabaseScript(context()).generateDBTables();
    }

    private static Context context() {
        return AppContextProvider.getContext();
    }

    SQLiteDatabase open() {
        return context().openOrCreateDatabase(DatabaseScript.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /** Runs a query with bound values and hands the cursor to the reader; the cursor is closed after. */
    public <T> T query(String sql, String[] args, CursorReader<T> reader) {
        final SQLiteDatabase db = open();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return reader.read(cursor);
        } finally {
            db.close();
        }
    }

    /** Reads a result from a cursor. */
    public interface CursorReader<T> {
        T read(Cursor cursor);
    }

    /** Inserts the collected rows in one transaction and empties the lists. */
    public void submitChanges() {
        if (!writable) throw new IllegalStateException("Database opened read-only");
        final SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            for (DataFitnessWorkout workout : mDataFitnessWorkouts) {
                final ContentValues values = workout.toContentValues();
                workout.fitnessWorkoutId = db.insertWithOnConflict("fitness_workout", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            for (DataFitnessWorkoutExercise exercise : mDataFitnessWorkoutExercises) {
                db.insert("fitness_workout_exercise", null, exercise.toContentValues());
            }
            for (DataFitnessWorkoutLog log : mDataFitnessWorkoutLogs) {
                db.insert("fitness_workout_log", null, log.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        mDataFitnessWorkouts.clear();
        mDataFitnessWorkoutExercises.clear();
        mDataFitnessWorkoutLogs.clear();
    }
}
