/*
 * Jackson-mapped holder of a single enum, the counting method read from the JSON "type" member,
 * parcelled through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How the calories of an activity are counted (from speed while running, or from its MET).
 */
public class CaloriesCountingMethod extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<CaloriesCountingMethod> CREATOR = new Parcelable.Creator<CaloriesCountingMethod>() {
        @Override
        public CaloriesCountingMethod createFromParcel(Parcel source) {
            return JsonParcels.read(source, CaloriesCountingMethod.class);
        }

        @Override
        public CaloriesCountingMethod[] newArray(int size) {
            return new CaloriesCountingMethod[size];
        }
    };

    /**
     * The field name differs from its JSON key: the member is "type".
     */
    @JsonProperty("type")
    private CaloriesCountingMethodType methodType;

    /**
     * Falls back to MET when the JSON had no type or a null one, so callers never get null. The
     * field itself still holds null.
     */
    public CaloriesCountingMethodType getMethodType() {
        return methodType != null ? methodType : CaloriesCountingMethodType.MET;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
