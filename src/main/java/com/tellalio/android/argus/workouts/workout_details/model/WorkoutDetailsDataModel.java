/*
 * Serves both as a DBFlow table row and as a Jackson JSON body for one custom workout. The
 * companion table adapter reads and writes each column through these getters and setters, while
 * Jackson uses the annotated JSON keys. localId and exerciseAsJson are kept out of JSON, and
 * workoutExercises has no column, so each representation carries a different part of the workout.
 */
package com.tellalio.android.argus.workouts.workout_details.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage;

import java.util.List;

/**
 * A custom workout, as stored locally and as sent to the server. localId is the local row key;
 * backendId is the server's id (0 until synced) and created is set by the server, so a workout
 * with no created value has not been synced yet. The exercises are not a column: they are kept as
 * JSON in exerciseAsJson.
 */
@Table(database = Storage.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutDetailsDataModel {

    /**
     * Boxed so it can be null before the first insert. The table adapter writes it only when
     * positive and afterwards fills it in with the row id the database assigns.
     */
    @PrimaryKey(autoincrement = true)
    @JsonIgnore
    private Long localId;

    /**
     * A primitive long, so a JSON body without id and a row whose column is null both give 0.
     */
    @JsonProperty("id")
    private long backendId;

    @JsonProperty("remote_id")
    private String remoteId;

    @JsonProperty("workout_uuid")
    private String workoutUUID;

    @JsonProperty("user_id")
    private String userId;

    @JsonProperty("workout_name")
    private String workoutName;

    @JsonProperty("workout_description")
    private String workoutDescription;

    @JsonProperty("workout_image_url")
    private String workoutImageUrl;

    @JsonProperty("type")
    private String type;

    /**
     * Version and minCompatibleVersion are boxed, so they stay null when the JSON lacks them, and
     * the table then stores a null column.
     */
    @JsonProperty("version")
    private Integer version;

    @JsonProperty("min_compatible_version")
    private Integer minCompatibleVersion;

    @JsonProperty("created")
    private String created;

    @JsonProperty("is_deleted")
    private boolean isDeleted;

    @JsonIgnore
    private String exerciseAsJson;

    /**
     * This list has no column, so a workout loaded from the database has it null, because the
     * table adapter never sets it.
     */
    @JsonProperty("workout_exercises")
    private List<WorkoutExercisesDataModel> workoutExercises;

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public long getBackendId() {
        return backendId;
    }

    public void setBackendId(long backendId) {
        this.backendId = backendId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getWorkoutUUID() {
        return workoutUUID;
    }

    public void setWorkoutUUID(String workoutUUID) {
        this.workoutUUID = workoutUUID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public String getWorkoutDescription() {
        return workoutDescription;
    }

    public void setWorkoutDescription(String workoutDescription) {
        this.workoutDescription = workoutDescription;
    }

    public String getWorkoutImageUrl() {
        return workoutImageUrl;
    }

    public void setWorkoutImageUrl(String workoutImageUrl) {
        this.workoutImageUrl = workoutImageUrl;
    }

    /** The workout's picture: a remote URL, or a local file path until it is uploaded. */
    @JsonIgnore
    public String getImageUrl() {
        return workoutImageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getMinCompatibleVersion() {
        return minCompatibleVersion;
    }

    public void setMinCompatibleVersion(Integer minCompatibleVersion) {
        this.minCompatibleVersion = minCompatibleVersion;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @JsonIgnore
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getExerciseAsJson() {
        return exerciseAsJson;
    }

    public void setExerciseAsJson(String exerciseAsJson) {
        this.exerciseAsJson = exerciseAsJson;
    }

    public List<WorkoutExercisesDataModel> getWorkoutExercises() {
        return workoutExercises;
    }

    public void setWorkoutExercises(List<WorkoutExercisesDataModel> workoutExercises) {
        this.workoutExercises = workoutExercises;
    }

    @Override
    public String toString() {
        // Shows only the two ids and the name, so logging a workout does not print its exercises
        // JSON or its other fields.
        return "WorkoutDetailsDataModel(localId=" + localId + ", backendId=" + backendId + ", workoutName=" + workoutName + ")";
    }
}
