/*
 * Carries one program workout read from the server's JSON, with its exercises, and moves it
 * between screens. Parcelling goes through JSON: writeToParcel writes the whole object as one
 * string with the shared mapper, and CREATOR reads it back the same way. Only what Jackson maps
 * survives the trip. The class is also Serializable, and unknown JSON keys are ignored on read.
 */
package com.tellalio.android.argus.workoutplan.data.programs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One workout of a legacy plan program. workoutDuration is in minutes; calories is text holding a
 * whole number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataProgramWorkout implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    public String id;

    @JsonProperty("uuid")
    public String uuid;

    @JsonProperty("name")
    public String workoutName;

    @JsonProperty("description")
    public String workoutDescription;

    /**
     * Defaults to 0 when the JSON has no duration, though an explicit null still sets null.
     */
    @JsonProperty("duration")
    public Integer workoutDuration = 0;

    /**
     * Kept as text and defaults to "0" when the key is absent.
     */
    @JsonProperty("calories")
    public String calories = "0";

    @JsonProperty("fitness_workout_id")
    public String fitnessWorkoutId;

    @JsonProperty("image")
    public String workoutImage;

    /**
     * Starts empty, so callers get a list even when the JSON has no exercises key.
     */
    @JsonProperty("exercises")
    public List<WorkoutExercises> workoutExercises = new ArrayList<>();

    public List<WorkoutExercises> getWorkoutExercises() {
        return workoutExercises;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Parcelled as its JSON. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Fields are written under their JSON names, for example workoutName as "name", which
            // is what CREATOR expects when reading back.
            dest.writeString(ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(this));
        } catch (IOException e) {
            // On failure an empty object is written, which reads back as a workout holding only
            // default values.
            dest.writeString("{}");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DataProgramWorkout> CREATOR = new Parcelable.Creator<DataProgramWorkout>() {
        @Override
        public DataProgramWorkout createFromParcel(Parcel source) {
            try {
                // Reads the single string that writeToParcel wrote. An IOException gives a fresh
                // default workout rather than null.
                return ObjectMapperProvider.getSharedJsonInstance().readValue(source.readString(), DataProgramWorkout.class);
            } catch (IOException e) {
                return new DataProgramWorkout();
            }
        }

        @Override
        public DataProgramWorkout[] newArray(int size) {
            return new DataProgramWorkout[size];
        }
    };
}
