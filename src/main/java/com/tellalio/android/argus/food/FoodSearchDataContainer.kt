package com.tellalio.android.argus.food

import com.tellalio.android.argus.api.model.FoodSearchData

/**
 * A screen that collects foods, e.g. from food detection, before logging them.
 */
interface FoodSearchDataContainer {
    fun onAddFoodItem(it: FoodSearchData?)
}
