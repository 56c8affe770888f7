package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meal plan test JSON: the questions, and for every plan the answer sets that lead to it
 * (each "q1:a2,q3:a1": question 1 answered 2 and question 3 answered 1).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MealPlanTest {

    @JsonProperty("questions")
    public List<Question> questions = new ArrayList<>();

    @JsonProperty("scoring")
    public Map<String, List<String>> scoring = new HashMap<>();
}
