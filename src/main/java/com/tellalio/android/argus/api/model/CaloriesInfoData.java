/*
 * Jackson-mapped holder of one "recommended" text value, parcelable through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reference data of a nutrient: the recommended daily amount as text (e.g. "65 g").
 */
public class CaloriesInfoData extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<CaloriesInfoData> CREATOR = new Parcelable.Creator<CaloriesInfoData>() {
        @Override
        public CaloriesInfoData createFromParcel(Parcel source) {
            return JsonParcels.read(source, CaloriesInfoData.class);
        }

        @Override
        public CaloriesInfoData[] newArray(int size) {
            return new CaloriesInfoData[size];
        }
    };

    /**
     * Kept as the raw text. No number or unit is parsed out of it here, so "65 g" stays a string.
     */
    @JsonProperty("recommended")
    private String recommended;

    /**
     * Jackson needs this no-argument constructor to create the object before setting its field.
     */
    public CaloriesInfoData() {
    }

    public String getRecommended() {
        return recommended;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
