package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The answer to a schedule request: the schedules, wrapped in "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanDataJson {

    @JsonProperty("data")
    private List<WorkoutPlanScheduleJson> data;

    /** Set when the answer is a single schedule rather than a "data" list. */
    private WorkoutPlanScheduleJson single;

    /** The listed schedules, or the single schedule answered on its own. */
    public List<WorkoutPlanScheduleJson> getData() {
        if (data == null && single != null) return Collections.singletonList(single);
        return data;
    }

    private WorkoutPlanScheduleJson single() {
        if (single == null) single = new WorkoutPlanScheduleJson();
        return single;
    }

    @JsonProperty("id")
    public void setId(String id) {
        single().setId(id);
    }

    @JsonProperty("remoteid")
    public void setRemoteid(String remoteid) {
        single().setRemoteid(remoteid);
    }

    @JsonProperty("timestamp")
    public void setTimestamp(Long timestamp) {
        single().setTimestamp(timestamp);
    }

    @JsonProperty("schedule")
    public void setSchedule(Map<String, WorkoutDayJson> schedule) {
        single().setSchedule(schedule);
    }

    public void setData(List<WorkoutPlanScheduleJson> data) {
        this.data = data;
    }
}
