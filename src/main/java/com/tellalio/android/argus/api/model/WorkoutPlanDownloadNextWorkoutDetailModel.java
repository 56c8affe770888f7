/*
 * Holds a whole programs-service reply in an insertion-ordered map instead of fields. The
 * @JsonAnySetter override receives every member Jackson finds no property for and stores it. The
 * @JsonAnyGetter map is written back as the object's own members. JsonParcels carries it across
 * Parcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A workout plan workout as the programs service returns it (the next workout or a workout's details).
 * The members of the reply are kept as they came.
 */
public class WorkoutPlanDownloadNextWorkoutDetailModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WorkoutPlanDownloadNextWorkoutDetailModel> CREATOR = new Parcelable.Creator<WorkoutPlanDownloadNextWorkoutDetailModel>() {
        @Override
        public WorkoutPlanDownloadNextWorkoutDetailModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, WorkoutPlanDownloadNextWorkoutDetailModel.class);
        }

        @Override
        public WorkoutPlanDownloadNextWorkoutDetailModel[] newArray(int size) {
            return new WorkoutPlanDownloadNextWorkoutDetailModel[size];
        }
    };

    /**
     * Values stay in Jackson's untyped form (maps, lists, strings, numbers, booleans or null), so
     * readers must cast them.
     */
    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        // Callers get the live map, so their changes also change what gets written.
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
