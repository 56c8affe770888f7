/*
 * Defines the two halves of the meal preview: a View the presenter calls to show the meal type,
 * food list, calorie total and photo and to end loading, and a Presenter the activity calls for
 * loading, edits, deletion and teardown.
 */
package com.tellalio.android.argus.calories.preview;

import android.net.Uri;

import com.tellalio.android.argus.api.model.FoodSearchData;

import java.util.List;

public interface MealPreviewContract {
    interface View {
        /**
         * No-op View the presenter switches to on destroy, so callbacks that finish after the
         * screen is gone do nothing instead of touching released views.
         */
        View NULL = new View() {
            @Override
            public void setMealType(String foodItem) {

            }

            @Override
            public void showFoodItems(List<FoodSearchData> foodItems) {

            }

            @Override
            public void showTotalCaloriesCount(int count) {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void showFoodPhoto(Uri photoUri) {

            }
        };

        void setMealType(String foodItem);

        void showFoodItems(List<FoodSearchData> foodItems);

        void showTotalCaloriesCount(int count);

        void hideProgress();

        void showFoodPhoto(Uri photoUri);
    }

    interface Presenter {

        void onFoodEdited(FoodSearchData element);

        void onDeleteMeal();

        void onEditDetailsRequested();

        void onPreviewRequested(String checkinId, long timestamp);

        void onDestroy();
    }
}
