/*
 * Holds one workout day of a plan, read by Jackson both from plan weeks and from the schedule map,
 * and passes it to the workout player through DailyWorkout. Jackson ignores completed and
 * workoutDuration, so other code sets them after reading; getCompleted reads an unset flag as
 * false. duration() walks the circuits and their exercises to estimate the length in seconds,
 * using parseRest for the rest text. The DailyWorkout methods turn null texts into empty strings
 * and return a copy of the circuit list.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.new_workoutplayer.model.Circuit;
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout;

import java.util.ArrayList;
import java.util.List;

/**
 * One workout day of a plan, as the plan JSON and the user's schedule hold it. "completed" is
 * worked out from the user's check-ins and not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutDayJson implements DailyWorkout {

    private static final long serialVersionUID = 1L;

    /** Seconds one repetition is counted as when estimating the length. */
    private static final int SECONDS_PER_REP = 3;

    @JsonProperty("id")
    private String id;

    @JsonProperty("workout_name")
    private String workoutName;

    @JsonProperty("workout_category")
    private String workoutCategory;

    /**
     * Defaults to "plan" when missing; workoutType() still guards against an explicit null.
     */
    @JsonProperty("workout_type")
    private String workoutType = "plan";

    @JsonProperty("week_number")
    private Integer weekNumber;

    @JsonProperty("day_number")
    private Integer dayNumber;

    @JsonProperty("calories")
    private Integer calories;

    @JsonProperty("circuits")
    private List<CircuitJson> circuits = new ArrayList<>();

    @JsonIgnore
    private Boolean completed;

    /** The planned length shown on the detail screen (minutes, as text); not stored. */
    @JsonIgnore
    private String workoutDuration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public String getWorkoutCategory() {
        return workoutCategory;
    }

    public void setWorkoutCategory(String workoutCategory) {
        this.workoutCategory = workoutCategory;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(String workoutType) {
        this.workoutType = workoutType;
    }

    public Integer getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(Integer weekNumber) {
        this.weekNumber = weekNumber;
    }

    public Integer getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(Integer dayNumber) {
        this.dayNumber = dayNumber;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public List<CircuitJson> getCircuits() {
        return circuits;
    }

    public void setCircuits(List<CircuitJson> circuits) {
        this.circuits = circuits;
    }

    /** Whether a check-in of this workout was logged; false until worked out. */
    @JsonIgnore
    public boolean getCompleted() {
        return completed != null && completed;
    }

    @JsonIgnore
    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    @JsonIgnore
    public String getWorkoutDuration() {
        return workoutDuration;
    }

    @JsonIgnore
    public void setWorkoutDuration(String workoutDuration) {
        this.workoutDuration = workoutDuration;
    }

    /**
     * The estimated length in seconds: every set of every exercise (its seconds, or 3 seconds a
     * repetition) plus the rests.
     */
    public int duration() {
        int total = 0;
        // A day with no circuits list is estimated at 0 seconds.
        if (circuits == null) return 0;
        for (CircuitJson circuit : circuits) {
            // Seconds of one round of this circuit, multiplied by its set count at the end.
            int round = 0;
            // Parsed once per circuit; "--" or any other text that is not a number gives 0.
            int restSeconds = parseRest(circuit.getRest());
            List<CircuitExerciseJson> exercises = circuit.getExercises();
            // A circuit without an exercises list adds nothing, not even its rest.
            if (exercises == null) continue;
            for (CircuitExerciseJson exercise : exercises) {
                // An exercise's own seconds win over its reps when both are given. An exercise
                // with neither adds 0 seconds but still gets the rest of a "set" circuit.
                if (exercise.getDuration() != null) {
                    round += exercise.getDuration();
                } else if (exercise.getReps() != null) {
                    round += exercise.getReps() * SECONDS_PER_REP;
                }
                // A "set" circuit rests after each exercise.
                if ("set".equals(circuit.getType())) round += restSeconds;
            }
            // A "circuit" circuit rests once per round; any other type gets no rest.
            if ("circuit".equals(circuit.getType())) round += restSeconds;
            // Example: type "set", rest "30", 3 sets, one exercise of 10 reps and one of 40
            // seconds gives a round of (30+30)+(40+30) = 130, so 390 seconds in all. As type
            // "circuit", a round is 30+40+30 = 100, so 300 seconds in all.
            total += round * circuit.sets();
        }
        return total;
    }

    private static int parseRest(String rest) {
        if (rest == null) return 0;
        try {
            // Surrounding spaces are trimmed, so " 45 " gives 45.
            return Integer.parseInt(rest.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String workoutId() {
        return id;
    }

    @Override
    public String workoutName() {
        // A null name, category or type comes back as an empty string rather than null.
        return workoutName != null ? workoutName : "";
    }

    @Override
    public String workoutCategory() {
        return workoutCategory != null ? workoutCategory : "";
    }

    @Override
    public String workoutType() {
        return workoutType != null ? workoutType : "";
    }

    @Override
    public List<Circuit> circuits() {
        // Returns a new list, so a caller that changes it leaves this day's circuits as they were.
        return new ArrayList<Circuit>(circuits == null ? new ArrayList<CircuitJson>() : circuits);
    }
}
