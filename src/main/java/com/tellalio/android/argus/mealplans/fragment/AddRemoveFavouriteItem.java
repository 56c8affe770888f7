package com.tellalio.android.argus.mealplans.fragment;

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

/**
 * Told when the user stars or unstars a recipe card.
 */
public interface AddRemoveFavouriteItem {
    void onAddFav(MealPlanRecipe mealPlanRecipe);

    void onRemoveFav(MealPlanRecipe mealPlanRecipe);
}
