/*
 * Turns app actions into CleverTap analytics calls: each public method builds a string-keyed map
 * of event or user-profile properties and passes it to the private pushEvent helpers or to
 * pushProfile, which forward to one CleverTapAPI instance held in the companion object.
 * Constructing any logger fetches that default instance and stores it in the shared companion
 * field, so a logger must be created before any method runs. Most methods first check the
 * isFbORIhr flag or a narrower literal flavor comparison, and send nothing when it fails. Three
 * methods read a stored profile value, increment it or append to it, and push it back; two
 * heart-rate methods also report to TellalioEventTracker.
 */
package com.tellalio.android.argus.events

import android.location.Location
import com.anjlab.android.iab.v3.SkuDetails
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.PremiumSubscriptionAssets
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.AppContextProvider
import com.clevertap.android.sdk.CleverTapAPI
import com.google.gson.GsonBuilder
import java.util.Date

/**
 * Holds no per-user state of its own; every instance writes through the same companion
 * CleverTapAPI reference.
 */
class CleverTapEventsLogger {

    /**
     * Declared before the init block because property initializers and init blocks run in source
     * order, so the context already exists when init passes it to CleverTapAPI.getDefaultInstance.
     */
    val context = AppContextProvider.getContext()
    /**
     * Used by logHeartRateMeasurementStartedEvent and logHeartRateMeasurementCompletedNewEvent,
     * which report to this tracker as well as to CleverTap.
     */
    val tellalioEventTracker = TellalioEventTracker()

    init {
        // Reassigns the shared companion field on every construction, so the latest logger's
        // instance is the one all loggers use. The non-null assertion makes construction throw if
        // the SDK returns no default instance.
        clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context)!!
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.INFO)
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.DEBUG)
        // Tells the CleverTap SDK to include device network information in what it reports.
        clevertapDefaultInstance.enableDeviceNetworkInfoReporting(true)
    }

    /**
     * Sends a workout-complete event and then bumps the lifetime workout counter on the profile.
     * Empty strings, empty lists and non-positive numbers are left out of the event rather than
     * sent as blanks. For example, workoutTime 0 with workoutDuration 75.0 sends the completion
     * key and no duration key.
     */
    fun logWorkoutCompleteEvent(
        eventName: String,
        workoutType: String,
        workoutTime: Long,
        exercisesName: ArrayList<String>,
        equipmentArray: ArrayList<String>,
        muscleArray: ArrayList<String>,
        primaryMuscleIDS: ArrayList<String>,
        workoutDuration: Double,
        heartRateAdded: Boolean) {
        // Both the event and the lifetime counter update are skipped when this flavor check fails.
        if (isFbORIhr) {
            val eventsParameters = HashMap<String, Any>()
            if (workoutType.isNotEmpty()) {
                eventsParameters[KEY_WORKOUT_TYPE] = workoutType
            }
            if (workoutTime > 0) {
                eventsParameters[KEY_DURATION] = workoutTime
            }
            if (exercisesName.isNotEmpty()) {
                // Lists are flattened with joinToString, so ["Squat", "Lunge"] is sent as "Squat,
                // Lunge".
                eventsParameters[KEY_EXERCISES] = exercisesName.joinToString()
            }
            if (equipmentArray.isNotEmpty()) {
                eventsParameters[KEY_EQUIPMENT_USED] = equipmentArray.joinToString()
            }
            if (muscleArray.isNotEmpty()) {
                eventsParameters[KEY_MUSCLE_CATEGORIES] = muscleArray.joinToString()
            }
            if (primaryMuscleIDS.isNotEmpty()) {
                // Unlike the other lists here, the primary muscle IDs are put into the map as the
                // list itself, not joined into one string.
                eventsParameters[KEY_PRIMARY_MUSCLE_IDS] = primaryMuscleIDS
            }
            if (workoutDuration > 0) {
                eventsParameters[KEY_WORKOUT_COMPLETION] = workoutDuration
            }
            // Sent every time, even when false, unlike the optional keys above.
            eventsParameters[KEY_HEART_RATE_ADDED] = heartRateAdded
            pushEvent(eventName, eventsParameters)
            // Runs after the event push, so the counter only moves when the event was sent through
            // this path.
            logWorkoutCompleteLifeTime()
        }
    }

    /**
     * Reports a pause; the elapsed time goes under the "Time(s)" key here, not under "Duration" as
     * in logWorkoutCompleteEvent.
     */
    fun logWorkoutPauseEvent(eventName: String, workoutTime: Long, workoutDuration: Double) {
        if (isFbORIhr) {
            val eventsParameters = HashMap<String, Any>()
            if (workoutTime > 0) {
                eventsParameters[KEY_TIME] = workoutTime
            }
            if (workoutDuration > 0) {
                eventsParameters[KEY_WORKOUT_COMPLETION] = workoutDuration
            }
            pushEvent(eventName, eventsParameters)
        }
    }

    fun logGluscoseBuddyEvent(eventName: String, tags: List<String>) {
        if (isFbORIhr) {
            // Tags are joined into one string, so an empty list sends an empty string under "Tags"
            // rather than dropping the key.
            pushEvent(eventName, hashMapOf(KEY_TAGS to tags.joinToString()))
        }
    }

    /**
     * Reports a logged exercise; method and type are optional, while duration and the heart-rate
     * flag are always sent.
     */
    fun logExerciseEvent(
        eventName: String,
        methodName: String,
        type: String,
        duration: Int,
        heartRate: Boolean
    ) {
        if (isFbORIhr) {
            val eventsParameters = HashMap<String, Any>()
            if (methodName.isNotEmpty()) {
                eventsParameters[KEY_METHOD] = methodName
            }
            if (type.isNotEmpty()) {
                eventsParameters[KEY_TYPE] = type
            }
            // Duration is sent as text with a unit suffix, so 30 becomes "30 Min" rather than a
            // number.
            eventsParameters[KEY_DURATION] = "$duration Min"
            eventsParameters[KEY_HEART_RATE_ADDED] = heartRate
            // Calls the SDK directly instead of the private pushEvent helper; the result is the
            // same single pushEvent call.
            clevertapDefaultInstance.pushEvent(eventName, eventsParameters)
        }
    }

    /**
     * Reports a workout start; the workout type decides which key carries the workout name and
     * whether a plan selection is attached.
     */
    fun logWorkoutStartEvent(
        eventName: String,
        workoutType: String,
        workoutName: String,
        workoutSelection: String,
        workoutPlanSelection: String
    ) {
        if (isFbORIhr) {
            val eventsParameters = HashMap<String, Any>()
            // A workoutType of "Premade" stores the name under "Premade Workout Name"; any other
            // type, such as "Library", stores it under "Workout Name".
            val key =
                if (workoutType == PREMADE_WORKOUT_TYPE) PREMADE_WORKOUT_NAME else KEY_WORKOUT_NAME
            // Sent even when empty, unlike the name and selection below.
            eventsParameters[KEY_WORKOUT_TYPE] = workoutType
            if (workoutName.isNotEmpty()) {
                eventsParameters[key] = workoutName
            }
            if (workoutSelection.isNotEmpty()) {
                eventsParameters[KEY_WORKOUT_SELECTION] = workoutSelection
            }
            // The plan selection is attached only for the "Workout Plan" type, and then even if it
            // is an empty string.
            if (workoutType == WORKOUT_PLAN_TYPE) {
                eventsParameters[KEY_WORKOUT_PLANS_SELECTION] = workoutPlanSelection
            }
            pushEvent(eventName, eventsParameters)
        }
    }

    fun logAddExerciseToFavEvent(eventName: String, exerciseName: String) {
        if (isFbORIhr) {
            // Single-exercise variant: only the exercise name is sent, under the same "Exercises"
            // key used for lists elsewhere.
            pushEvent(eventName, hashMapOf(KEY_EXERCISES to exerciseName))
        }
    }

    fun logAddExerciseToFavEvent(
        eventName: String, exerciseName: String,
        equipmentArray: ArrayList<String>,
        muscleArray: ArrayList<String>,
        primaryMuscleID: String
    ) {
        if (isFbORIhr) {
            // Every key is always present here; an empty list becomes an empty string instead of
            // being left out as in logWorkoutCompleteEvent.
            pushEvent(
                eventName,
                hashMapOf(
                    KEY_EXERCISES to exerciseName,
                    KEY_EQUIPMENT_USED to equipmentArray.joinToString(),
                    KEY_MUSCLE_CATEGORIES to muscleArray.joinToString(),
                    KEY_PRIMARY_MUSCLE_IDS to primaryMuscleID
                )
            )
        }
    }

    fun logCreateCustomWorkoutEvent(
        eventName: String,
        exercisesName: ArrayList<String>,
        equipmentArray: ArrayList<String>,
        muscleArray: ArrayList<String>,
        primaryMuscleIDS: ArrayList<String>
    ) {
        if (isFbORIhr) {
            // All four lists are joined into strings, including the primary muscle IDs, so an
            // empty list sends an empty value.
            pushEvent(
                eventName,
                hashMapOf(
                    KEY_EXERCISES to exercisesName.joinToString(),
                    KEY_EQUIPMENT_USED to equipmentArray.joinToString(),
                    KEY_MUSCLE_CATEGORIES to muscleArray.joinToString(),
                    KEY_PRIMARY_MUSCLE_IDS to primaryMuscleIDS.joinToString()
                )
            )
        }
    }

    /**
     * Pass-through for callers that build their own property map; only the flavor check is added.
     */
    fun logEvents(eventName: String, eventsParameters: Map<String, Any>) {
        if (isFbORIhr) {
            pushEvent(eventName, eventsParameters)
        }
    }

    fun logAZBVariantsEvent(eventName: String, variantName: String) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(KEY_VARIANT to variantName))
        }
    }

    /**
     * Not behind the flavor check, so sign-ups are reported in every build.
     */
    fun logSignUpEvent(eventName: String, signUpMethod: String) {
        pushEvent(eventName, hashMapOf(KEY_METHOD to signUpMethod))
    }

    fun logRaterSubmittedEvent(eventName: String, ratingCount: Int) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(KEY_STARS_GIVEN to ratingCount))
        }
    }

    fun logBodyWeightEvent(eventName: String, isTellalioScaleUsed: Boolean) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(KEY_TELLALIO_SCALE to isTellalioScaleUsed))
        }
    }

    fun logWorkoutPlanDurationSetupEvents(eventName: String, workoutPlanWeeks: Int) {
        if (isFbORIhr) {
            // One call makes two separate writes: the event with the week count, then a profile
            // flag marking that a workout plan was chosen.
            pushEvent(eventName, hashMapOf(KEY_PLAN_DURATION_WEEKS to workoutPlanWeeks))
            pushProfile(hashMapOf(KEY_WORKOUT_PLAN_SELECTED to true))
        }
    }

    /**
     * Every entry of the given map becomes a profile property as it stands; no keys are renamed or
     * filtered.
     */
    fun logAppsFlyersConversionData(conservationData: Map<String, Any>) {
        if (isFbORIhr) {
            pushProfile(conservationData)
        }
    }

    /**
     * Sends goal, frequency and optional duration as an event, then records the fitness goal on
     * the profile as well.
     */
    fun logWorkoutPlanGoalSetupEvents(eventName: String, userProfile: UserProfile) {
        if (isFbORIhr) {
            val eventsParameters = HashMap<String, Any>()
            // toString on the goal and frequency turns a null into the text "null" rather than
            // leaving the key out.
            eventsParameters[KEY_GOAL] = userProfile.fitnessGoal.toString()
            eventsParameters[KEY_WORKOUT_FREQUENCY] = userProfile.workoutFrequency.toString()
            userProfile.planDuration?.let {
                // The plan duration is divided by 60 before sending, so 1800 is reported as 30; a
                // null planDuration leaves the key out.
                eventsParameters[KEY_WORKOUT_DURATION] = userProfile.planDuration!! / 60
            }
            pushEvent(eventName, eventsParameters)
            pushProfile(hashMapOf(KEY_FITNESS_GOAL to userProfile.fitnessGoal.toString()))
        }
    }

    /**
     * Keeps a running total on the profile: a stored value of 4 is pushed back as 5, and a missing
     * property starts the count at 1. The read and the write are separate calls, so the count
     * relies on CleverTap returning the last pushed value.
     */
    private fun logWorkoutCompleteLifeTime() {
        if (isFbORIhr) {
            if (clevertapDefaultInstance.getProperty(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME) != null) {
                val workoutCompletesIncrements =
                    clevertapDefaultInstance.getProperty(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME)
                clevertapDefaultInstance.pushProfile(
                    hashMapOf<String, Any>(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME to (workoutCompletesIncrements as Int + 1))
                )
            } else {
                pushProfile(hashMapOf(KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME to 1))
            }
        }
    }

    fun logOnBoardingIntroEvents(
        eventName: String,
        loginSelected: Boolean,
        getStartedSelected: Boolean
    ) {
        if (isFbORIhr) {
            // Both flags are always sent, so an event records which of the two intro choices was
            // taken and which was not.
            pushEvent(
                eventName,
                hashMapOf(
                    KEY_LOGIN_STARTED to loginSelected, KEY_GET_STARTED_SELECTED to getStartedSelected
                )
            )
        }
    }

    fun logMealPlanRecipeEvents(eventName: String, recipeName: String, meal: String) {
        if (isFbORIhr) {
            pushEvent(
                eventName,
                hashMapOf(KEY_RECIPE_NAME to recipeName, KEY_MEAL to meal)
            )
        }
    }

    fun logTestMealPlanCompletedEvents(eventName: String, planName: String) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(KEY_SUGGESTED_MEALPLAN to planName))
        }
    }

    fun logMealPlanSelectedEvents(eventName: String, planName: String) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(KEY_PLAN_NAME to planName))
            // The chosen plan goes both into the event and onto the profile, so later segmentation
            // can use it without the event.
            pushProfile(hashMapOf(KEY_MEAL_PLAN_SELECTION to planName))
        }
    }

    fun logPremiumPageEvents(eventName: String, eventsParameters: String) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(SELECTION_SCREEN to eventsParameters))
        }
    }

    /**
     * Reports the start of a purchase, taking product id, subscription period, display price text
     * and currency from the billing library's SkuDetails.
     */
    fun logPurchaseInitiatedEvents(
        eventName: String,
        productName: String,
        skuDetails: SkuDetails
    ) {
        if (isFbORIhr) {
            pushEvent(
                eventName,
                hashMapOf(
                    KEY_PRODUCT_NAME to productName,
                    KEY_PRODUCT_ID to skuDetails.productId,
                    KEY_SUBSCRIPTION_DURATION to skuDetails.subscriptionPeriod,
                    KEY_PURCHASE_PRICE_LOCAL to skuDetails.priceText,
                    KEY_CURRENCY to skuDetails.currency
                )
            )
        }
    }

    /**
     * Sends the completed purchase as an event, then marks the profile as a premium customer with
     * its product and trial flag.
     */
    fun logPurchaseCompletedEvents(
        eventName: String,
        productId: String,
        productPrice: String,
        usdPrice: String,
        revenue: Double,
        productCurrency: String
    ) {
        if (isFbORIhr) {
            pushEvent(
                eventName,
                hashMapOf(KEY_PRODUCT_ID to productId,
                    KEY_PURCHASE_PRICE_LOCAL to productPrice,
                    KEY_PURCHASE_PRICE_USD to usdPrice,
                    KEY_PRODUCT_REVENUE to revenue,
                    KEY_CURRENCY to productCurrency)
            )

            // Case-sensitive substring match on "trial": an id such as "annual_trial" gives true,
            // while "Annual_Trial" gives false.
            val isTrialProduct = productId.contains(TRIAL_VALUE)
            pushProfile(
                hashMapOf(KEY_CUSTOMER_TYPE to PREMIUM_CUSTOMER_TYPE,
                    KEY_PRODUCT_ID to productId,
                    KEY_TRIAL to isTrialProduct)
            )
        }
    }

    fun logBloodPressureEvent(tags: List<String>?) {
        if (isFbORIhr) {
            // A null tag list is treated as empty, so the event still goes out with an empty
            // "Tags" value.
            pushEvent(BLOOD_PRESSURE_ADDED, hashMapOf(KEY_TAGS to tags.orEmpty().joinToString()))
        }
    }

    /**
     * Reports one food-logging action: the meal names that had foods and the total count of foods
     * across them.
     */
    fun logCalorieFoodLogEvent(selectedFood: HashMap<String, List<FoodSearchData>>) {
        if (isFbORIhr) {
            val meals = arrayListOf<String>()
            var items = 0
            // For {"breakfast" to 2 foods, "lunch" to 1 food} this builds "Breakfast, Lunch" and a
            // total of 3. Meal order follows the HashMap's iteration order, not the order meals
            // were added.
            selectedFood.forEach {
                meals.add(it.key.capitalize())
                items += it.value.size
            }
            pushEvent(
                CALORIES_FOOD_ITEM_LOGGED,
                hashMapOf(KEY_MEAL to meals.joinToString(), KEY_TOTAL_ITEMS to items)
            )
        }
    }

    fun logCalorieBarCodeEvent(itemFound: Boolean) {
        if (isFbORIhr) {
            pushEvent(CALORIES_BARCODE_SCAN, hashMapOf(KEY_ITEM_FOUND to itemFound))
        }
    }

    /**
     * Not behind the flavor check. Identifies the user to CleverTap by email and opts them into
     * push messages in the same call.
     */
    fun logOnUserLogin(userEmail: String) {

        val eventsParameters = hashMapOf<String, Any>(
            KEY_EMAIL to userEmail, KEY_MSG_PUSH to true
        )
        // onUserLogin, unlike pushProfile, lets the SDK switch to the profile matching the email
        // when it already knows one.
        clevertapDefaultInstance.onUserLogin(eventsParameters)
    }

    fun logLocation(location: Location) {
        if (isFbORIhr) {
            clevertapDefaultInstance.setLocation(location)
        }
    }

    /**
     * Builds a full profile update. Customer type, trial flag and identity are always sent, while
     * each other field is sent only when it holds real data. Not behind the flavor check.
     */
    fun logProfileEvent(
        customerType: String,
        trail: Boolean,
        tellalioUserId: String,
        userName: String,
        userProfileGender: String,
        userProfileBirthday: Date,
        userProfileWeight: Double,
        userProfileHeight: String,
        userWeightGoal: Double
    ) {

        val eventsParameters = hashMapOf<String, Any>(
            KEY_CUSTOMER_TYPE to customerType, KEY_TRIAL to trail, KEY_TELLALIO_USER_ID to tellalioUserId
        )

        if (userName.isNotEmpty()) {
            eventsParameters[KEY_USER_NAME] = userName
        }

        if (userProfileGender.isNotEmpty()) {
            eventsParameters[KEY_GENDER] = userProfileGender
        }

        // The second condition also drops a birthday that equals the current time to the
        // millisecond, which covers a Date() built by the caller.
        if (userProfileBirthday !== MISSING_BIRTHDAY && userProfileBirthday.compareTo(Date()) != 0) {
            eventsParameters[KEY_BIRTHDAY] = userProfileBirthday
        }

        // A weight of 0.0, which logCleverTapUserProfileEvents passes when the profile has none,
        // is left out.
        if (userProfileWeight > 0) {
            eventsParameters[KEY_WEIGHT] = userProfileWeight
        }

        if (userProfileHeight.isNotEmpty()) {
            eventsParameters[KEY_HEIGHT] = userProfileHeight
        }

        if (userWeightGoal > 0) {
            eventsParameters[KEY_WEIGHT_GOAL] = userWeightGoal
        }

        // The email, push and SMS opt-ins are set to true on every call, whatever the previous
        // profile values were.
        eventsParameters[KEY_MSG_EMAIL] = true
        eventsParameters[KEY_MSG_PUSH] = true
        eventsParameters[KEY_MSG_SMS] = true

        pushProfile(eventsParameters)
    }

    /**
     * Keeps a comma-separated history of used codes on the profile: stored "A, B" plus "C" is
     * pushed as "A, B, C", and a missing property starts with just "C". The same code used twice
     * is appended twice.
     */
    fun logProviderCodeUsedEvent(promoCode: String) {
        if (clevertapDefaultInstance.getProperty(KEY_CODE_USED) != null) {
            // Splits on ", " exactly, the separator joinToString uses below, so the stored string
            // round-trips as a list.
            val codeNames = clevertapDefaultInstance.getProperty(KEY_CODE_USED).toString().split(", ").toMutableList()
            codeNames.add(promoCode)
            pushProfile(hashMapOf(KEY_CODE_USED to codeNames.joinToString()))
        } else {
            pushProfile(hashMapOf(KEY_CODE_USED to promoCode))
        }
    }

    /**
     * Same read, add one, write pattern as logWorkoutCompleteLifeTime, with the event name
     * constant used as the profile key; 7 becomes 8 and a missing value starts at 1.
     */
    fun logTotalLessonsCompletedEvent() {
        if (clevertapDefaultInstance.getProperty(TOTAL_LESSONS_COMPLETED_EVENT) != null) {
            val workoutCompletesIncrements =
                clevertapDefaultInstance.getProperty(TOTAL_LESSONS_COMPLETED_EVENT)
            pushProfile(hashMapOf(TOTAL_LESSONS_COMPLETED_EVENT to (workoutCompletesIncrements as Int + 1)))
        } else {
            pushProfile(hashMapOf(TOTAL_LESSONS_COMPLETED_EVENT to 1))
        }
    }

    /**
     * Unlike logProfileEvent, every field is sent as given, including empty strings, and the
     * placeholder birthday is not filtered.
     */
    fun logBasicProfileEvent(
        customerType: String,
        userName: String,
        userProfileGender: String,
        userProfileBirthday: Date
    ) {
        if (isFbORIhr) {
            pushProfile(
                hashMapOf(KEY_CUSTOMER_TYPE to customerType,
                    KEY_USER_NAME to userName,
                    KEY_GENDER to userProfileGender,
                    KEY_BIRTHDAY to userProfileBirthday,
                    KEY_MSG_PUSH to true)
            )
        }
    }

    /**
     * Not behind the flavor check; records how the user signed in as a profile property.
     */
    fun logGeneralEventFromUserProfile(loginMethod: String) {
        pushProfile(hashMapOf(KEY_LOGIN_METHOD to loginMethod))
    }

    fun logProfile(customerType: String) {
        if (isFbORIhr) {
            val eventsParameters = HashMap<String, Any>()
            eventsParameters[KEY_CUSTOMER_TYPE] = customerType
            pushProfile(eventsParameters)
        }
    }

    fun logTrialEvent(trail: Boolean) {
        if (isFbORIhr) {
            pushProfile(hashMapOf(KEY_TRIAL to trail))
        }
    }

    /**
     * Generic single-property update with no flavor check; other methods such as
     * logWorkoutCountDuringCurrentWeek route through it.
     */
    fun logProfile(key: String, value: Any) {
        pushProfile(hashMapOf(key to value))
    }

    fun logProfile(height: String, birthday: Date, gender: String) {
        if (isFbORIhr) {
            pushProfile(
                hashMapOf(KEY_HEIGHT to height,
                    KEY_BIRTHDAY to birthday,
                    KEY_GENDER to gender)
            )
        }
    }

    fun logWorkoutCountDuringCurrentWeek(
        count: Int
    ) {
        if (isFbORIhr) {
            // The count is turned into text first, so 5 is stored as "5", not as a number.
            logProfile(KEY_TOTAL_WORKOUT_COMPLETED_LAST_SEVEN_DAYS, "$count")
        }
    }

    fun logOnBoardingEvents(eventName: String) {
        // Narrower than isFbORIhr: this and the methods below that share the check send only when
        // the literal matches "ihr", ignoring case.
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName)
        }
    }

    fun logOnBoardingStarterkitOpen(eventName: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName)
        }
    }

    fun insightReportRequestedEvent(eventName: String, type: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName, hashMapOf(KEY_TYPE to type))
        }
    }

    fun logHealthCircleEvent(eventName: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName)
        }
    }

    fun logHealthSelectedProgramEvents(eventName: String, type: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName, hashMapOf(KEY_TYPE to type))
        }
    }

    fun logHeartRateMeasurementCameraError(details: String) {
        // Not behind any flavor check; the exception text goes under the literal key "exception".
        pushEvent(HEARTRATE_MEASUREMENT_CAMERA_ERROR_EVENT, hashMapOf("exception" to details))
    }

    fun logHealthActivitiesSelectedEvents(eventName: String, activity: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName, hashMapOf(KEY_ACTIVITIES to activity))
        }
    }

    fun logGoalTypeEvents(eventName: String, activity: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName, hashMapOf(KEY_GOAL_TYPE to activity))
        }
    }

    fun logArgusWelcomeInitiatedEvent(eventName: String) {
        if ("CM".equals("ihr", true)) {
            pushEvent(eventName)
        }
    }

    /**
     * Not behind any flavor check; sends the older measurement-complete event with duration and
     * mode.
     */
    fun logHeartRateMeasurementCompleteEvent(
        measurementDuartion: Long,
        measurementMode: String
    ) {
        pushEvent(
            HEART_RATE_MEASUREMENT_COMPLETE,
            hashMapOf(KEY_MEASUREMENT_DURATION to measurementDuartion,
                KEY_MEASUREMENT_MODE to measurementMode)
        )
    }

    fun logHeartRateMeasurementStartedEvent() {
        // Sent to the Tellalio tracker first, then to CleverTap.
        tellalioEventTracker.track(HEARTRATE_MEASUREMENT_STARTED)
        pushEvent(HEARTRATE_MEASUREMENT_STARTED)
    }

    /**
     * Sends one measurement result to both trackers using the same two keys, "heartrate" and
     * "duration".
     */
    fun logHeartRateMeasurementCompletedNewEvent(
        heartrate: Double,
        duration: Double
    ) {
        val eventMap = mapOf(
            KEY_HEARTRATE to heartrate,
            KEY_MEASUREMENT_DURATION_NEW to duration
        )

        val gson = with(GsonBuilder()) {
            setPrettyPrinting()
            create()
        }
        // The map is turned into a Gson JsonObject for the Tellalio tracker, while CleverTap
        // receives the plain map.
        val jsonObject = gson.toJsonTree(eventMap).asJsonObject

        tellalioEventTracker.track(HEART_RATE_MEASUREMENT_COMPLETE_NEW, jsonObject)
        pushEvent(HEART_RATE_MEASUREMENT_COMPLETE_NEW, eventMap)
    }

    fun logHeartRateMeasurementTaggedEvent(tags: List<String>) {
        // tags.toString gives the list's bracketed form, so ["rest", "morning"] is sent as "[rest,
        // morning]" rather than the joined text other tag events use.
        if ("CM".equals("ihr", true)) {
            pushEvent(HEART_RATE_MEASUREMENT_TAGGED, hashMapOf(KEY_TAGS to tags.toString()))
        }
    }


    // "CM" is the build flavor these checks compare against
    private val isFbORIhr: Boolean
        get() {
            // Case-insensitive comparison of the literal against four flavor names. Every method
            // wrapped in this check sends nothing when it is false.
            return ("CM".equals("FB", true) ||
                    "CM".equals("FB+", true) ||
                    "CM".equals("ihr", true) ||
                    "CM".equals("GB", true))
        }

    fun logStartPlanEvent(eventName: String, type: String) {
        // Sends when the literal matches either "ihr" or "GB", ignoring case.
        if ("CM".equals("ihr", true) ||
            "CM".equals(
                "GB", true)
        ) {
            pushEvent(eventName, hashMapOf(KEY_TYPE to type))
        }
    }

    fun logLessonEvents(eventName: String, week: Int, day: Int, lessonId: String, curriculumId: String) {
        if ("CM".equals("ihr", true) ||
            "CM".equals(
                "GB", true)
        ) {
            // The curriculum id goes under the key KEY_CURRICULUM_ID, whose text is
            // "diabetes_type2-1", and week and day are sent as numbers.
            pushEvent(eventName, hashMapOf(KEY_WEEK to week, KEY_DAY to day,
                KEY_LESSON_ID to lessonId, KEY_CURRICULUM_ID to curriculumId))
        }
    }

    fun logProviderCodeEvent(eventName: String, selectionScreen: String) {
        // Narrowest gate in the class: sends only when the literal matches "GB", ignoring case.
        if ("CM".equals(
                "GB", true)
        ) {
            pushEvent(eventName, hashMapOf(SELECTION_SCREEN to selectionScreen))
        }
    }

    /**
     * Does nothing unless a user is logged in and the profile has an id. A missing birthday falls
     * back to a placeholder date that logProfileEvent leaves out.
     */
    fun logCleverTapUserProfileEvents(userProfile: UserProfile) {
        // Constructing a second logger reruns the init block, which fetches the default instance
        // again into the shared companion field before the profile is sent through it.
        val cleverTapEventsLogger = CleverTapEventsLogger()
        val loggedInUser: Boolean = SessionController.isUserLoggedIn()
        if (loggedInUser) {

            val gender = userProfile.gender?.stringValue.orEmpty()
            val dateOfBirth = userProfile.birthday ?: MISSING_BIRTHDAY
            val desiredWeight = getWeightGoal(userProfile)
            val firstName = userProfile.firstName.orEmpty()
            // Premium status comes from a static call on UserProfile, not from the profile
            // instance passed in.
            val userPremiumStatus: PremiumStatus? = UserProfile.getPremiumStatus()


            var customerType = FREE_CUSTOMER_TYPE

            var subscriptionCycle = false
            if (userPremiumStatus != null && userPremiumStatus.isPremium) {

                customerType = PREMIUM_CUSTOMER_TYPE

                val annualSubscriptionAssets: List<PremiumSubscriptionAssets>? = userPremiumStatus.assets
                if (annualSubscriptionAssets != null) {
                    // Only the first asset is checked: a first product id containing "trial" sets
                    // the trial flag, and an empty list or null id leaves it false.
                    if (annualSubscriptionAssets.isNotEmpty() && annualSubscriptionAssets[0].productId != null) {
                        subscriptionCycle = annualSubscriptionAssets[0].productId.contains(TRIAL_VALUE)
                    }
                }
            }
            // Formats the height with two decimals in the device's default locale, so 170.5
            // becomes "170.50", or "170,50" where a comma is the decimal mark. A null height
            // becomes "", which logProfileEvent drops.
            val height = if (userProfile.height != null) String.format("%.2f", userProfile.height) else ""
            val weight = userProfile.weight ?: 0.0
            // A profile with no id sends nothing, since the id is the "Identity" value the update
            // is keyed on.
            userProfile.id?.let {
                cleverTapEventsLogger.logProfileEvent(customerType, subscriptionCycle, it, firstName, gender,
                    dateOfBirth, weight, height, desiredWeight)
            }
        }
    }

    /**
     * Returns the "weight" goal's value as a Double, or 0.0 when the profile has no such goal or
     * its value is null; logProfileEvent then leaves 0.0 out.
     */
    private fun getWeightGoal(userProfile: UserProfile): Double {
        val weightGoal =
            if (userProfile.containsGoal(
                    "weight")) userProfile.getGoal("weight")
            else null
        return weightGoal?.value?.toDouble() ?: 0.0
    }

    fun logMedicineCreatedEvent(eventName: String, insulinType: String) {
        if (isFbORIhr) {
            pushEvent(eventName, hashMapOf(KEY_INSULIN to insulinType))
        }
    }

    fun logStripePurchaseOpen() {
        pushEvent(STRIPE_PURCHASE_OPEN_EVENT)
    }

    fun logPremiumCoachSelected() {
        pushEvent(PREMIUM_COACH_SELECTED_EVENT)
    }

    fun logEvent(eventName: String) {
        pushEvent(eventName)
    }

    fun logEvent(eventName: String, eventsParameters: Map<String, Any>) {
        pushEvent(eventName, eventsParameters)
    }

    /**
     * Every event in the class goes through these two helpers, except logExerciseEvent, which
     * calls the SDK directly.
     */
    private fun pushEvent(eventName: String) {
        clevertapDefaultInstance.pushEvent(eventName)
    }

    private fun pushEvent(eventName: String, eventsParameters: Map<String, Any>) {
        clevertapDefaultInstance.pushEvent(eventName, eventsParameters)
    }

    /**
     * Public, so callers outside this class can write profile properties without any flavor check.
     */
    fun pushProfile(profileUpdate: Map<String, Any>) {
        clevertapDefaultInstance.pushProfile(profileUpdate)
    }

    companion object {
        /**
         * Set by the init block of every instance; reading it before any logger has been
         * constructed throws UninitializedPropertyAccessException.
         */
        lateinit var clevertapDefaultInstance: CleverTapAPI

        /**
         * Placeholder passed when a profile has no birthday; logProfileEvent leaves it out.
         */
        private val MISSING_BIRTHDAY = Date()

        const val KEY_EXERCISES = "Exercises"
        const val KEY_METHOD = "Method"
        const val KEY_TYPE = "Type"
        const val KEY_DURATION = "Duration"
        const val KEY_VARIANT = "variant"
        const val KEY_STARS_GIVEN = "Stars Given"
        const val KEY_USER_NAME = "Name"
        const val KEY_GENDER = "Gender"
        const val KEY_BIRTHDAY = "DOB"
        const val KEY_WEIGHT = "Weight"
        const val KEY_HEIGHT = "Height"
        const val KEY_EMAIL = "Email"
        const val KEY_TELLALIO_USER_ID = "Identity"
        const val KEY_WEIGHT_GOAL = "Weight Goal"
        const val KEY_MSG_EMAIL = "MSG-email"
        const val KEY_MSG_SMS = "MSG-sms"
        const val KEY_LOCATION = "Location"
        const val KEY_TELLALIO_SCALE = "Tellalio Scale"
        /**
         * Same text as KEY_TYPE, so both constants write to the same "Type" property.
         */
        const val KEY_WORKOUT_TYPE = "Type"
        const val KEY_WORKOUT_NAME = "Workout Name"
        const val KEY_WORKOUT_SELECTION = "Workout selection"
        const val KEY_HEART_RATE_ADDED = "Heart Rate Added"
        const val KEY_MEAL = "Meal"
        const val KEY_RECIPE_NAME = "Recipe Name"
        const val KEY_SUGGESTED_MEALPLAN = "Suggested Mealplan"
        const val KEY_MEAL_PLAN_SELECTION = "Mealplan Selection"
        const val KEY_PLAN_NAME = "Plan Name"
        const val KEY_PLAN_DURATION_WEEKS = "Plan Duration (Weeks)"
        const val KEY_PRODUCT_NAME = "Product Name"
        const val KEY_PRODUCT_ID = "Product ID"
        const val KEY_PURCHASE_PRICE_LOCAL = "Purchase Price Local"
        const val KEY_PURCHASE_PRICE_USD = "Purchase Price USD"
        const val KEY_PRODUCT_REVENUE = "Revenue"
        const val KEY_CURRENCY = "Currency"
        const val KEY_SUBSCRIPTION_DURATION = "Subscription Duration"
        const val KEY_PURCHASE_REQUIRED = "Purchase Required"
        const val KEY_CUSTOMER_TYPE = "Customer Type"
        const val KEY_TRIAL = "Trial"
        const val KEY_TAGS = "Tags"
        const val KEY_EQUIPMENT_USED = "Equipment Used"
        const val KEY_TIME = "Time(s)"
        const val KEY_WORKOUT_COMPLETION = "Workout Completion (%)"
        const val KEY_MUSCLE_CATEGORIES = "Muscle Categories"
        const val KEY_PRIMARY_MUSCLE_IDS = "Primary Muscle IDs"
        const val KEY_CODE = "Code"
        const val KEY_CODE_USED = "Code Used"
        const val KEY_FITNESS_GOAL = "Fitness Goal"
        const val KEY_WORKOUT_FREQUENCY = "Workout Frequency"
        const val KEY_WORKOUT_DURATION = "Workout duration (Min)"
        const val KEY_INSULIN = "Insulin"
        const val KEY_WORKOUT_PLANS_SELECTION = "Workout Plans Selection"
        const val KEY_GOAL = "Goal"
        const val KEY_LOGIN_METHOD = "Login Method"
        const val KEY_TOTAL_WORKOUT_COMPLETED_LAST_SEVEN_DAYS =
            "Total Workout Complete last 7 days"
        const val KEY_CALORIES_QUICK_ADD = "Calories - Quick Add"
        const val KEY_KETONES_ADDED = "Ketones Added"
        const val KEY_A1C_ADDED = "A1C Added"
        const val KEY_BLOOD_PRESSURE_ADDED = "Blood Pressure Added"
        const val KEY_MEDICINE_ADDED = "Medicine Added"
        const val KEY_BLOOD_GLUCOSE_ADDED = "Blood Glucose Added"
        const val KEY_TELLALIO_APPLICATION = "Tellalio Application"
        const val KEY_SCREEN = "screen"
        const val KEY_MSG_PUSH = "MSG-push"
        const val KEY_BODY_WEIGHT_COMPLETE = "Body Weight - Complete"
        const val KEY_ACTIVITIES = "Activities"
        const val KEY_GOAL_TYPE = "Goal Type"
        const val KEY_ITEM_FOUND = "Item Found"
        const val KEY_TOTAL_ITEMS = "Total Items"
        const val KEY_WORKOUT_PLAN_SELECTED = "Workout Plan Selected"
        const val KEY_LOGIN_STARTED = "Login Selected"
        const val KEY_GET_STARTED_SELECTED = "Get Started Selected"
        const val KEY_DAY = "Day"
        const val KEY_WEEK = "Week"
        const val KEY_LESSON_ID = "Lesson ID"
        const val KEY_CURRICULUM_ID = "diabetes_type2-1"
        const val KEY_TOTAL_WORKOUT_COMPLETE_LIFETIME = "Total Workout Complete Lifetime"
        const val SELECTION_SCREEN = "Selection Screen"
        const val KEY_MEDICINE_CREATED = "Medicine Created"

        const val GOAL_SET = "Goal Set"
        const val WORKOUT_START_EVENT = "Workout - Start"
        const val WORKOUT_COMPLETE_EVENT = "Workout - Complete"
        const val WORKOUT_PAUSED_EVENT = "Workout - Paused"
        const val SIGN_UP_EVENT = "Sign Up"
        const val SIGN_IN_EVENT = "Sign In"
        const val ONBOARDING_START = "Onboarding - Start"
        const val ONBOARDING_MEASUREMENT_LATER_SCREEN =
            "Onboarding - Measure Later Screen"
        const val CALORIES_COPY_MEAL = "Calories - Copy Meal"
        const val CALORIES_QUICK_ADD = "Calories - Quick Add"
        const val HEART_HEALTH = "Heart Health"
        const val ARGUS_WELCOME_INITIATED = "Argus Welcome Initiated"
        const val ONBOARDING_MEASUREMENT_COMPLETE =
            "Onboarding - First Measurement Complete"
        const val CARDIO_ACTIVITY_ADDED = "Cardio Activity Added"
        const val HEART_RATE_MEASUREMENT_TAGGED = "Heart Rate Measurement Tagged"
        const val BODY_WEIGHT_COMPLETE_EVENT = "Body Weight - Complete"
        const val PLAN_STARTED_EVENT = "Plan Started"
        const val LESSON_STARTED_EVENT = "Lesson Started"
        const val ASSIGNED_LESSON_COMPLETE_EVENT = "Assigned Lessons Complete"
        const val TOTAL_LESSONS_COMPLETED_EVENT =
            "Total Lessons Completed"
        const val ONBOARDING_COUNTDOWN_EVENT = "Onboarding - Countdown"
        const val ONBOARDING_STARTER_KIT_OPEN_EVENT = "Onboarding - Starter Kit Open"
        const val ONBOARDING_INTRO_EVENT = "Onboarding - Intro"
        const val PROVIDER_CODE_PURCHASE_SCREEN =
            "Provider Code - Purchase Screen"
        const val PROVIDER_CODE_LOCATION_SCREEN =
            "Provider Code - Location Screen"
        const val GLUCOSE_GOAL_COMPLETE_EVENT =
            "Glucose Goal Complete"
        const val MEAL_GOAL_COMPLETE_EVENT = "Meal Goal Complete"
        const val BLOOD_PRESSURE_GOAL_COMPLETED_EVENT =
            "BloodPressure Goal Complete"
        const val RESTING_HEART_RATE_GOAL_COMPLETED_EVENT =
            "Heartrate Resting Goal Complete"
        const val STEP_GOAL_COMPLETE_EVENT = "Step Goal Complete"
        const val RATER_OPEN_EVENT = "Rater - Open"
        const val RATER_SUBMITTED_EVENT = "Rater - Submitted"
        const val RATER_LEAVE_FEEDBACK_EVENT = "Rater - Leave Feedback"
        const val RATER_RATE_ON_STORE_EVENT = "Rater - Rate on Store"
        const val WORKOUT_PLAN_ONBOARDING_START_EVENT = "Workout Plan - Onboarding Start"
        const val WORKOUT_PLAN_GOAL_SETUP_EVENT = "Workout Plan - Goal Setup"
        const val WORKOUT_PLAN_DURATION_SETUP_EVENT =
            "Workout Plan - Duration Setup"
        const val HEALTH_PROGRAM_INITIATE = "AA_HealthProgramInitiate"
        const val CREATE_CUSTOM_WORKOUT_EVENT = "Create Custom Workout"
        const val PROVIDER_CODE_OPEN_EVENT = "Provider Code - Open"
        const val PROVIDER_CODE_REDEEMED_EVENT = "Provider Code - Redeemed"
        const val ADD_EXERCISE_TO_FAVORITE_EVENT = "Add Exercise to Favorite"
        const val PURCHASE_INITIATED_EVENT = "Purchase Initiated"
        const val PURCHASE_COMPLETE_EVENT = "Purchase Complete"
        const val APPLICATION_PREMIUM_SELECT_EVENT = "AA_Application Premium Select"
        const val BLOOD_PRESSURE_ADDED = "Blood Pressure Added"
        const val CALORIES_FOOD_ITEM_LOGGED = "Calories - Food Item Logged"
        const val CALORIES_BARCODE_SCAN = "Calories - Barcode Scan"
        const val CALORIES_FOOD_SEARCH = "Calories - Food Item Search"
        const val CALORIES_MEAL_CREATED = "Calories - Meal Created"
        const val CALORIES_RECIPE_CREATED = "Calories - Recipe Created"
        const val MEAL_PLAN_START_TEST_EVENT = "Meal Plan - Start Test"
        const val MEAL_PLAN_RECIPE_VIEWED_EVENT =
            "Meal Plan - Recipe Viewed"
        const val MEAL_PLAN_RECIPE_LOGGED_EVENT =
            "Meal Plan - Recipe Logged"
        const val MEAL_PLAN_TEST_COMPLETE_EVENT =
            "Meal Plan - Test Complete"
        const val MEAL_PLAN_PLAN_SELECTED_EVENT = "Meal Plan - Plan Selected"
        const val PREMIUM_PAGE_VIEWED_EVENT = "Premium Page Viewed"
        const val STRIPE_PURCHASE_OPEN_EVENT = "Stripe Purchase Open"
        const val PREMIUM_COACH_SELECTED_EVENT = "Premium Coach Selected"
        const val PREMIUM_SELECTED = "Premium selected"
        const val PREMIUM_PAGE_CLOSED_EVENT =
            "Premium Page Closed"
        const val HEARTRATE_MEASUREMENT_CAMERA_ERROR_EVENT = "heartrate_measurement_camera_error"
        const val ONBOARDING_END_EVENT = "Onboarding - End"
        const val ONBOARDING_MEASURE_SCREEN = "Onboarding - Open Measure Screen"
        /**
         * Same string as ONBOARDING_START; both name the same CleverTap event.
         */
        const val ONBOARDING_START_EVENT = "Onboarding - Start"
        /**
         * Private because only logHeartRateMeasurementStartedEvent uses it, for both the Tellalio
         * tracker and CleverTap.
         */
        private const val HEARTRATE_MEASUREMENT_STARTED = "heartrate_measurement_started"

        //analytics
        const val CALORIES_GOAL_SETUP_GOAL_CALCULATED =
            "Calories Goal Setup - Goal Calculated"
        const val CALORIES_GOAL_SETUP = "Calories Goal Setup - Current and Desired Weight"
        const val CALORIES_GOAL_SETUP_ADDITIONAL_INFO = "Calories Goal Setup - Additional Info"
        const val CALORIES_GOAL_SETUP_ACTIVITY_LEVEL =
            "Calories Goal Setup - Activity Level"

        const val HEALTH_CIRCLE_SELECTED = "Health Circles Selected"

        /**
         * The two customer-type values: logCleverTapUserProfileEvents picks one from premium
         * status, and logPurchaseCompletedEvents always sets the premium one.
         */
        const val FREE_CUSTOMER_TYPE = "Free"
        const val PREMIUM_CUSTOMER_TYPE = "Premium"
        /**
         * Matched case-sensitively as a substring of product ids to set the trial flag.
         */
        const val TRIAL_VALUE = "trial"

        //values
        const val PRODUCTID = "ProductID"
        const val LIBRARY_WORKOUT_TYPE = "Library"
        const val TIMER_WORKOUT_TYPE = "Workout Timer"
        /**
         * Compared against workoutType in logWorkoutStartEvent to pick PREMADE_WORKOUT_NAME as the
         * name key.
         */
        const val PREMADE_WORKOUT_TYPE = "Premade"
        const val PREMADE_WORKOUT_NAME = "Premade Workout Name"
        /**
         * A workoutType equal to this value makes logWorkoutStartEvent attach the plan selection.
         */
        const val WORKOUT_PLAN_TYPE = "Workout Plan"
        const val GOOGLE_FIT_ENABLED = "Google Fit Enabled"
        const val HEALTH_CIRCLE_START = "Health Circle - Start"
        const val HEALTH_CIRCLE_ACTIVITIES_SELECTED = "Health Circle - Activities Selected"
        const val HEALTH_CIRCLE_PROGRAM_SELECTED = "Health Circle - Program Selected"
        const val INSIGHT_REPORT_REQUESTED = "Insight Report Requested"
        /**
         * Same text as ONBOARDING_END_EVENT.
         */
        const val ONBOARDING_ENDS = "Onboarding - End"
        const val NOT_INSULIN = "Not Insulin"
        const val HEART_RATE_MEASUREMENT_COMPLETE =
            "Heart Rate Measurement Complete"
        /**
         * Lowercase event name shared by the CleverTap event and the Tellalio tracker call in
         * logHeartRateMeasurementCompletedNewEvent.
         */
        private const val HEART_RATE_MEASUREMENT_COMPLETE_NEW =
            "heartrate_measurement_complete"
        const val KEY_MEASUREMENT_DURATION = "Measurement Duration"
        /**
         * Lowercase key used only in the new measurement event, which keeps it apart from the
         * older "Measurement Duration" key.
         */
        private const val KEY_MEASUREMENT_DURATION_NEW = "duration"
        private const val KEY_HEARTRATE = "heartrate"
        const val KEY_MEASUREMENT_MODE = "Measurement Mode"
    }
}
