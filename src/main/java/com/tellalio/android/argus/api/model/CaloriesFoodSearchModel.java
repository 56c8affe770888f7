/*
 * Jackson-mapped wrapper of one "data" list of FoodSearchData, with parceling done by JsonParcels
 * in both directions.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * The reply of a food search or a recipe list: the foods found.
 */
public class CaloriesFoodSearchModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<CaloriesFoodSearchModel> CREATOR = new Parcelable.Creator<CaloriesFoodSearchModel>() {
        @Override
        public CaloriesFoodSearchModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, CaloriesFoodSearchModel.class);
        }

        @Override
        public CaloriesFoodSearchModel[] newArray(int size) {
            return new CaloriesFoodSearchModel[size];
        }
    };

    /**
     * Null, not empty, when the reply has no data member, so callers must check it before
     * iterating.
     */
    @JsonProperty("data")
    private List<FoodSearchData> data;

    /**
     * Jackson needs this no-argument constructor to create the object before filling its fields.
     */
    public CaloriesFoodSearchModel() {
    }

    public List<FoodSearchData> getData() {
        return data;
    }

    public void setData(List<FoodSearchData> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
