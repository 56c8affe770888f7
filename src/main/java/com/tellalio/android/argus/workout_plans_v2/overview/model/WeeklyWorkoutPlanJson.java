/*
 * Holds one week of a plan as Jackson reads it: the week number and its list of workout days.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One week of a plan and its workout days, in order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeeklyWorkoutPlanJson {

    @JsonProperty("week")
    private Integer week;

    /**
     * Starts as an empty list, so a week whose JSON has no "workout_days" key still gives an empty
     * list. An explicit null in the JSON replaces it with null.
     */
    @JsonProperty("workout_days")
    private List<WorkoutDayJson> workoutDays = new ArrayList<>();

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public List<WorkoutDayJson> getWorkoutDays() {
        return workoutDays;
    }

    public void setWorkoutDays(List<WorkoutDayJson> workoutDays) {
        this.workoutDays = workoutDays;
    }
}
