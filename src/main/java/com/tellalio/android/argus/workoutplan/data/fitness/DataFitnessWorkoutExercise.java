/*
 * Maps one row of fitness_workout_exercise to fields and back, and keeps the free-form parameters
 * as a map stored as JSON text. getWorkoutExercisesOnWorkout runs one query for a workout's
 * exercises that are not deleted and builds one object per row. It decodes params through
 * readParams, and toContentValues encodes the map again for an insert. Bad or missing JSON does
 * not throw in either direction: reads fall back to an empty map and writes to an empty object.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.data.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An exercise of a stored workout: the catalogue exercise, its place, and its parameters (sets,
 * reps, rest and their order) in workoutExercise. type "header" marks a section title row.
 */
public class DataFitnessWorkoutExercise {

    public String uuid;
    public String workoutUuid;
    public String exerciseId;
    public String exerciseType;
    public String hname;
    /**
     * Starts empty rather than null, and a NULL column is read back as empty too, so callers can
     * compare it without a null check.
     */
    public String type = "";
    public int sortOrder;
    /**
     * Keys and values come straight from the JSON object in params, with nested values in whatever
     * shapes the shared mapper builds.
     */
    public Map<String, Object> workoutExercise = new HashMap<>();
    public String createdOn;
    public String updatedOn;
    public String deletedOn;
    public boolean dirty;

    /** The stored exercises of the workout (by its uuid), in their order. */
    public ArrayList<DataFitnessWorkoutExercise> getWorkoutExercisesOnWorkout(DataFitnessWorkout workout, Database db) {
        // Rows with deleted_on set are left out, and sort_order gives the order. Rows with equal
        // sort_order come back in whatever order SQLite returns.
        return db.query("SELECT uuid, workout_uuid, exercise_id, exercise_type, hname, type, sort_order, params, created_on, "
                        + "updated_on, deleted_on, dirty FROM fitness_workout_exercise WHERE workout_uuid = ? "
                        + "AND deleted_on IS NULL ORDER BY sort_order", new String[]{workout.uuid},
                cursor -> {
                    final ArrayList<DataFitnessWorkoutExercise> result = new ArrayList<>();
                    // Starting before the first row, moveToNext visits each row once, and an empty
                    // result gives an empty list.
                    while (cursor.moveToNext()) {
                        final DataFitnessWorkoutExercise exercise = new DataFitnessWorkoutExercise();
                        exercise.uuid = cursor.getString(0);
                        exercise.workoutUuid = cursor.getString(1);
                        exercise.exerciseId = cursor.getString(2);
                        exercise.exerciseType = cursor.getString(3);
                        exercise.hname = cursor.getString(4);
                        exercise.type = cursor.getString(5) != null ? cursor.getString(5) : "";
                        exercise.sortOrder = cursor.getInt(6);
                        // An unreadable params text becomes an empty map instead of failing the
                        // whole read.
                        exercise.workoutExercise = readParams(cursor.getString(7));
                        exercise.createdOn = cursor.getString(8);
                        exercise.updatedOn = cursor.getString(9);
                        exercise.deletedOn = cursor.getString(10);
                        // Only a stored 1 reads as dirty.
                        exercise.dirty = cursor.getInt(11) == 1;
                        result.add(exercise);
                    }
                    return result;
                });
    }

    private static Map<String, Object> readParams(String json) {
        // A NULL column means no parameters.
        if (json == null) return new HashMap<>();
        try {
            // The anonymous TypeReference carries the generic type, so the mapper builds a HashMap
            // with String keys.
            return ObjectMapperProvider.getSharedJsonInstance().readValue(json, new TypeReference<HashMap<String, Object>>() {});
        } catch (Exception e) {
            // Any parse failure, such as params holding a JSON array instead of an object, yields
            // an empty map.
            return new HashMap<>();
        }
    }

    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("workout_uuid", workoutUuid);
        values.put("exercise_id", exerciseId);
        values.put("exercise_type", exerciseType);
        values.put("hname", hname);
        values.put("type", type);
        values.put("sort_order", sortOrder);
        try {
            // Stores the map as one JSON object. For example, a map of sets 3 and reps 10 becomes
            // {"sets":3,"reps":10}, with key order following the HashMap.
            values.put("params", ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(workoutExercise));
        } catch (Exception e) {
            // When the map cannot be written, an empty JSON object is stored, which readParams
            // later reads as an empty map.
            values.put("params", "{}");
        }
        values.put("created_on", createdOn);
        values.put("updated_on", updatedOn);
        values.put("deleted_on", deletedOn);
        values.put("dirty", dirty ? 1 : 0);
        return values;
    }
}
