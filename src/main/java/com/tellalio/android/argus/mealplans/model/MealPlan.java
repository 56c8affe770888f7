/*
 * A meal plan record that Jackson fills from JSON and that Android can pass between components as
 * a Parcelable. The JSON-mapped fields hold the plan's text, images, macro split, recommendations
 * and the raw recipe ids for each meal. dayPlan and recommended are not read from JSON; code
 * outside the record fills them after loading. The Parcel constructor must read values in exactly
 * the order writeToParcel writes them, so a field added to one side must be added to the other at
 * the same position.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPlan implements MealPlanData, Parcelable {

    @JsonProperty("id")
    public String id;

    @JsonProperty("recommendations")
    public List<Recommendation> recommendations = new ArrayList<>();

    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    @JsonProperty("name")
    public String name;

    @JsonProperty("picture_url")
    public String pictureUrl;

    @JsonProperty("detail_picture_url")
    public String detailPictureUrl;

    @JsonProperty("macronutrient_percentage")
    public MacroPercentage macroPercentage;

    /**
     * Maps a meal-type name to a list of recipe ids; the service upper-cases each key into a
     * MealType and looks each id up in its id-to-recipe map.
     */
    @JsonProperty("recipes_by_meal")
    public Map<String, List<String>> rawReceipesData = new HashMap<>();

    /**
     * Starts empty and is filled through setDayPlan, so a plan fresh from JSON has no days until
     * something sets them.
     */
    @JsonIgnore
    private List<DayPlan> dayPlan = new ArrayList<>();

    /**
     * Set after loading by comparing this plan's id with the user's suggested plan, so a value
     * read from JSON is never used.
     */
    @JsonIgnore
    public boolean recommended;

    public MealPlan() {
    }

    /**
     * Reads values in the same order writeToParcel writes them; a mismatch shifts every later read
     * onto the wrong value.
     */
    protected MealPlan(Parcel in) {
        id = in.readString();
        recommendations = new ArrayList<>();
        in.readList(recommendations, Recommendation.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        name = in.readString();
        pictureUrl = in.readString();
        detailPictureUrl = in.readString();
        macroPercentage = in.readParcelable(MacroPercentage.class.getClassLoader());
        // The map was written as a count followed by that many key and list pairs, so the count
        // must be read first to know how many pairs follow.
        int size = in.readInt();
        rawReceipesData = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            List<String> value = in.createStringArrayList();
            rawReceipesData.put(key, value);
        }
        dayPlan = new ArrayList<>();
        in.readList(dayPlan, DayPlan.class.getClassLoader());
        // The boolean travels as a byte, 1 for true and 0 for false.
        recommended = in.readByte() != 0;
    }

    @JsonIgnore
    @Override
    public String getId() {
        return id;
    }

    @JsonIgnore
    @Override
    public String getDetailPictureUrl() {
        return detailPictureUrl;
    }

    @JsonIgnore
    @Override
    public String getImageUrl() {
        return pictureUrl;
    }

    @JsonIgnore
    @Override
    public String getName() {
        return name;
    }

    @JsonIgnore
    @Override
    public String getTitle() {
        return title;
    }

    @JsonIgnore
    @Override
    public String getDescription() {
        return description;
    }

    @JsonIgnore
    @Override
    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    @JsonIgnore
    @Override
    public MacroPercentage getMacroPercentage() {
        return macroPercentage;
    }

    @Override
    public List<DayPlan> getDayPlan() {
        return dayPlan;
    }

    public void setDayPlan(List<DayPlan> dayPlan) {
        this.dayPlan = dayPlan;
    }

    @Override
    public boolean isRecommended() {
        return recommended;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeList(recommendations);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeString(detailPictureUrl);
        dest.writeParcelable(macroPercentage, flags);
        // The size goes first so the reader knows how many pairs to read; HashMap iteration order
        // does not matter because the reader rebuilds the map by key.
        dest.writeInt(rawReceipesData.size());
        for (Map.Entry<String, List<String>> entry : rawReceipesData.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
        dest.writeList(dayPlan);
        dest.writeByte((byte) (recommended ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this Parcelable creator to rebuild instances from a Parcel and to allocate
     * typed arrays.
     */
    public static final Creator<MealPlan> CREATOR = new Creator<MealPlan>() {
        @Override
        public MealPlan createFromParcel(Parcel in) {
            return new MealPlan(in);
        }

        @Override
        public MealPlan[] newArray(int size) {
            return new MealPlan[size];
        }
    };
}
