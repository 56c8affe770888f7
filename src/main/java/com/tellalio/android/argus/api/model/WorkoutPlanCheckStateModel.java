/*
 * Keeps a reply object without declared fields. Jackson hands each member it cannot bind to
 * handleUnknownJsonKeyValuePair, which stores it in mValues. Writing the object emits those
 * entries again as top-level members. Parcels go through JsonParcels in both directions.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a workout plan schedule: its next workout (programs/v1/schedules/{id}/next).
 * The members of the reply are kept as they came.
 */
public class WorkoutPlanCheckStateModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WorkoutPlanCheckStateModel> CREATOR = new Parcelable.Creator<WorkoutPlanCheckStateModel>() {
        @Override
        public WorkoutPlanCheckStateModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, WorkoutPlanCheckStateModel.class);
        }

        @Override
        public WorkoutPlanCheckStateModel[] newArray(int size) {
            return new WorkoutPlanCheckStateModel[size];
        }
    };

    /**
     * A LinkedHashMap, so members are written back in the order they arrived. A key put again
     * keeps its first position and takes the new value.
     */
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        // Returns the live map, not a copy.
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
