/*
 * Jackson-mapped pair of the "nutritions" list of CaloriesNutritionData and an "info" map of
 * CaloriesInfoData by string key, parcelable through JsonParcels. The two collections are
 * independent fields, and nothing here checks that every listed nutrient has an info entry.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Map;

/**
 * The nutrients the app knows (in display order) and their reference data by key.
 */
public class CaloriesNutritionModel extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<CaloriesNutritionModel> CREATOR = new Parcelable.Creator<CaloriesNutritionModel>() {
        @Override
        public CaloriesNutritionModel createFromParcel(Parcel source) {
            return JsonParcels.read(source, CaloriesNutritionModel.class);
        }

        @Override
        public CaloriesNutritionModel[] newArray(int size) {
            return new CaloriesNutritionModel[size];
        }
    };

    /**
     * Jackson fills the list in the JSON array's order. It is null when the member is missing.
     */
    @JsonProperty("nutritions")
    private List<CaloriesNutritionData> nutritions;
    /**
     * Keyed by plain strings from the JSON object. It is null when the member is missing.
     */
    @JsonProperty("info")
    private Map<String,CaloriesInfoData> info;

    public CaloriesNutritionModel() {
    }

    public List<CaloriesNutritionData> getNutritions() {
        return nutritions;
    }

    public void setNutritions(List<CaloriesNutritionData> nutritions) {
        this.nutritions = nutritions;
    }

    /**
     * A lookup by a key the server did not send returns null, so callers must handle missing
     * entries.
     */
    public Map<String,CaloriesInfoData> getInfo() {
        return info;
    }

    public void setInfo(Map<String,CaloriesInfoData> info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
