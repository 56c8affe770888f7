/*
 * Turns a JSON tag into a MealTag whose identity is its lowercased filter value plus the inverted
 * flag. Tags that differ only in display name or letter case are therefore equal.
 */
package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.mealplans.MealTag;

import java.util.Locale;

/**
 * A tag of the recipe metadata JSON. Tags with a non-zero "private" number are for internal use
 * and are not offered as filters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealTagJson implements MealTag {

    @JsonProperty("name")
    public String name;

    @JsonProperty("value")
    public String value;

    @JsonProperty("inverted")
    public boolean inverted;

    @JsonProperty("private")
    public int privateNumber;

    @Override
    public String displayName() {
        return name;
    }

    @Override
    public String filterValue() {
        // Falls back to the name when no value is given, and to an empty string when both are
        // null. For example, name "Vegan" with no value gives "vegan".
        String filter = value != null ? value : name;
        return filter == null ? "" : filter.toLowerCase(Locale.US);
    }

    @Override
    public boolean isInverted() {
        return inverted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MealTagJson)) return false;
        MealTagJson that = (MealTagJson) o;
        return inverted == that.inverted && filterValue().equals(that.filterValue());
    }

    @Override
    public int hashCode() {
        // Built from the same two parts that equals compares, so equal tags hash alike.
        return filterValue().hashCode() * 31 + (inverted ? 1 : 0);
    }
}
