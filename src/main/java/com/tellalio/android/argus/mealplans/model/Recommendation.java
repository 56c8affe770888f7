/*
 * Wraps a single instructions string that Jackson reads from JSON and that travels through a
 * Parcel as one string.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One piece of advice of a meal plan.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendation implements Parcelable {

    @JsonProperty("instructions")
    public String instructions;

    /**
     * Needed by Jackson, which creates the object empty and then sets instructions.
     */
    public Recommendation() {
    }

    /**
     * Reads back the one string that writeToParcel writes.
     */
    protected Recommendation(Parcel in) {
        instructions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instructions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Recommendation> CREATOR = new Creator<Recommendation>() {
        @Override
        public Recommendation createFromParcel(Parcel in) {
            return new Recommendation(in);
        }

        @Override
        public Recommendation[] newArray(int size) {
            return new Recommendation[size];
        }
    };
}
