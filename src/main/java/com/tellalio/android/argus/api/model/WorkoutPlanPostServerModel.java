/*
 * Keeps the reply's members in mValues rather than in fields. Jackson passes each member with no
 * declared property to the @JsonAnySetter method. The @JsonAnyGetter map supplies them again, in
 * arrival order, when the object is serialized. JsonParcels handles both Parcel directions.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The programs service's reply to the user's plan settings (the schedule it made).
 * The members of the reply are kept as they came.
 */
public class WorkoutPlanPostServerModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WorkoutPlanPostServerModel> CREATOR = new Parcelable.Creator<WorkoutPlanPostServerModel>() {
        @Override
        public WorkoutPlanPostServerModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, WorkoutPlanPostServerModel.class);
        }

        @Override
        public WorkoutPlanPostServerModel[] newArray(int size) {
            return new WorkoutPlanPostServerModel[size];
        }
    };

    private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return mValues;
    }

    @JsonAnySetter
    @Override
    protected void handleUnknownJsonKeyValuePair(String key, Object value) {
        // A member put twice overwrites the earlier value in place. A JSON null is stored as a
        // null entry, not skipped.
        mValues.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
