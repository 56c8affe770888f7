package com.tellalio.android.argus.mealplans.model;

import java.util.List;

/**
 * A meal plan as the screens show it.
 */
public interface MealPlanData {
    String getId();

    String getDetailPictureUrl();

    String getImageUrl();

    String getName();

    String getTitle();

    String getDescription();

    List<Recommendation> getRecommendations();

    MacroPercentage getMacroPercentage();

    /** The plan's days, each with its breakfast, lunch and dinner recipe. */
    List<DayPlan> getDayPlan();

    /** True for the plan the meal plan test suggested to the user. */
    boolean isRecommended();
}
