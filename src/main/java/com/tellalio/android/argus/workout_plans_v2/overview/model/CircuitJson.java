/*
 * Holds one circuit of a plan workout as Jackson reads it from plan JSON, and passes it to the
 * workout player through the Circuit interface. The interface methods add fallbacks that the bean
 * getters lack: sets() gives 1 for a null count, exercises() gives an empty list for a null one,
 * and warmup() works out the flag from the name when the JSON sets none. WorkoutDayJson reads the
 * type, rest and set count to estimate a workout's length.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.new_workoutplayer.model.Circuit;
import com.tellalio.android.argus.new_workoutplayer.model.CircuitExercise;

import java.util.ArrayList;
import java.util.List;

/**
 * A circuit of a plan workout. Type "set" rests after each exercise, "circuit" after each round;
 * rest is in seconds or "--" for none. A name starting with "w" marks the warm-up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CircuitJson implements Circuit {

    private static final long serialVersionUID = 1L;

    @JsonProperty("circuit_name")
    private String circuitName = "";

    @JsonProperty("type")
    private String type = "set";

    /**
     * Stays 1 when the JSON omits it, and sets() also reads an explicit null as 1.
     */
    @JsonProperty("sets")
    private Integer sets = 1;

    /**
     * Kept as text. A value that does not parse as an integer counts as no rest in
     * WorkoutDayJson's estimate.
     */
    @JsonProperty("rest")
    private String rest = "--";

    @JsonProperty("warmup")
    private Boolean warmup;

    @JsonProperty("exercises")
    private List<CircuitExerciseJson> exercises = new ArrayList<>();

    public String getCircuitName() {
        return circuitName;
    }

    public void setCircuitName(String circuitName) {
        this.circuitName = circuitName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getSets() {
        return sets;
    }

    public void setSets(Integer sets) {
        this.sets = sets;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public Boolean getWarmup() {
        return warmup;
    }

    public void setWarmup(Boolean warmup) {
        this.warmup = warmup;
    }

    public List<CircuitExerciseJson> getExercises() {
        return exercises;
    }

    public void setExercises(List<CircuitExerciseJson> exercises) {
        this.exercises = exercises;
    }

    @Override
    public int sets() {
        return sets == null ? 1 : sets;
    }

    @Override
    public List<CircuitExercise> exercises() {
        // Copies the list into a new one typed as CircuitExercise, so changing the returned list
        // leaves the circuit's own list as it was.
        return new ArrayList<CircuitExercise>(exercises == null ? new ArrayList<CircuitExerciseJson>() : exercises);
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String rest() {
        return rest;
    }

    /** Flagged as warm-up, or (without a flag) named like one. */
    @Override
    public boolean warmup() {
        if (warmup != null) return warmup;
        // For example, a circuit named "Warm Up" with no flag counts as a warm-up, and so does any
        // other name whose first letter is w or W.
        return circuitName != null && circuitName.toLowerCase().startsWith("w");
    }
}
