/*
 * Holds the user's legacy plan settings as a Jackson bean stored as JSON. Each field has a plain
 * getter and setter with no checks. Unknown keys are skipped when reading, so settings saved with
 * extra keys still load. A new instance has every field null except scheduleDays, which is an
 * empty string, and ProgramSettingsFragment saves such an instance when the user leaves the
 * program.
 */
package com.tellalio.android.argus.workoutplan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

/**
 * The user's legacy plan settings, kept as JSON in the plan preferences: the chosen program and
 * its schedule (start date and reminder time in epoch milliseconds, days as comma-separated names
 * such as "MON,WED,FRI"), the schedule id from the server, the schedule state and data, the
 * user's goal and experience, and the current workout.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPUserSettings {

    @JsonProperty("prog")
    private DataProgram prog;

    /**
     * In epoch milliseconds; ProgramSettingsFragment shows it as a medium date, or shows nothing
     * when it is null.
     */
    @JsonProperty("schedule_start_date")
    private Long scheduleStartDate;

    /**
     * Also in epoch milliseconds, but only its time of day is shown.
     */
    @JsonProperty("reminder_time")
    private Long reminderTime;

    /**
     * Starts as an empty string rather than null, so a fresh settings object shows no days.
     */
    @JsonProperty("schedule_days")
    private String scheduleDays = "";

    @JsonProperty("schedule_id")
    private Long scheduleId;

    @JsonProperty("state")
    private String state;

    /**
     * Typed as Object, so Jackson reads it into whatever generic maps, lists or plain values the
     * JSON holds.
     */
    @JsonProperty("schedule_data")
    private Object scheduleData;

    @JsonProperty("workout_experience")
    private String workoutExperience;

    @JsonProperty("goal")
    private String goal;

    /**
     * PlanSubscriptionFragment sets this to the workout whose details the user opened, then saves
     * the settings.
     */
    @JsonProperty("current_workout")
    private DataProgramWorkout currentWorkout;

    public DataProgram getProg() {
        return prog;
    }

    public void setProg(DataProgram prog) {
        this.prog = prog;
    }

    public Long getScheduleStartDate() {
        return scheduleStartDate;
    }

    public void setScheduleStartDate(Long scheduleStartDate) {
        this.scheduleStartDate = scheduleStartDate;
    }

    public Long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getScheduleDays() {
        return scheduleDays;
    }

    public void setScheduleDays(String scheduleDays) {
        this.scheduleDays = scheduleDays;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Object getScheduleData() {
        return scheduleData;
    }

    public void setScheduleData(Object scheduleData) {
        this.scheduleData = scheduleData;
    }

    public String getWorkoutExperience() {
        return workoutExperience;
    }

    public void setWorkoutExperience(String workoutExperience) {
        this.workoutExperience = workoutExperience;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public DataProgramWorkout getCurrentWorkout() {
        return currentWorkout;
    }

    public void setCurrentWorkout(DataProgramWorkout currentWorkout) {
        this.currentWorkout = currentWorkout;
    }
}
