/*
 * Binds one exercise entry of a workout reply to six fields by @JsonProperty, and crosses Parcels
 * through JsonParcels in both directions. Every field except the video map has a setter, so
 * callers can fill an entry by hand after the empty constructor.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * One exercise of a workout plan workout: the exercise and its sets, repetitions and rest.
 */
public class WorkoutExercises extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WorkoutExercises> CREATOR = new Parcelable.Creator<WorkoutExercises>() {
        @Override
        public WorkoutExercises createFromParcel(Parcel source) {
            return JsonParcels.read(source, WorkoutExercises.class);
        }

        @Override
        public WorkoutExercises[] newArray(int size) {
            return new WorkoutExercises[size];
        }
    };

    @JsonProperty("exerciseUuid")
    private String exerciseUuid;
    @JsonProperty("exerciseName")
    private String exerciseName;
    /**
     * Sets, repetitions and rests are kept as the strings the reply holds. Nothing here parses or
     * checks them as numbers.
     */
    @JsonProperty("exerciseSets")
    private String exerciseSets;
    @JsonProperty("exerciseReps")
    private String exerciseReps;
    @JsonProperty("exerciseRests")
    private String exerciseRests;
    /**
     * Bound to the snake-case member "exercise_video_json", unlike the camel-case names above. A
     * missing member leaves the map null.
     */
    @JsonProperty("exercise_video_json")
    private Map<String, String> exerciseVideoJson;

    /**
     * The no-argument constructor lets Jackson create the entry before it sets the fields.
     */
    public WorkoutExercises() {
    }

    public String getExerciseUuid() {
        return exerciseUuid;
    }

    public void setExerciseUuid(String exerciseUuid) {
        this.exerciseUuid = exerciseUuid;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getExerciseSets() {
        return exerciseSets;
    }

    public void setExerciseSets(String exerciseSets) {
        this.exerciseSets = exerciseSets;
    }

    public String getExerciseReps() {
        return exerciseReps;
    }

    public void setExerciseReps(String exerciseReps) {
        this.exerciseReps = exerciseReps;
    }

    public String getExerciseRests() {
        return exerciseRests;
    }

    public void setExerciseRests(String exerciseRests) {
        this.exerciseRests = exerciseRests;
    }

    /** The exercise's video file names (without ".mp4") by key; null when none. */
    public Map<String, String> getExerciseVideoJson() {
        // Returns the stored map itself, so changes made through it alter this object.
        return exerciseVideoJson;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
