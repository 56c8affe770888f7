/*
 * Callbacks for search events: text changes and submission, clearing, visibility, removal of a
 * food item, meal-type switches and premium-status refresh requests.
 */
package com.tellalio.android.argus.calories.fragment;

import com.tellalio.android.argus.api.model.FoodSearchData;

public interface OnSearchListener {

    void onSearchTextChange(String textChanged);

    void onSearchTextDone(String query);

    void clearSearch(String text);

    void onViewVisibility(boolean isVisible);

    void onRemovedItem(FoodSearchData item);

    void onMealTypeChanged(String mealTypeSectionName);

    void onRefreshPremiumStatus();
}
