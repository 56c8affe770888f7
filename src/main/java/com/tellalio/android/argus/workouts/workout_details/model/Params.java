/*
 * Jackson maps each field to the JSON key in its annotation and skips unknown keys when reading.
 * Every value is a boxed type, so a key that is absent or null leaves the field null rather than
 * zero.
 */
package com.tellalio.android.argus.workouts.workout_details.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One planned set of a workout exercise; unset values stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Params {

    @JsonProperty("type")
    private String type;

    @JsonProperty("duration")
    private Integer duration;

    /**
     * Rest is read as a Long while duration and reps are Integer, so a rest value beyond the int
     * range still fits.
     */
    @JsonProperty("rest")
    private Long rest;

    @JsonProperty("reps")
    private Integer reps;

    @JsonProperty("weight")
    private Double weight;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getRest() {
        return rest;
    }

    public void setRest(Long rest) {
        this.rest = rest;
    }

    public Integer getReps() {
        return reps;
    }

    public void setReps(Integer reps) {
        this.reps = reps;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
