/*
 * Maps one row of the fitness_workout table to fields and back. The uuid constructor fills the
 * fields from the matching row through Database.query. toContentValues gives the column values for
 * an insert, and getMaxSortOrder reads the largest sort order over all rows. The row id is not
 * among the values written, so the table assigns it on insert.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;

import com.tellalio.android.argus.workoutplan.data.Database;

/**
 * A workout stored in the legacy plan database. fitnessWorkoutId is its row id, 0 while it is not
 * stored.
 */
public class DataFitnessWorkout {

    public long fitnessWorkoutId;
    /**
     * Boxed so that a NULL user_id stays null instead of becoming 0.
     */
    public Long userId;
    public String uuid;
    public String workoutName;
    public String workoutType;
    public String originatorUuid;
    public int sortOrder;
    /**
     * Stored as 1 or 0.
     */
    public boolean isCircuit;
    public String createdOn;
    public String updatedOn;
    public String deletedOn;

    public DataFitnessWorkout() {
    }

    /** The stored workout with this uuid; when there is none only the uuid is set. */
    public DataFitnessWorkout(String uuid, Database db) {
        this.uuid = uuid;
        // The reader fills this object's own fields, and uuid is UNIQUE in the table, so at most
        // one row can match.
        db.query("SELECT _id, user_id, workout_name, workout_type, originator_uuid, sort_order, is_circuit, created_on, "
                        + "updated_on, deleted_on FROM fitness_workout WHERE uuid = ?", new String[]{uuid},
                cursor -> {
                    if (cursor.moveToFirst()) {
                        fitnessWorkoutId = cursor.getLong(0);
                        userId = cursor.isNull(1) ? null : cursor.getLong(1);
                        workoutName = cursor.getString(2);
                        workoutType = cursor.getString(3);
                        originatorUuid = cursor.getString(4);
                        sortOrder = cursor.getInt(5);
                        // Any stored value other than 1 reads as false.
                        isCircuit = cursor.getInt(6) == 1;
                        createdOn = cursor.getString(7);
                        updatedOn = cursor.getString(8);
                        deletedOn = cursor.getString(9);
                    }
                    // The reader only fills fields, so it has no result to return.
                    return null;
                });
    }

    /** The highest sort order of the stored workouts; 0 when there are none. */
    public int getMaxSortOrder(Database db) {
        final Integer max = db.query("SELECT MAX(sort_order) FROM fitness_workout", null,
                cursor -> cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0);
        // The reader always returns a number, so this check only guards the unboxing.
        return max != null ? max : 0;
    }

    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        // A null userId is written as a NULL column.
        values.put("user_id", userId);
        values.put("workout_name", workoutName);
        values.put("workout_type", workoutType);
        values.put("originator_uuid", originatorUuid);
        values.put("sort_order", sortOrder);
        values.put("is_circuit", isCircuit ? 1 : 0);
        values.put("created_on", createdOn);
        values.put("updated_on", updatedOn);
        values.put("deleted_on", deletedOn);
        return values;
    }
}
