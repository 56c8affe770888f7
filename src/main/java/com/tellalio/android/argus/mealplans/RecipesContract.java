/*
 * Declares the recipe browser contract: the View shows progress, filter tags and recipes grouped
 * by meal type, and the Presenter handles lifecycle, tag toggles, search text and favourite
 * changes.
 */
package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RecipesContract {
    interface View {
        /**
         * A view that does nothing, which a presenter can switch to after destroy so that late
         * results are dropped instead of reaching a released view.
         */
        View NULL = new View() {
            @Override
            public void showProgressVisible(boolean visible) {

            }

            @Override
            public void showTags(List<MealTag> tags) {

            }

            @Override
            public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipesByProtein) {

            }
        };
        void showProgressVisible(boolean visible);
        void showTags(List<MealTag> tags);
        void showRecipes(Map<MealType, Set<MealPlanRecipe>> mealPlanRecipes);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onTagToggled(MealTag tag, boolean selected);

        void onQueryTextChanged(String queryText);

        void addRecipeToFavourites(MealPlanRecipe recipe);

        void removeRecipeFromFavourites(MealPlanRecipe recipe);
    }
}
