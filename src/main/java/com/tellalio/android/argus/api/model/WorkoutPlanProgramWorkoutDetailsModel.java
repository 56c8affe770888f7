/*
 * Stores a workout reply member by member in an ordered map instead of typed fields. Jackson
 * routes every member without a matching property to the overridden any-setter. The any-getter
 * writes the same entries back as top-level members. JsonParcels moves the object across Parcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The details of one workout of a workout plan program.
 * The members of the reply are kept as they came.
 */
public class WorkoutPlanProgramWorkoutDetailsModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WorkoutPlanProgramWorkoutDetailsModel> CREATOR = new Parcelable.Creator<WorkoutPlanProgramWorkoutDetailsModel>() {
        @Override
        public WorkoutPlanProgramWorkoutDetailsModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, WorkoutPlanProgramWorkoutDetailsModel.class);
        }

        @Override
        public WorkoutPlanProgramWorkoutDetailsModel[] newArray(int size) {
            return new WorkoutPlanProgramWorkoutDetailsModel[size];
        }
    };

    /**
     * Insertion order is kept, so the written JSON lists the members as they came.
     */
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return mValues;
    }

    @JsonAnySetter
    @Override
    protected void handleUnknownJsonKeyValuePair(String key, Object value) {
        // Overrides the base class hook and stores the pair unchanged; any value, null included,
        // is accepted.
        mValues.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
