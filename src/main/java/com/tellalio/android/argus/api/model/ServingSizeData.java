/*
 * Describes one serving size of a food by unit, weight and type, all plain strings that the
 * accessors read and set. Jackson or the three-argument constructor builds it, and it is parcelled
 * as JSON through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One serving size of a food: its unit (e.g. "1 cup"), its weight in grams and its type.
 */
public class ServingSizeData extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ServingSizeData> CREATOR = new Parcelable.Creator<ServingSizeData>() {
        @Override
        public ServingSizeData createFromParcel(Parcel source) {
            return JsonParcels.read(source, ServingSizeData.class);
        }

        @Override
        public ServingSizeData[] newArray(int size) {
            return new ServingSizeData[size];
        }
    };

    @JsonProperty("unit")
    private String unit;
    /**
     * The weight is kept as a String, so any arithmetic needs parsing first, and null or
     * non-numeric text is stored unchanged.
     */
    @JsonProperty("servingWeight")
    private String servingWeight;
    @JsonProperty("type")
    private String type;

    public ServingSizeData() {
    }

    /**
     * Sets all three fields at once; null arguments are accepted and stay null.
     */
    public ServingSizeData(String unit, String servingWeight, String type) {
        this.unit = unit;
        this.servingWeight = servingWeight;
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getServingWeight() {
        return servingWeight;
    }

    public void setServingWeight(String servingWeight) {
        this.servingWeight = servingWeight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
