/*
 * Holds three whole-number percentages that Jackson fills from JSON, and carries them between
 * screens through a Parcel.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The share of the day's calories a meal plan gives to carbs, protein and fat, in percent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MacroPercentage implements Parcelable {

    @JsonProperty("carbs")
    public int carbs;

    @JsonProperty("protein")
    public int protein;

    @JsonProperty("fat")
    public int fat;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     * Fields missing from the JSON stay 0.
     */
    public MacroPercentage() {
    }

    protected MacroPercentage(Parcel in) {
        // The read order must match the write order in writeToParcel: carbs, then protein, then
        // fat.
        carbs = in.readInt();
        protein = in.readInt();
        fat = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(carbs);
        dest.writeInt(protein);
        dest.writeInt(fat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MacroPercentage> CREATOR = new Creator<MacroPercentage>() {
        @Override
        public MacroPercentage createFromParcel(Parcel in) {
            return new MacroPercentage(in);
        }

        @Override
        public MacroPercentage[] newArray(int size) {
            return new MacroPercentage[size];
        }
    };
}
