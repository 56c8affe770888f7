/*
 * Wraps the weeks of a plan file in the top-level "data" array, so Jackson can read the whole file
 * into one object; unknown top-level keys are skipped.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A plan file: its weeks, wrapped in "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeeklyWorkoutPlanDataJson {

    @JsonProperty("data")
    private List<WeeklyWorkoutPlanJson> data;

    public List<WeeklyWorkoutPlanJson> getData() {
        return data;
    }

    public void setData(List<WeeklyWorkoutPlanJson> data) {
        this.data = data;
    }
}
