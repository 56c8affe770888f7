/*
 * Jackson-mapped container that pairs a list of FoodSearchData entries ("data") with a "totalCal"
 * figure. It is parcelable so it can travel between Android components.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * The foods of one meal with their total calories.
 */
public class CaloriesCheckInDataModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    /**
     * Android finds this public static CREATOR by name to rebuild the object. It must read what
     * writeToParcel writes, which is why both sides go through JsonParcels.
     */
    public static final Parcelable.Creator<CaloriesCheckInDataModel> CREATOR = new Parcelable.Creator<CaloriesCheckInDataModel>() {
        @Override
        public CaloriesCheckInDataModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, CaloriesCheckInDataModel.class);
        }

        @Override
        public CaloriesCheckInDataModel[] newArray(int size) {
            return new CaloriesCheckInDataModel[size];
        }
    };

    @JsonProperty("data")
    private List<FoodSearchData> data;
    /**
     * Integer, not int: it stays null when the JSON has no totalCal, so callers must check before
     * unboxing. Nothing here recomputes it from data.
     */
    @JsonProperty("totalCal")
    private Integer totalCal;

    public CaloriesCheckInDataModel() {
    }

    public List<FoodSearchData> getData() {
        return data;
    }

    public void setData(List<FoodSearchData> data) {
        this.data = data;
    }

    public Integer getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(Integer totalCal) {
        this.totalCal = totalCal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
