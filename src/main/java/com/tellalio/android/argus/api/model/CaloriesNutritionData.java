/*
 * Jackson-mapped description of one nutrient row: a key string, a display name, a unit and a
 * "tabbed" flag. Parceling is delegated to JsonParcels in both directions, so CREATOR and
 * writeToParcel must stay paired.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One nutrient the nutrition screens show: its key in the nutrition maps, its name, unit and whether it is shown indented under another one.
 */
public class CaloriesNutritionData extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<CaloriesNutritionData> CREATOR = new Parcelable.Creator<CaloriesNutritionData>() {
        @Override
        public CaloriesNutritionData createFromParcel(Parcel source) {
            return JsonParcels.read(source, CaloriesNutritionData.class);
        }

        @Override
        public CaloriesNutritionData[] newArray(int size) {
            return new CaloriesNutritionData[size];
        }
    };

    /**
     * A plain string. Nothing here checks it against any map or list, so a key with no matching
     * entry goes unnoticed.
     */
    @JsonProperty("key")
    private String key;
    @JsonProperty("name")
    private String name;
    @JsonProperty("unit")
    private String unit;
    /**
     * Boolean, not boolean: null when the JSON lacks "tabbed".
     */
    @JsonProperty("tabbed")
    private Boolean tabbed;

    public CaloriesNutritionData() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * May return null, so unboxing it directly throws NullPointerException;
     * Boolean.TRUE.equals(getTabbed()) treats a missing flag as false.
     */
    public Boolean getTabbed() {
        return tabbed;
    }

    public void setTabbed(Boolean tabbed) {
        this.tabbed = tabbed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
