/*
 * Defines both sides of the meal preview screen. View holds the methods the presenter drives to
 * fill in meal type, food list, calories and photo and to end the progress state; Presenter
 * receives the view's user actions and its destroy callback.
 */
package com.tellalio.android.argus.food.preview;

import android.net.Uri;

import com.tellalio.android.argus.api.model.FoodSearchData;

import java.util.List;

public interface MealPreviewContract {
    interface View {
        void setMealType(String mealType);

        void showFoodItems(List<FoodSearchData> foodData);

        void showTotalCaloriesCount(int totalCalories);

        void hideProgress();

        void showFoodPhoto(Uri uri);

        /**
         * A View whose methods all do nothing. It can stand in where no real view is attached, so
         * calls on it have no effect.
         */
        View NULL = new View() {
            @Override
            public void setMealType(String mealType) {

            }

            @Override
            public void showFoodItems(List<FoodSearchData> foodData) {

            }

            @Override
            public void showTotalCaloriesCount(int totalCalories) {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void showFoodPhoto(Uri uri) {

            }
        };
    }

    interface Presenter {
        void onPreviewRequested(String id, long timestamp);

        void onDeleteMeal();

        void onEditDetailsRequested();

        void onFoodEdited(FoodSearchData item);

        void onDestroy();
    }
}
