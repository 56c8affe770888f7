package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recipes picked for each day of a plan (meal name to recipe id), kept so a plan shows the
 * same days every time it is opened.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealPlanSpec {

    @JsonProperty("version")
    public int version;

    @JsonProperty("plan")
    public String planName;

    @JsonProperty("days")
    public List<Map<String, String>> days = new ArrayList<>();

    public MealPlanSpec() {
    }

    public MealPlanSpec(int version, String planName) {
        this.version = version;
        this.planName = planName;
    }

    public static Map<String, String> day() {
        return new HashMap<>();
    }
}
