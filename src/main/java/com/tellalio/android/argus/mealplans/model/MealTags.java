package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipe metadata JSON: the list of recipe tags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealTags {
    @JsonProperty("tags")
    public List<MealTagJson> tags = new ArrayList<>();
}
