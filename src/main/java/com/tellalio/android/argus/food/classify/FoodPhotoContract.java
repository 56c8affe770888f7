/*
 * Defines the two sides of the food-photo screen. The View displays recognition groups, suggested
 * and selected foods, calorie and item totals, location choices, dialogs and a first-use hint. The
 * Presenter receives lifecycle calls and user actions. NULL is a View whose methods all have empty
 * bodies.
 */
package com.tellalio.android.argus.food.classify;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.TaggablePlace;

import java.io.File;
import java.util.List;

public interface FoodPhotoContract {
    /**
     * Display operations only: each takes ready values and returns nothing.
     */
    interface View {
        void showGroups(FoodRecognitionResult groups);
        void selectGroup(FoodRecognitionResult.RecognitionResultGroup group);
        /**
         * The list and both flags arrive in one call, so the list and its two options are updated
         * together.
         */
        void showRecognizedFood(List<FoodSearchData> analysisResult, boolean showMore, boolean showPackageGoods, String recGroupId);

        void showManualSearchButton(boolean show);
        void setTotalCaloriesCount(int totalCount);

        void hideLocationView();
        void showLocations(List<TaggablePlace> places);
        void markLocationSelected(TaggablePlace place);
        void deselectAllLocations();

        void updateSelectedFoodItems(List<FoodSearchData> selectedItems);
        void setTotalSelectedItems(int size);
        void setDoneButtonVisible(boolean visible);
        void dismissView(boolean goToCalories);
        void showFoodNameDialog();

        void showCurrentMealLabel(String mealLabel);
        void hideMainProgress();
        void showOfflineDialog();

        void setFtueVisible(boolean visible);
    }

    /**
     * Every method has an empty body, so a holder can keep NULL in place of a real view and call
     * any method without a null check. Nothing it receives is stored or shown.
     */
    View NULL = new View() {
        @Override
        public void showGroups(FoodRecognitionResult groups) {

        }

        @Override
        public void selectGroup(FoodRecognitionResult.RecognitionResultGroup group) {

        }

        @Override
        public void showRecognizedFood(List<FoodSearchData> analysisResult, boolean showMore, boolean showPackageGoods, String recGroupId) {

        }

        @Override
        public void showManualSearchButton(boolean show) {

        }

        @Override
        public void setTotalCaloriesCount(int totalCount) {

        }

        @Override
        public void hideLocationView() {

        }

        @Override
        public void showLocations(List<TaggablePlace> places) {

        }

        @Override
        public void markLocationSelected(TaggablePlace place) {

        }

        @Override
        public void deselectAllLocations() {

        }

        @Override
        public void updateSelectedFoodItems(List<FoodSearchData> selectedItems) {

        }

        @Override
        public void setTotalSelectedItems(int size) {

        }

        @Override
        public void setDoneButtonVisible(boolean visible) {

        }

        @Override
        public void dismissView(boolean goToCalories) {

        }

        @Override
        public void showFoodNameDialog() {

        }

        @Override
        public void showCurrentMealLabel(String mealLabel) {

        }

        @Override
        public void hideMainProgress() {

        }

        @Override
        public void showOfflineDialog() {

        }

        @Override
        public void setFtueVisible(boolean visible) {

        }
    };

    /**
     * Events flow from the view into the presenter. onCreate takes the photo file, any foods
     * already selected, a location, the meal and the check-in, and onDestroy ends that lifetime.
     */
    interface Presenter {
        /**
         * @param checkin the calories check-in the foods go to; null means today's
         */
        void onCreate(File file, List<FoodSearchData> selected, Place location, String meal, CheckIn checkin);
        void onDestroy();

        void onGroupSelected(FoodRecognitionResult.RecognitionResultGroup group);

        void onLocationSelected(TaggablePlace place);

        //item selected
        void onFoodItemSelected(int position);
        void onFoodItemRemoved(int position);
        void onGroupExpanded(FoodRecognitionResult.RecognitionResultGroup group);

        //item actions
        void onActionDone();
        void onActionDone(String food);

        //Adding from out of classifier
        void onAddedFromOutsideClassifier(FoodSearchData... foodItems);

        //Meal
        void onMealChanged(String meal);

        //retries
        void onRetryUpload();

        void onExitScreen();
        void onFtueClosed();
    }
}
