package com.tellalio.android.argus.mealplans;

/**
 * The meal groups recipes are shown in; FAVOURITES holds the user's starred recipes.
 */
public enum MealType {
    BREAKFAST, LUNCH, DINNER, SNACK, FAVOURITES
}
