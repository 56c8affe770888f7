/*
 * Holds one nullable Double read from the JSON member "value", and crosses Parcels by handing
 * itself or its class to JsonParcels, as the creator and writeToParcel below do.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A preset of an activity: the value a new check-in of it starts with.
 */
public class TemplateDefinition extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<TemplateDefinition> CREATOR = new Parcelable.Creator<TemplateDefinition>() {
        @Override
        public TemplateDefinition createFromParcel(Parcel source) {
            return JsonParcels.read(source, TemplateDefinition.class);
        }

        @Override
        public TemplateDefinition[] newArray(int size) {
            return new TemplateDefinition[size];
        }
    };

    /**
     * A boxed Double, so a reply without "value" leaves it null rather than 0.
     */
    @JsonProperty("value")
    private Double value;

    public Double getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
