/*
 * Handles a finished FoodLens detection by parsing the returned intent and adding each detected
 * food log to the given FoodSearchDataContainer, with no further check-in update. A null result,
 * from a non-matching request or an intent without check-in data, adds nothing.
 */
package com.tellalio.android.argus.foodDetection

import android.content.Context
import android.content.Intent

import com.tellalio.android.argus.food.FoodSearchDataContainer
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableView

class NoCheckinUpdateFoodDetectionUseCase(val foodContainer: FoodSearchDataContainer) : CaloriesCheckinUpdateFoodDetectionUseCase() {
    companion object {
        private val LOG_TAG = NoCheckinUpdateFoodDetectionUseCase::class.java.canonicalName
    }
    override fun handleDetectionResult(disposableView: DisposableView, context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(LOG_TAG, "handleDetectionResult from $disposableView")
        val result = foodLensService.parseDetectionResult(requestCode, resultCode, data)

        Log.d(LOG_TAG, "parseDetectionResult result $result")

        result?.foodLogs?.forEach {food ->
            foodContainer.onAddFoodItem(food)
        }
    }
}
