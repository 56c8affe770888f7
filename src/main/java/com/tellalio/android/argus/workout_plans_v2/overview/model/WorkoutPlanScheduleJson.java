package com.tellalio.android.argus.workout_plans_v2.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's plan schedule: the workout of each day, keyed by the day's number since the epoch
 * (as text). timestamp is when the schedule was made; only check-ins after it count as done.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlanScheduleJson {

    @JsonProperty("id")
    private String id;

    @JsonProperty("remoteid")
    private String remoteid;

    @JsonProperty("timestamp")
    private Long timestamp;

    @JsonProperty("schedule")
    private Map<String, WorkoutDayJson> schedule = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, WorkoutDayJson> getSchedule() {
        return schedule;
    }

    public void setSchedule(Map<String, WorkoutDayJson> schedule) {
        this.schedule = schedule;
    }
}
