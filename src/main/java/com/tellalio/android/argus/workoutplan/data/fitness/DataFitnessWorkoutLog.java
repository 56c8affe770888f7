/*
 * Holds one logged session of a workout and turns it into column values for the
 * fitness_workout_log table. The time zone, its map and the session's exercise list sit behind
 * accessors. On write, the map is stored as JSON and the exercises only as a JSON array of their
 * uuids. getReadingOnDate turns the day text back into a Date.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;

import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One session of a stored workout: when it was done (readingOn is the day as yyyy-MM-dd), in which
 * time zone, and the exercises it had.
 */
public class DataFitnessWorkoutLog {

    public String uuid;
    public Long userId;
    public String workoutUuid;
    public String workoutName;
    /**
     * Not written by toContentValues; only workoutUuid and workoutName reach the table.
     */
    public DataFitnessWorkout workout;
    public String readingOn;
    public String readingOnUtc;
    public String createdOn;
    public String updatedOn;
    public String deletedOn;

    private String timeZone;
    /**
     * Starts empty, so unless a caller sets null there is always a map to encode.
     */
    private Map<String, Object> timeZoneMap = new HashMap<>();
    /**
     * Starts empty, which is written as [] in the exercises column.
     */
    private List<DataFitnessWorkoutExercise> fitnessWorkout = new ArrayList<>();

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Map<String, Object> getTimeZoneMap() {
        return timeZoneMap;
    }

    public void setTimeZoneMap(Map<String, Object> timeZoneMap) {
        this.timeZoneMap = timeZoneMap;
    }

    public List<DataFitnessWorkoutExercise> getFitnessWorkout() {
        return fitnessWorkout;
    }

    public void setFitnessWorkout(List<DataFitnessWorkoutExercise> fitnessWorkout) {
        this.fitnessWorkout = fitnessWorkout;
    }

    /** readingOn as a date (midnight of that day); today when it is not set or unreadable. */
    public Date getReadingOnDate() {
        // A missing day falls back to the current moment, not to a midnight.
        if (readingOn == null || readingOn.isEmpty()) return new Date();
        try {
            // Parsed in the device's default time zone, giving midnight of that day. The parser is
            // lenient, so out-of-range parts such as month 13 roll over rather than fail.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(readingOn);
        } catch (ParseException e) {
            // Text that cannot be parsed also falls back to the current moment.
            return new Date();
        }
    }

    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("user_id", userId);
        values.put("workout_uuid", workoutUuid);
        values.put("workout_name", workoutName);
        values.put("time_zone", timeZone);
        values.put("reading_on", readingOn);
        values.put("reading_on_utc", readingOnUtc);
        values.put("created_on", createdOn);
        values.put("updated_on", updatedOn);
        values.put("deleted_on", deletedOn);
        // Both JSON columns are built in one try. If encoding the map fails, exercises still gets
        // [] while time_zone_map is left out of the values.
        try {
            values.put("time_zone_map", ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(timeZoneMap));
            final List<String> exercises = new ArrayList<>();
            // Only each exercise's uuid is kept. For example, two exercises give a JSON array of
            // their two uuids, and a null uuid appears as null.
            for (DataFitnessWorkoutExercise exercise : fitnessWorkout) exercises.add(exercise.uuid);
            values.put("exercises", ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(exercises));
        } catch (Exception e) {
            values.put("exercises", "[]");
        }
        return values;
    }
}
