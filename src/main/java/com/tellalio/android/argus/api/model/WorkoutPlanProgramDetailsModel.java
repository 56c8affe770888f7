/*
 * Wraps a reply whose members are not modelled. Each member Jackson cannot bind is handed to
 * handleUnknownJsonKeyValuePair and kept in mValues. Serialization writes mValues back out flat
 * through @JsonAnyGetter. Parcels are read and written by JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The workouts of a workout plan program (programs/v1/programs/{id}/workouts).
 * The members of the reply are kept as they came.
 */
public class WorkoutPlanProgramDetailsModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WorkoutPlanProgramDetailsModel> CREATOR = new Parcelable.Creator<WorkoutPlanProgramDetailsModel>() {
        @Override
        public WorkoutPlanProgramDetailsModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, WorkoutPlanProgramDetailsModel.class);
        }

        @Override
        public WorkoutPlanProgramDetailsModel[] newArray(int size) {
            return new WorkoutPlanProgramDetailsModel[size];
        }
    };

    /**
     * Starts empty and is never replaced; getValues hands out this same instance.
     */
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        // Nested objects arrive as Jackson's untyped maps and lists, not as model classes, so
        // readers cast each value.
        return mValues;
    }

    @JsonAnySetter
    @Override
    protected void handleUnknownJsonKeyValuePair(String key, Object value) {
        mValues.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
