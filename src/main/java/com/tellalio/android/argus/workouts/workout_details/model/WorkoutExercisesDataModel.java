/*
 * A Jackson model of one entry in a custom workout's workout_exercises list. It holds the exercise
 * reference, its ordering and a list of Params, one per planned set. Unlike the workout model, it
 * has no table annotation. Unknown keys are skipped when reading, and any absent key leaves its
 * field null.
 */
package com.tellalio.android.argus.workouts.workout_details.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One exercise of a custom workout: which exercise (built-in or custom), its place in the workout
 * and the planned sets as params.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutExercisesDataModel {

    @JsonProperty("workout_uuid")
    private String workoutUUID;

    @JsonProperty("exercise_type")
    private String exerciseType;

    @JsonProperty("exercise_id")
    private String exerciseId;

    @JsonProperty("exercise_remote_id")
    private String exerciseRemoteId;

    /**
     * sortOrder is a String, so ordering by it compares text, and "10" sorts before "2" unless it
     * is parsed as a number.
     */
    @JsonProperty("sort_order")
    private String sortOrder;

    /**
     * Boxed, so these stay null when a JSON entry has no version keys.
     */
    @JsonProperty("min_compatible_version")
    private Integer minCompatibleVersion;

    @JsonProperty("version")
    private Integer version;

    @JsonProperty("type")
    private String type;

    /**
     * Null when the key is missing and empty when the JSON has an empty array. Each element is
     * read as a Params, whose own unknown keys are skipped.
     */
    @JsonProperty("params")
    private List<Params> params;

    public String getWorkoutUUID() {
        return workoutUUID;
    }

    public void setWorkoutUUID(String workoutUUID) {
        this.workoutUUID = workoutUUID;
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseRemoteId() {
        return exerciseRemoteId;
    }

    public void setExerciseRemoteId(String exerciseRemoteId) {
        this.exerciseRemoteId = exerciseRemoteId;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getMinCompatibleVersion() {
        return minCompatibleVersion;
    }

    public void setMinCompatibleVersion(Integer minCompatibleVersion) {
        this.minCompatibleVersion = minCompatibleVersion;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Params> getParams() {
        return params;
    }

    public void setParams(List<Params> params) {
        this.params = params;
    }
}
