/*
 * Reads and writes per-activity goals held in the shared GoalCache singleton and, for most
 * tracking goals, saves the user profile back through UserProfileRepository. Goal keys are either
 * a bare type or type and subtype joined by a delimiter, and the same key is used to look up,
 * create and register a goal. getValue falls back to getDefaultGoalValue when the cache holds no
 * goal for the key. Most register methods fetch the profile, add the goal to the cache, then save
 * the profile, all inside a Completable; carbs and meals update only the cache, immediately.
 */
package com.tellalio.android.argus.goals

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goal.AZGoalTargetType
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.utils.TextUtils
import io.reactivex.Completable
import io.reactivex.Single

interface GoalsService {

    fun getValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double

    fun isGoalSet(activityDefinition: ActivityDefinition): Boolean

    fun buildGoalKey(activityDefinition: ActivityDefinition): String

    fun buildGoalKey(type: String, subtype: String?): String

    fun getGoalForType(type: String, subType: String?): AZGoal?

    fun getGoalForSimpleType(simpleType: String): AZGoal?

    fun getMedicineGoalsKeyValues(profile: UserProfile) : List<AZGoal>

    fun getDefaultGoalValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double

    fun createMedicineGoal(goal: Double): AZGoal

    fun addGoal(type: String?, goal: Double?)

    fun createGoal(type: String?, goal: Double?): AZGoal

    // User Profile / Goals update
    fun registerTrackingGlucoseGoal(goalKey: String, goal: Double): Completable

    fun registerTrackingBloodPressureGoal(goalKey: String, goal: Double): Completable

    fun registerHeartRateGoal(goalKey: String, goal: Double): Completable

    fun removeTrackingGoal(goalKey: String): Completable

    fun registerTrackingCarbsGoal(goalKey: String, goal: Double, userProfile: UserProfile)

    fun registerTrackingMealsGoal(goalKey: String, goal: Double, userProfile: UserProfile)

    fun registerTrackingConsumedCaloriesGoal(goalKey: String, goal: Double): Completable

    fun registerTrackingStepsGoal(goalKey: String, goal: Double): Completable

    fun registerTrackingMedicineGoal(key: String, goal: Double): Completable

    fun getGoalKeyFirstPart(key: String) : String

    fun hasUserCompletedGoalsSetup(): Single<Boolean>

    /**
     * Goal state lives in the GoalCache singleton shared with other callers; this class holds its
     * own repository instance for profile reads and writes.
     */
    class Default : GoalsService {

        val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
        private val goalCache = GoalCache.instance

        // The default is computed before the lookup so it can serve both the no-goal case and a
        // cached goal whose value is null; for a weight activity with no cached goal and a null
        // profile the result is 68.05.
        override fun getValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double {
            val defaultGoalValue = getDefaultGoalValue(activityDefinition, userProfile)
            if (!isGoalSet(activityDefinition)) {
                return defaultGoalValue
            }

            val key = buildGoalKey(activityDefinition)
            val goal: AZGoal? = goalCache.getGoal(key)
            return goal?.value ?: defaultGoalValue
        }

        override fun getGoalForType(type: String, subType: String?): AZGoal? {
            return goalCache.getGoal(type, subType)
        }

        override fun getGoalForSimpleType(simpleType: String): AZGoal? {
            return goalCache.getGoal(simpleType)
        }

        // Matching is a prefix test on simpleType, so any key starting with "medicine", with or
        // without a subtype, is returned; every cached goal must have a non-null simpleType, since
        // containsFirstKeyPart asserts it.
        override fun getMedicineGoalsKeyValues(profile: UserProfile): List<AZGoal> {
            val goals = goalCache.getGoals()
            return goals.filter { item -> containsFirstKeyPart("medicine", item.simpleType) }
        }

        // Only a weight activity, matched case-insensitively, has a nonzero default, taken from
        // the profile weight when present; every other type defaults to 0.0.
        override fun getDefaultGoalValue(activityDefinition: ActivityDefinition, userProfile: UserProfile?): Double {
            return when {
                "weight".equals(activityDefinition.type, ignoreCase = true) -> userProfile?.weight ?: 68.05
                else -> 0.0
            }
        }

        override fun createMedicineGoal(goal: Double): AZGoal {
            return createGoal("medicine", goal)
        }

        override fun addGoal(type: String?, goal: Double?) {
            goalCache.addGoal(createGoal(type, goal))
        }

        // A weight goal gets UNDEFINED as its target type and every other type gets DAILY; a null
        // type becomes an empty key and a null goal becomes 0.0.
        override fun createGoal(type: String?, goal: Double?): AZGoal {
            val targetType = if ("weight".equals(type, ignoreCase = true)) AZGoalTargetType.UNDEFINED else AZGoalTargetType.DAILY
            val result = goalCache.createGoalFromSimpleType(type?: "")
            result.value = goal?.toDouble() ?: 0.0
            result.targetType = targetType
            return result
        }


        // The same key built by buildGoalKey is used by getValue, so both agree on which cache
        // entry counts as set.
        override fun isGoalSet(activityDefinition: ActivityDefinition): Boolean {
            return goalCache.getGoal(buildGoalKey(activityDefinition)) != null
        }

        override fun buildGoalKey(activityDefinition: ActivityDefinition): String {
            return buildGoalKey(activityDefinition.type, activityDefinition.subtype)
        }

        override fun buildGoalKey(type: String, subtype: String?): String {
            return buildKey(type, subtype)
        }

        override fun registerTrackingGlucoseGoal(goalKey: String, goal: Double): Completable {
            return registerTrackingGoal(goalKey, goal)
        }

        override fun registerTrackingBloodPressureGoal(goalKey: String, goal: Double): Completable {
            return registerTrackingGoal(goalKey, goal)
        }

        override fun registerHeartRateGoal(goalKey: String, goal: Double): Completable {
            return registerTrackingGoal(goalKey, goal)
        }

        // Removes the goal only from the fetched profile and saves it; the cache is left as it
        // was, and nothing runs until the returned Completable is subscribed.
        override fun removeTrackingGoal(goalKey: String): Completable {
            return getUserProfile()
                    .doOnSuccess { profile -> profile.removeGoal(goalKey); updateUserProfile(profile) }
                    .toCompletable()
        }

        // Updates the cache synchronously and saves no profile, unlike the Completable-returning
        // register methods.
        override fun registerTrackingCarbsGoal(goalKey: String, goal: Double, userProfile: UserProfile) {
            createAndAddGoalToCache(goalKey, goal)
        }

        override fun registerTrackingMealsGoal(goalKey: String, goal: Double, userProfile: UserProfile) {
            createAndAddGoalToCache(goalKey, goal)
        }

        override fun registerTrackingConsumedCaloriesGoal(goalKey: String, goal: Double): Completable {
            return registerTrackingGoal(goalKey, goal)
        }

        override fun registerTrackingStepsGoal(goalKey: String, goal: Double): Completable {
            return registerTrackingGoal(goalKey, goal)
        }

        override fun registerTrackingMedicineGoal(key: String, goal: Double): Completable {
            return registerTrackingGoal(key, goal)
        }

        // substringBefore returns the whole key when it has no delimiter, so "steps-daily" and
        // "steps" both give "steps".
        override fun getGoalKeyFirstPart(key: String): String {
            return key.substringBefore(GOAL_KEY_DELIMITER)
        }

        override fun hasUserCompletedGoalsSetup(): Single<Boolean> {
            return userProfileRepository.user
                .map { it.hasCompletedGoalsSetup() }
        }

        // The cache update precedes the profile save inside doOnSuccess; if fetching the profile
        // fails, neither step runs and the Completable completes with that error.
        private fun registerTrackingGoal(goalKey: String, value: Double): Completable {
            return getUserProfile()
                    .doOnSuccess { profile -> createAndAddGoalToCache(goalKey, value); updateUserProfile(profile) }
                    .toCompletable()
        }

        // Creates a fresh goal from the key and overwrites its value before adding it to the
        // cache.
        private fun createAndAddGoalToCache(goalKey: String, value: Double) {
            val goalData = goalCache.createGoalFromSimpleType(goalKey)
            goalData.value = value
            goalCache.addGoal(goalData)
        }

        private fun getUserProfile(): Single<UserProfile> = userProfileRepository.user

        // Saves through the repository, then sets the same object as the logged profile so
        // UserProfileManager sees the saved state.
        private fun updateUserProfile(userProfile: UserProfile) {
            userProfileRepository.updateUser(userProfile, true)
            UserProfileManager.setLoggedUserProfile(userProfile)
        }

        // For ("glucose", null) or ("glucose", "") the key is "glucose"; for ("glucose",
        // "fasting") it is "glucose-fasting".
        private fun buildKey(firstPart: String, secondPart: String?): String {
            var result = firstPart
            if (!TextUtils.isEmpty(secondPart)) {
                result += GOAL_KEY_DELIMITER.toString() + secondPart
            }
            return result
        }

        companion object {
            private const val GOAL_KEY_DELIMITER = '-'
        }

        private fun containsFirstKeyPart(firstPart: String, key: String?): Boolean {
            return key!!.startsWith(firstPart)
        }
    }
}
