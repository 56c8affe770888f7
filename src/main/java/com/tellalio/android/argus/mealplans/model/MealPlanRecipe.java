/*
 * Holds one recipe as Jackson reads it from JSON, with field defaults for values the JSON leaves
 * out. It also carries the recipe through a Parcel along with the locally set favourite flag.
 * Equality and hash code both use only the id, so copies of one recipe collapse into one entry in
 * sets and maps whatever their other fields hold.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipe of the meal plan recipe JSON. Two recipes are the same when their ids are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealPlanRecipe implements Parcelable {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    /** Comma-separated tags, e.g. "vegan,gluten free". */
    @JsonProperty("tags")
    public String tags = "";

    @JsonProperty("picture_url")
    public String pictureUrl;

    /**
     * Stays 1 when the JSON has no servings field, because Jackson only sets fields that are
     * present.
     */
    @JsonProperty("servings")
    public int servings = 1;

    @JsonProperty("calories")
    public double calories;

    @JsonProperty("carbs")
    public double carbs;

    @JsonProperty("protein")
    public double protein;

    @JsonProperty("fat")
    public double fat;

    @JsonProperty("ingredients")
    public List<String> ingredients = new ArrayList<>();

    @JsonProperty("instructions")
    public List<String> instructions = new ArrayList<>();

    /** Set from the user's favourites after loading. */
    @JsonIgnore
    public boolean isFavourite;

    public MealPlanRecipe() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must be added at
     * the same place in both methods.
     */
    protected MealPlanRecipe(Parcel in) {
        id = in.readString();
        name = in.readString();
        tags = in.readString();
        pictureUrl = in.readString();
        servings = in.readInt();
        calories = in.readDouble();
        carbs = in.readDouble();
        protein = in.readDouble();
        fat = in.readDouble();
        ingredients = in.createStringArrayList();
        instructions = in.createStringArrayList();
        // The flag travels as a byte, 1 for true and 0 for false, and any non-zero byte reads back
        // as true.
        isFavourite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(tags);
        dest.writeString(pictureUrl);
        dest.writeInt(servings);
        dest.writeDouble(calories);
        dest.writeDouble(carbs);
        dest.writeDouble(protein);
        dest.writeDouble(fat);
        dest.writeStringList(ingredients);
        dest.writeStringList(instructions);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MealPlanRecipe)) return false;
        MealPlanRecipe that = (MealPlanRecipe) o;
        // Two recipes that both lack an id count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public static final Creator<MealPlanRecipe> CREATOR = new Creator<MealPlanRecipe>() {
        @Override
        public MealPlanRecipe createFromParcel(Parcel in) {
            return new MealPlanRecipe(in);
        }

        @Override
        public MealPlanRecipe[] newArray(int size) {
            return new MealPlanRecipe[size];
        }
    };
}
