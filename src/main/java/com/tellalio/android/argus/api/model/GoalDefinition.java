/*
 * Carries the four texts of an activity goal, which Jackson reads from the keys named on the
 * fields and the getters expose. For parcelling, writeToParcel stores the object as one JSON
 * string through JsonParcels, and CREATOR parses that string back into a new instance, so a field
 * reaches the parcel only if Jackson maps it.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The texts of the goal of an activity: title, descriptions and the call to action.
 */
public class GoalDefinition extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    /**
     * A null string in the parcel yields null rather than an instance, and JSON that cannot be
     * parsed raises IllegalStateException.
     */
    public static final Parcelable.Creator<GoalDefinition> CREATOR = new Parcelable.Creator<GoalDefinition>() {
        @Override
        public GoalDefinition createFromParcel(Parcel source) {
            return JsonParcels.read(source, GoalDefinition.class);
        }

        @Override
        public GoalDefinition[] newArray(int size) {
            return new GoalDefinition[size];
        }
    };

    @JsonProperty("title")
    private String title;
    @JsonProperty("shortDescription")
    private String shortDescription;
    @JsonProperty("longDescription")
    private String longDescription;
    @JsonProperty("callToAction")
    private String callToAction;

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
