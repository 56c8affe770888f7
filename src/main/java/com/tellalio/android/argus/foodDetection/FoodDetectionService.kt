/*
 * Contract for food detection providers. A provider launches detection from an activity or
 * fragment with a meal label that defaults from the time of day, then parses the returned Intent
 * into a result.
 */
package com.tellalio.android.argus.foodDetection

import android.content.Intent
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment

interface FoodDetectionService<Result> where Result : FoodDetectionResult{
    fun launchDetectionForResult(activity: DisposableActivity, meal: String = MealTimeHelper.getMealLabelByTimeOfDay())
    fun launchDetectionForResult(fragment: DisposableFragment, meal: String = MealTimeHelper.getMealLabelByTimeOfDay())
    /**
     * Declared to return FoodLensDetectionResult, whatever the Result type parameter is.
     */
    fun parseDetectionResult(requestCode: Int, resultCode: Int, data: Intent?) : FoodLensDetectionResult?
}
