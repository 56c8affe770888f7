package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UserProfile

/**
 * Turns the logger's models into check-ins.
 */
interface CheckinGenerator {

    /** Sends the food (quick add or searched food) of the given models as one food check-in. */
    fun updateFoodCheckin(food: List<CaloriesModel>, profile: UserProfile, groupId: String?, timestamp: Long?)

    /** The check-ins that stand for one model; all of them carry the model's social data and the group. */
    fun create(model: CategoryModel, profile: UserProfile, groupId: String?): List<CheckIn>
}
