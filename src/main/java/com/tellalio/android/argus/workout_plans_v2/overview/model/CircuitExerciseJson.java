/*
 * Holds one exercise of a plan circuit as Jackson reads it from plan JSON, and passes the same
 * fields to the workout player through the CircuitExercise accessors. The bean getters and setters
 * and the interface methods read and write the same fields, so a value set through one shows
 * through the other. Unknown JSON keys are skipped, and keys missing from the JSON keep the field
 * defaults.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExercise;

/**
 * An exercise of a plan circuit: the catalogue exercise, done for reps or for seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CircuitExerciseJson implements CircuitExercise {

    private static final long serialVersionUID = 1L;

    /**
     * Stays "0" when the JSON has no id.
     */
    @JsonProperty("exercise_id")
    private String exerciseID = "0";

    @JsonProperty("exercise_name")
    private String exerciseName = "";

    @JsonProperty("exercise_type")
    private String exerciseType = "builtin_exercise";

    /**
     * Reps and duration may both be null. WorkoutDayJson.duration uses the duration first and
     * falls back to the reps, and counts an exercise with neither as zero seconds.
     */
    @JsonProperty("reps")
    private Integer reps;

    @JsonProperty("duration")
    private Integer duration;

    public String getExerciseID() {
        return exerciseID;
    }

    public void setExerciseID(String exerciseID) {
        this.exerciseID = exerciseID;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = exerciseType;
    }

    public Integer getReps() {
        return reps;
    }

    public void setReps(Integer reps) {
        this.reps = reps;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @Override
    public Integer reps() {
        return reps;
    }

    @Override
    public Integer duration() {
        return duration;
    }

    @Override
    public String exerciseId() {
        return exerciseID;
    }

    @Override
    public String exerciseName() {
        return exerciseName;
    }

    @Override
    public String exerciseType() {
        return exerciseType;
    }
}
