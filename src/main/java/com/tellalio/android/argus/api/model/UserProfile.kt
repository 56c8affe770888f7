/*
 * Holds a user's account, body, alarm, heart-rate, goal and plan settings as one nullable-field
 * record that Jackson reads and writes as JSON and Android passes between components as a
 * Parcelable. Most getters take an ifNull value or apply a DefaultValues constant, so callers get
 * a value even for unset fields while the stored field stays null. Goal lookups and removal go
 * through GoalCache rather than the stored goal maps. The companion keeps premium status in a
 * process-wide cache backed by SharedPreferences, computes stride lengths from height and gender,
 * and builds or applies a field-by-field difference between two profiles by reflection. The parcel
 * constructor and writeToParcel must read and write fields in exactly the same order.
 */
package com.tellalio.android.argus.api.model

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.logs.UserProfileLogger
import com.tellalio.android.argus.logs.UserProfileLoggerImpl
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ParcelHelper
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min
import org.joda.time.LocalDate
import org.joda.time.Period

/**
 * Unknown JSON keys are skipped on read, and the three listed keys are neither read nor written
 * even when present.
 */
@JsonIgnoreProperties(
    ignoreUnknown = true,
    value = ["argus_showStepsBadge", "argus_automaticRunDetection", "argus_savePhotosToCameraRoll"]
)
/**
 * Null fields are left out of the JSON, so a profile from generateDifferenceUserProfile writes
 * only its non-null fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class UserProfile(
    @JsonProperty("suggested_meal_plan_identifier")
    var suggestedMealPlan: String? = null,
    @JsonProperty("selected_meal_plan_identifier")
    var selectedMealPlan: String? = null,
    @JsonProperty("email_healthline_articles")
    var healthlineArticles: Boolean? = null,
    @JsonProperty("favorited_recipes")
    var favouriteRecipes: List<String>? = ArrayList(),
    @JsonProperty("id")
    var id: String? = null,
    @JsonProperty("email")
    var email: String? = null,
    @JsonProperty("name")
    var name: String? = null,
    @JsonProperty("first_name")
    var firstName: String? = null,
    @JsonProperty("last_name")
    var lastName: String? = null,
    @JsonProperty("selected_program_identifier")
    var healthProgram: String? = null,
    @JsonProperty("birthday")
    @JsonDeserialize(using = UserProfile.UserProfileBirthdayDateDeserializer::class)
    @JsonSerialize(using = UserProfile.UserProfileBirthdayDateSerializer::class)
    var birthday: Date? = null,
    @JsonProperty("units")
    var units: UnitsType? = null,
    @JsonProperty("height")
    var height: Double? = null,
    @JsonProperty("weight")
    var weight: Double? = null,
    @JsonProperty("weight_timestamp")
    var weightTimestamp: Long? = null,
    @JsonProperty("target_weight")
    var targetWeight: Double? = null,
    @JsonProperty("modified")
    var modified: Date? = null,
    @JsonProperty("bodyType")
    var bodyType: BodyType? = null,
    @JsonProperty("picture")
    var picture: String? = null,
    @JsonProperty("background")
    var background: String? = null,
    @JsonProperty("gender")
    var gender: Gender? = null,
    @JsonProperty("timezone_id")
    private var mTimeZoneId: String? = null,
    @JsonProperty("defaultPrivacy")
    var defaultPrivacySettings: PrivacySettings? = null,
    @JsonProperty("walkingStrideLength")
    var walkingStrideLength: Double? = null,
    @JsonProperty("runningStrideLength")
    var runningStrideLength: Double? = null,
    @JsonProperty("argus_automaticStrideCalculation")
    private var mAutomaticStrideCalculation: Boolean? = null,
    @JsonProperty("argus_android_savePhotosToGallery")
    var isSavePhotosToGalleryEnabled: Boolean? = null,
    @JsonProperty("about")
    var about: String? = null,
    @JsonProperty("argus_android_location_client_type")
    var locationClientType: LocationClientType? = null,
    @JsonProperty("vibrate")
    var isVibrateEnabled: Boolean? = null,
    @JsonProperty("ringtone")
    var ringtone: String? = null,
    @JsonProperty("wakeUpPhase")
    var wakeUpPhase: Int? = null,
    @JsonProperty("snoozeEnable")
    var isSnoozeEnabled: Boolean? = null,
    @JsonProperty("snoozeType")
    var snoozeType: SnoozeType? = null,
    @JsonProperty("duration")
    var snoozeDuration: Int? = null,
    @JsonProperty("ringtoneVolume")
    var ringtoneVolume: Double? = null,
    @JsonProperty("resting")
    var restingHR: Double? = null,
    @JsonProperty("maximum")
    var maximumHR: Double? = null,
    @JsonProperty("basedonage")
    var isBasedOnAgeEnabled: Boolean? = null,
    @JsonProperty("autostop")
    private var mAutoMeasureStop: Boolean? = null,
    @JsonProperty("IHRHeartHealthCircles")
    private var mHeartHealthCircle: Boolean? = null,
    @JsonProperty("tags")
    private var mTags: Boolean? = null,
    @JsonProperty("beep_with_pulse")
    var beepWithPulse: Boolean? = null,
    @JsonProperty("toggle_flash")
    var toggleFlash: Boolean? = null,
    @JsonProperty("goals2")
    @JsonDeserialize(`as` = HashMap::class, contentAs = Goal::class, keyAs = String::class)
    private var mGoals2: Map<String, Goal>? = null,
    @JsonProperty("goals")
    @JsonDeserialize(using = UserProfile.UserProfileGoalDeserializer::class)
    @JsonSerialize(using = UserProfile.UserProfileGoalSerializer::class)
    private var mGoals: Map<String, Map<String, Any>>? = null,
    @JsonProperty("goals2_imported")
    var goals2Imported: Boolean? = null,
    @JsonProperty("glucose_units")
    var glucoseUnits: String? = null,
    @JsonProperty("earningLevel")
    var earnedLevel: EarnedLevel? = null,
    @JsonProperty("emailConfirmed")
    var emailConfirmed: Boolean? = null,
    @JsonProperty("username")
    var userName: String? = null,
    @JsonProperty("created")
    var created: Long? = null,
    @JsonProperty("workout_plan_schedule_id")
    var workoutPlanScheduleId: String? = null,
    @JsonProperty("workout_plan_weeks")
    var workoutPlanWeeks: Int? = null,
    @JsonProperty("workout_plan_duration")
    var planDuration: Int? = null,
    @JsonProperty("fitnessGoal")
    var fitnessGoal: String? = null,
    @JsonProperty("workout_frequency")
    var workoutFrequency: String? = null,
    @JsonProperty("workout_plan_type")
    var workoutPlanType: String? = null,
    @JsonProperty("plan_curriculum_Id")
    var glucosePlanCurriculumId: String? = null,
    @JsonProperty("chatCoachQuestionnaireId")
    var chatCoachQuestionnaireId: String? = null
) : AbstractAPIObject(), Parcelable {
    // Fallbacks for the OrDefault getters and the stride calculation. HEIGHT is in meters, since
    // it is passed to computeApproximateStride as userHeightInMeters.
    object DefaultValues {
        val TOGGLE_FLASH: Boolean = true
        val BEEP_WITH_PULSE: Boolean = false
        val TOGGLE_EMAIL_CONFIRMED: Boolean = false
        val AGE_YEARS: Int = 25
        val WEIGHT: Double = 80.0
        val HEIGHT: Double = 1.75
        val GENDER: Gender = Gender.UNKNOWN
        val DAILY_CONSUMED_CALORIES = 2000
    }

    // Returns true when toggleFlash is unset.
    @JsonIgnore
    fun getToggleFlashOrDefault() = getToggleFlash(DefaultValues.TOGGLE_FLASH)

    @JsonIgnore
    fun getBeepWithPulseOrDefault() = getBeepWithPulse(DefaultValues.BEEP_WITH_PULSE)

    // Excluded from JSON by the get-target annotation, so only the raw "units" key is written.
    @get:JsonIgnore
    val unitsOrDefault: UnitsType
        get() = units ?: UnitsType.DEFAULT

    // Falls back to the fixed string "mg/dL" when no glucose unit is stored.
    @get:JsonIgnore
    val glucoseUnitsOrDefault: String
        get() = glucoseUnits ?: "mg/dL"

    @JsonIgnore
    fun getBodyTypeOrDefault() = getBodyType(BodyType.UNKNOWN)

    // An unset height reads as 1.75 and an unset weight as 80.0. The stored field stays null.
    @JsonIgnore
    fun getHeightOrDefault() = getHeight(DefaultValues.HEIGHT)

    @JsonIgnore
    fun getWeightOrDefault() = getWeight(DefaultValues.WEIGHT)

    @JsonIgnore
    fun getGenderOrDefault() = getGender(Gender.UNKNOWN)

    // An unset level reads as SEEDLING.
    @JsonIgnore
    fun getEarnedLevelOrDefault() = getEarnedLevel(EarnedLevel.SEEDLING)

    // Always returns a zone. An id the JDK does not recognise yields GMT without throwing. On
    // Android a null id throws, so a profile without a stored id lands in the catch and gets the
    // device's default zone.
    @JsonIgnore
    fun getTimeZone(): TimeZone {
        val timeZoneId = getTimeZoneId()
        return try {
            TimeZone.getTimeZone(timeZoneId)
        } catch (ignored: Throwable) {
            Log.w(javaClass.simpleName, "Could not extract TimeZone from timezone id: \"$timeZoneId\"!", ignored)

            // A calendar built for the default locale carries the device's default time zone.
            val timeZone = GregorianCalendar.getInstance(Locale.getDefault()).timeZone
            timeZone
        }
    }

    // Only the zone's id is stored. Passing null stores the device's default zone id.
    @JsonIgnore
    fun setTimeZone(timeZone: TimeZone?) {
        setTimeZoneId((timeZone ?: GregorianCalendar.getInstance(Locale.getDefault()).timeZone).id)
    }

    // Acts only on GoalCache, not on the goals or goals2 maps. A key that is not cached does
    // nothing.
    fun removeGoal(key: String) {
        val goal = GoalCache.instance.getGoal(key)
        if (goal != null) {
            GoalCache.instance.removeGoal(goal)
        }
    }

    // Creates and stores an empty map on first access so callers can add entries. After that call
    // the field is no longer null, which changes isEmpty and generateDifferenceUserProfile.
    @JsonProperty("goals2")
    fun getGoals2(): MutableMap<String, Goal> {
        if (this.mGoals2 == null) {
            this.mGoals2 = HashMap<String, Goal>()
        }

        return this.mGoals2 as MutableMap<String, Goal>
    }

    // Copies the entries into a new HashMap, so later changes to the caller's map do not reach the
    // profile.
    @JsonProperty("goals2")
    fun setGoals2(goals: Map<String, Goal>) {
        this.mGoals2 = HashMap<String, Goal>(goals)
    }

    // Reads from GoalCache, not from the goals maps stored here.
    fun getGoal(key: String): AZGoal? {
        return GoalCache.instance.getGoal(key)
    }

    // True only when GoalCache holds a goal for the key.
    fun containsGoal(key: String): Boolean {
        return GoalCache.instance.getGoal(key) != null
    }

    // Creates and stores an empty map when unset, as getGoals2 does. hasCompletedGoalsSetup goes
    // through this getter, so it also sets the field.
    @JsonProperty("goals")
    fun getGoals(): MutableMap<String, Map<String, Any>> {
        if (this.mGoals == null) {
            this.mGoals = HashMap<String, Map<String, Any>>()
        }

        return this.mGoals as MutableMap<String, Map<String, Any>>
    }

    // Keeps the caller's map itself, not a copy, so changes on either side are shared.
    @JsonProperty("goals")
    fun setGoals(goals: Map<String, Map<String, Any>>) {
        this.mGoals = goals
    }

    // Falls back to defaultStrideLength, the stride for the default height and gender.
    @JsonIgnore
    fun getWalkingStrideLengthOrDefault() = getWalkingStrideLength(defaultStrideLength)

    @JsonIgnore
    fun getRunningStrideLengthOrDefault() = getRunningStrideLength(defaultStrideLength)

    // The JSON key reads the raw value, so an unset flag is left out of the output.
    @JsonProperty("argus_automaticStrideCalculation")
    fun isAutomaticStrideCalculationEnabled(): Boolean? {
        return this.mAutomaticStrideCalculation
    }

    // Jackson also calls this for the JSON key. When true arrives while height or gender is still
    // null, computeApproximateStride substitutes its defaults; with height null the height used is
    // 1.7.
    @JsonProperty("argus_automaticStrideCalculation")
    fun setAutomaticStrideCalculationEnabled(automaticStrideCalculation: Boolean?) {
        this.mAutomaticStrideCalculation = automaticStrideCalculation
        // When true, both stride lengths are overwritten from height and gender. False or null
        // (unset) leaves them as they are.
        if (this.mAutomaticStrideCalculation == true) {
            this.walkingStrideLength = this.computeApproximateWalkingStrideLength()
            this.runningStrideLength = this.computeApproximateRunningStrideLength()
        }

    }

    // Returns "video" when no plan type is stored.
    @JsonIgnore
    fun getWorkoutPlanTypeOrDefault() = workoutPlanType ?: "video"

    // The value written for "autostop" is never null, because an unset flag reads as true.
    @JsonProperty("autostop")
    fun isAutoMeasureStopEnable(): Boolean {
        return this.mAutoMeasureStop ?: true
    }

    // Only an explicit false gives false. Null and true both give true, so the result is never
    // null despite the nullable type.
    @JsonProperty("IHRHeartHealthCircles")
    fun isHeartHealthProgram(): Boolean? {
        return this.mHeartHealthCircle == null || this.mHeartHealthCircle == true
    }

    @JsonIgnore
    fun getEmailConfirmedOrDefault() = getEmailConfirmed(DefaultValues.TOGGLE_EMAIL_CONFIRMED)

    // getAge is non-null whenever birthday is set, which the non-null assertion relies on.
    @JsonIgnore
    fun getAgeOrDefault(): Int =
        if (birthday == null) DefaultValues.AGE_YEARS
        else getAge()!!

    // Example: a birthday, weight and height give 0.2 + 0.45 + 0.2 = 0.85, which is above 0.6, so
    // the setup counts as complete. Weight alone gives 0.45 and does not.
    @JsonIgnore
    fun isCaloriesSetupComplete(): Boolean =
        isCaloriesSetupCompleteForAccuracy(calculateCaloriesAccuracy())

    // Trimming drops every character at or below a space, so a name of only spaces fails. A
    // picture must also be set.
    @JsonIgnore
    fun isSocialSetupComplete() = name?.trim { it <= ' ' }?.isNotEmpty() == true && picture != null

    // True only when every stored field is null. A profile built with the default constructor
    // arguments is not empty, because favouriteRecipes defaults to an empty list.
    @JsonIgnore
    fun isEmpty(): Boolean {
        return this.id == null && this.email == null && this.name == null && this.firstName == null &&
            this.lastName == null && this.birthday == null && this.units == null && this.height == null &&
            this.weight == null && this.weightTimestamp == null && this.targetWeight == null &&
            this.modified == null && this.bodyType == null && this.picture == null && this.background == null &&
            this.gender == null && this.mTimeZoneId == null && this.defaultPrivacySettings == null &&
            this.walkingStrideLength == null && this.runningStrideLength == null &&
            this.mAutomaticStrideCalculation == null && this.isSavePhotosToGalleryEnabled == null &&
            this.about == null && this.locationClientType == null && this.restingHR == null &&
            this.maximumHR == null && this.isBasedOnAgeEnabled == null && this.isSnoozeEnabled == null &&
            this.isVibrateEnabled == null && this.wakeUpPhase == null && this.ringtone == null &&
            this.ringtoneVolume == null && this.snoozeType == null && this.snoozeDuration == null &&
            this.mAutoMeasureStop == null && this.beepWithPulse == null && this.toggleFlash == null &&
            this.mHeartHealthCircle == null && this.healthProgram == null && this.healthlineArticles == null &&
            this.mGoals2 == null && this.mGoals == null && this.goals2Imported == null &&
            this.selectedMealPlan == null && this.favouriteRecipes == null && this.glucoseUnits == null &&
            this.earnedLevel == null && this.emailConfirmed == null && this.userName == null &&
            this.workoutPlanWeeks == null && this.planDuration == null && this.fitnessGoal == null &&
            this.workoutFrequency == null && this.workoutPlanType == null && this.created == null &&
            this.glucosePlanCurriculumId == null && this.workoutPlanScheduleId == null &&
            this.mTags == null && this.suggestedMealPlan == null && this.chatCoachQuestionnaireId == null
    }

    // When the automatic flag is true or unset (ifNull is true), returns the computed stride. Only
    // an explicit false returns the stored running stride, and if that is unset it falls back to
    // the computed value.
    fun getAutomaticRunningStrideLength(): Double {
        val computeApproximateRunningStridLength = this.computeApproximateRunningStrideLength()
        return if (!this.isAutomaticStrideCalculationEnabled(true))
            this.getRunningStrideLength(computeApproximateRunningStridLength)
        else
            computeApproximateRunningStridLength
    }

    // Whole years between the birthday and today, as Joda LocalDates in the default zone. A day
    // before this year's birthday still counts the previous year.
    fun getAge(): Int? {
        if (birthday != null) {
            val birthDay = LocalDate(birthday)
            val current = LocalDate(Date())
            val period = Period(birthDay, current)
            return period.years
        }

        return null
    }

    // This and the other ifNull getters return the stored value, or the argument when the field is
    // null. The OrDefault variants pass DefaultValues constants.
    @JsonIgnore
    fun getToggleFlash(ifNull: Boolean): Boolean {
        return toggleFlash ?: ifNull
    }

    @JsonProperty("toggle_flash")
    fun setToggleFlash(value: Boolean) {
        this.toggleFlash = value
    }

    @JsonIgnore
    fun getBeepWithPulse(ifNull: Boolean): Boolean {
        return beepWithPulse ?: ifNull
    }

    @JsonProperty("beep_with_pulse")
    fun setBeepWithPulse(value: Boolean) {
        this.beepWithPulse = value
    }


    @JsonIgnore
    fun getHealthlineArticles(ifNull: Boolean): Boolean {
        return healthlineArticles ?: ifNull
    }

    @JsonIgnore
    fun getBodyType(ifNull: BodyType): BodyType {
        return bodyType ?: ifNull
    }

    @JsonIgnore
    fun getHeight(ifNull: Double): Double {
        return height ?: ifNull
    }

    @JsonIgnore
    fun getWeight(ifNull: Double): Double {
        return weight ?: ifNull
    }

    // calculateCaloriesAccuracy passes 0, so an unset timestamp does not count.
    @JsonIgnore
    fun getWeightTimestamp(ifNull: Long): Long {
        return weightTimestamp ?: ifNull
    }

    @JsonIgnore
    fun getTargetWeight(ifNull: Double): Double {
        return targetWeight ?: ifNull
    }

    @JsonIgnore
    fun getGender(ifNull: Gender): Gender {
        return gender ?: ifNull
    }

    @JsonProperty("timezone_id")
    fun getTimeZoneId(): String? {
        return mTimeZoneId
    }

    // Returns the id it was given. setTimeZone ignores this return value.
    @JsonProperty("timezone_id")
    fun setTimeZoneId(timeZoneId: String): String {
        mTimeZoneId = timeZoneId
        return timeZoneId
    }

    @JsonIgnore
    fun getEarnedLevel(ifNull: EarnedLevel): EarnedLevel {
        return earnedLevel ?: ifNull
    }

    @JsonIgnore
    fun getWalkingStrideLength(ifNull: Double): Double {
        return walkingStrideLength ?: ifNull
    }

    @JsonIgnore
    fun getRunningStrideLength(ifNull: Double): Double {
        return runningStrideLength ?: ifNull
    }

    // getAutomaticRunningStrideLength passes true, so an unset flag counts as enabled there.
    @JsonIgnore
    fun isAutomaticStrideCalculationEnabled(ifNull: Boolean): Boolean {
        return mAutomaticStrideCalculation ?: ifNull
    }

    @JsonIgnore
    fun getWakeUpPhase(ifNull: Int): Int {
        return wakeUpPhase ?: ifNull
    }

    @JsonIgnore
    fun getRingtone(ifNull: String): String {
        return ringtone ?: ifNull
    }

    @JsonIgnore
    fun getRingtoneVolume(ifNull: Double): Double {
        return ringtoneVolume ?: ifNull
    }

    @JsonIgnore
    fun isSnoozeEnabled(ifNull: Boolean): Boolean {
        return isSnoozeEnabled ?: ifNull
    }

    @JsonIgnore
    fun getSnoozeDuration(ifNull: Int): Int {
        return snoozeDuration ?: ifNull
    }

    @JsonIgnore
    fun getSnoozeType(ifNull: SnoozeType): SnoozeType {
        return snoozeType ?: ifNull
    }

    @JsonIgnore
    fun isVibrateEnabled(ifNull: Boolean): Boolean {
        return isVibrateEnabled ?: ifNull
    }

    // Passes the raw nullable height and gender. computeApproximateStride fills in defaults and
    // clamps the height.
    @JsonIgnore
    fun computeApproximateRunningStrideLength(): Double {
        val userHeightInMeters = this.height

        return computeApproximateStride(userHeightInMeters, this.gender)
    }

    @JsonIgnore
    fun computeApproximateWalkingStrideLength(): Double {
        val userHeightInMeters = this.height

        return computeApproximateStride(userHeightInMeters, this.gender)
    }

    @JsonIgnore
    fun isSavePhotosToGalleryEnabled(ifNull: Boolean): Boolean {
        return isSavePhotosToGalleryEnabled ?: ifNull
    }

    @JsonProperty
    fun getRestingHR(ifNull: Double): Double {
        return restingHR ?: ifNull
    }

    @JsonProperty
    fun getMaximumHR(ifNull: Double): Double {
        return maximumHR ?: ifNull
    }

    // Jackson writes the "maximum" key through this setter. Null clears the value.
    @JsonProperty("maximum")
    fun setMaximuHR(maximumHR: Double?) {
        this.maximumHR = maximumHR
    }

    @JsonIgnore
    fun isBasedOnAgeEnabled(ifNull: Boolean): Boolean {
        return isBasedOnAgeEnabled ?: ifNull
    }

    // Unlike isHeartHealthProgram, an unset flag returns ifNull here rather than true.
    @JsonIgnore
    fun isHeartHealthEnable(ifNull: Boolean): Boolean? {
        return mHeartHealthCircle ?: ifNull
    }

    // Returns ifNull when unset, whereas the "autostop" JSON getter always falls back to true.
    @JsonIgnore
    fun isAutoMeasureStopEnable(ifNull: Boolean): Boolean {
        return mAutoMeasureStop ?: ifNull
    }

    @JsonProperty("autostop")
    fun setAutoMeasureStop(autoMeasureStop: Boolean?) {
        this.mAutoMeasureStop = autoMeasureStop
    }

    @JsonProperty("IHRHeartHealthCircles")
    fun setHeartHealthCircle(heartHealthCircle: Boolean?) {
        this.mHeartHealthCircle = heartHealthCircle
    }

    // Returns the raw value for JSON, so an unset flag is left out of the output.
    @JsonProperty("tags")
    fun areTagsEnabled(): Boolean? {
        return mTags
    }

    @JsonIgnore
    fun areTagsEnabled(ifNull: Boolean): Boolean {
        return mTags ?: ifNull
    }

    @JsonProperty("tags")
    fun setTagsEnabled(tags: Boolean?) {
        this.mTags = tags
    }

    @JsonIgnore
    fun getEmailConfirmed(ifNull: Boolean): Boolean {
        return emailConfirmed ?: ifNull
    }

    /** The stored picture address as is (a local file until the upload replaces it). */
    @JsonIgnore
    fun getPictureUri(): Uri? = getPictureUri(0)

    // Stores the Uri's string form. Null clears the picture.
    @JsonIgnore
    fun setPictureUri(uri: Uri?) {
        this.picture = uri?.toString()
    }

    // Width 0 leaves the stored address unchanged.
    @JsonIgnore
    fun getBackgroundUri(): Uri? = getBackgroundUri(0)

    @JsonIgnore
    fun setBackgroundUri(uri: Uri?) {
        this.background = uri?.toString()
    }

    // Rewrites only addresses ending in "=s0", and only when desiredWidth is positive. Example:
    // "…=s0" with 200 drops the final "0" and appends "200", giving "…=s200". Any other address is
    // parsed as stored, and a null picture gives null.
    @JsonIgnore
    fun getPictureUri(desiredWidth: Int): Uri? {
        var uri: Uri? = null
        if (this.picture != null) {
            var str: String = this.picture.toString()
            if (str.endsWith("=s0") && desiredWidth > 0) {
                // Only the last character is cut, so "=s" stays and the width replaces the 0.
                str = StringBuilder().append(str.substring(0, str.length - 1)).append(desiredWidth.toString()).toString()
            }

            uri = Uri.parse(str)
        }

        return uri
    }


    // Applies the same "=s0" width rewrite to the background address.
    @JsonIgnore
    fun getBackgroundUri(desiredWidth: Int): Uri? {
        var uri: Uri? = null
        if (this.background != null) {
            var str: String = this.background.toString()
            if (str.endsWith("=s0") && desiredWidth > 0) {
                str = StringBuilder().append(str.substring(0, str.length - 1)).append(desiredWidth.toString()).toString()
            }

            uri = Uri.parse(str)
        }

        return uri
    }

    // Adds a weight for each known input: birthday 0.2, body type 0.05, gender 0.1, weight 0.45,
    // height 0.2. With all of them set the sum is 1.0, and min keeps float rounding from pushing
    // the result above 1.
    @JsonIgnore
    fun calculateCaloriesAccuracy(): Float {
        var accuracy = 0F

        if (this.birthday != null) {
            accuracy += .2f
        }

        // An unset body type reads as UNKNOWN through getBodyTypeOrDefault, so it adds nothing.
        if (this.getBodyTypeOrDefault() !== BodyType.UNKNOWN) {
            accuracy += .05f
        }

        val g = this.getGenderOrDefault()
        // OTHER and UNKNOWN add nothing. An unset gender reads as UNKNOWN.
        if ((g !== Gender.OTHER) && (g !== Gender.UNKNOWN)) {
            accuracy += .1f

        }

        // Either a positive weight or any nonzero weight timestamp earns the weight share.
        if ((this.getWeight(0.0) > 0.0) || (this.getWeightTimestamp(0L) != 0L)) {
            accuracy += .45f

        }

        if (this.getHeight(0.0) > 0.0) {
            accuracy += .2f

        }

        return min(accuracy, 1F)
    }
    // Treats a null list and an empty list alike.
    fun hasNoFavouriteRecipes(): Boolean = this.favouriteRecipes.isNullOrEmpty()

    // Goes through getGoals, so on a profile without goals this call stores an empty map.
    fun hasCompletedGoalsSetup(): Boolean = getGoals().isNotEmpty()

    // Writes the birthday as a GMT timestamp with seconds and no zone suffix, the first pattern
    // the matching deserializer tries.
    class UserProfileBirthdayDateSerializer : JsonSerializer<Date>() {
        private val mFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

        init {
            this.mFormat.timeZone = TimeZone.getTimeZone("GMT")
        }

        @Throws(IOException::class, JsonProcessingException::class)
        override fun serialize(value: Date?, jsonGenerator: JsonGenerator, provider: SerializerProvider) {
            // A null date, or one that fails to format, is written as JSON null after logging.
            if (value != null) {
                try {
                    jsonGenerator.writeString(this.mFormat.format(value))
                    return
                } catch (ignored: Throwable) {
                    Log.e(this.javaClass.simpleName, "Could not serialize date \"$value\"!", ignored)
                }

            }

            jsonGenerator.writeNull()
        }
    }

    // Tries each pattern in order, all in GMT, and returns the first successful parse. The full
    // timestamp pattern comes before the date-only one, because the date-only pattern would also
    // accept a timestamp's leading date and drop its time.
    class UserProfileBirthdayDateDeserializer : JsonDeserializer<Date>() {
        private val mFormats: Array<SimpleDateFormat> = arrayOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
            SimpleDateFormat("yyyy-MM-dd", Locale.US),
            SimpleDateFormat("EEE MMM dd HH:mm:ss 'UTC' yyyy", Locale.US)
        )

        init {
            for (format in this.mFormats) {
                format.timeZone = TimeZone.getTimeZone("GMT")
            }
        }

        @Throws(IOException::class, JsonProcessingException::class)
        override fun deserialize(jsonparser: JsonParser, deserializationcontext: DeserializationContext): Date? {
            // Uses the text of the current token as the date string.
            val dateRepresentation = jsonparser.text

            for (dateFormat in this.mFormats) {
                try {
                    return dateFormat.parse(dateRepresentation)
                } catch (ignored: Throwable) {
                    // A failed pattern is logged at info level only; the error is logged once,
                    // after all patterns fail.
                    Log.i(LOG_TAG, ignored.toString())
                }

            }

            Log.e(javaClass.simpleName, "Could not parse date \"$dateRepresentation\"!", RuntimeException("Could not parse date \"$dateRepresentation\"!"))

            return null
        }
    }

    // Writes the map as a JSON object, one field per key, with each value left to the generator. A
    // null map, or a failure while writing, ends with a JSON null.
    class UserProfileGoalSerializer : JsonSerializer<Map<String, Any>>() {

        @Throws(IOException::class)
        override fun serialize(value: Map<String, Any>?, gen: JsonGenerator?, serializers: SerializerProvider?) {
            if (value != null) {
                try {
                    gen?.writeStartObject()
                    for (key in value.keys) {
                        gen?.writeObjectField(key, value[key])
                    }
                    gen?.writeEndObject()
                    return
                } catch (ignored: Throwable) {
                    Log.e(javaClass.simpleName, "Could not serialize Goal \"$value\"!", ignored)
                }

            }

            gen?.writeNull()
        }
    }

    // Re-reads the JSON subtree as text and parses it with Gson into a HashMap. Gson turns untyped
    // numbers into Double, so a stored 5 comes back as 5.0. Any failure is logged and yields an
    // empty map instead of an exception.
    class UserProfileGoalDeserializer : JsonDeserializer<Map<String, Any>>() {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): Map<String, Any> {
            val goalString = p?.readValueAsTree<JsonNode>().toString()

            try {
                // The anonymous TypeToken subclass carries the full generic map type to Gson.
                val type = object : TypeToken<HashMap<String, Any>>() {

                }.type

                return Gson().fromJson<Any>(goalString, type) as HashMap<String, Any>

            } catch (ignored: Throwable) {
                Log.e(javaClass.simpleName, "Could not serialize GOAL \"$goalString\"!", ignored)
            }

            return mapOf()
        }
    }

    companion object {
        private val LOG_TAG: String = UserProfile::class.java.simpleName

        private val USER_PROFILE_LOGGER: UserProfileLogger = UserProfileLoggerImpl()
        /**
         * Name of the SharedPreferences file and the key under which the premium status is kept as
         * Gson JSON.
         */
        private const val PREMIUM_STATUS_STORAGE: String = "premiumStatusStorage"
        private const val PREMIUM_STATUS_VALUE: String = "premiumStatusValue"

        /**
         * A process-wide cache shared by all profiles. Null means nothing has been loaded yet or
         * nothing is stored.
         */
        @JsonIgnore
        private var sPremiumStatus: PremiumStatus? = null

        /**
         * Loads from SharedPreferences only while the cache is null. When nothing is stored the
         * cache stays null, so every call reads the preferences again.
         */
        @JvmStatic
        @JsonIgnore
        fun getPremiumStatus(): PremiumStatus? {
            if (sPremiumStatus == null) {
                val premiumStatusValue = this.getStorage().getString(PREMIUM_STATUS_VALUE, null)
                if (premiumStatusValue != null) {
                    sPremiumStatus = Gson().fromJson(premiumStatusValue, PremiumStatus::class.java)
                }
            }
            return sPremiumStatus
        }

        /**
         * Logs the new status, updates the cache at once, and stores it as JSON. Storing null
         * through putString removes the key, and apply writes to disk asynchronously.
         */
        @JvmStatic
        @JsonIgnore
        fun setPremiumStatus(premiumStatus: PremiumStatus?) {
            USER_PROFILE_LOGGER.logUserPremiumStatus(premiumStatus)
            sPremiumStatus = premiumStatus

            val premiumStatusValue = if (premiumStatus != null) Gson().toJson(premiumStatus) else null
            this.getStorage().edit().putString(PREMIUM_STATUS_VALUE, premiumStatusValue).apply()
        }

        /**
         * Needs AppContextProvider to have a context before any premium status call.
         */
        @JsonIgnore
        private fun getStorage(): SharedPreferences {
            val context = AppContextProvider.getContext()
            return context.getSharedPreferences(PREMIUM_STATUS_STORAGE, Context.MODE_PRIVATE)
        }

        /**
         * Clamps to the range 0 to 1, then requires strictly more than 0.6. Exactly 0.6 fails,
         * while weight plus height (0.65) passes.
         */
        fun isCaloriesSetupCompleteForAccuracy(accuracy: Float): Boolean =
            max(min(1.0F, accuracy), 0.0F) > 0.6F

        /**
         * A null or non-positive height becomes 1.7, then the height is clamped to between 0.5 and
         * 3 meters. So 0.3 becomes 0.5 and 4.0 becomes 3.0 before it is multiplied by the gender's
         * stride factor. A null gender uses DefaultValues.GENDER.
         */
        @JvmStatic
        fun computeApproximateStride(userHeightInMeters: Double?, gender: Gender?): Double {
            val _gender = gender ?: DefaultValues.GENDER
            var _userHeightInMeters = userHeightInMeters ?: 1.7

            // Runs before the clamp, so the lower bound only catches heights between 0 and 0.5.
            if (_userHeightInMeters <= 0) _userHeightInMeters = 1.7
            if (_userHeightInMeters < 0.5) _userHeightInMeters = 0.5
            else if (_userHeightInMeters > 3) _userHeightInMeters = 3.0

            return _userHeightInMeters * _gender.strideFactor
        }

        /**
         * Parses the date with the given pattern in the default locale, and a ParseException
         * propagates. Returns true only when the profile has a creation value at or after the
         * converted measurement timestamp and the cached premium status is not premium.
         */
        @Throws(ParseException::class)
        @JvmStatic
        fun checkNewUser(userProfile: UserProfile, measurementDate: String, dateFormat: String): Boolean {
            val date = SimpleDateFormat(dateFormat).parse(measurementDate)
            val measurementDateSecond = DateUtils.getTimeStamp(date)

            val created = userProfile.created
            if (created == null) {
                return false
            }
            // Reads the shared premium cache, loading it from preferences if needed.
            val subscriptionValid = PremiumStatus.isPremium(getPremiumStatus())

            return userProfile.created!! >= measurementDateSecond && !subscriptionValid
        }

        /**
         * Returns the same instance, not a copy.
         */
        @JvmStatic
        fun generateDifferenceUserProfile(n: UserProfile): UserProfile = n

        // The profile's own stored values (the constructor properties), not the companion's.
        private val profileFields: List<java.lang.reflect.Field> by lazy {
            // declaredFields omits fields inherited from AbstractAPIObject. Companion members
            // compile to static fields here and are filtered out, leaving the profile's own
            // backing fields. These are private, hence the accessibility change, and the list is
            // built once.
            UserProfile::class.java.declaredFields
                .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                .onEach { it.isAccessible = true }
        }

        /**
         * A profile holding only the values of [newProfile] that differ from [oldProfile]; every
         * other field stays null, so the result isEmpty() when nothing changed. A value cleared to
         * null in [newProfile] is not part of the difference.
         */
        @JvmStatic
        fun generateDifferenceUserProfile(oldProfile: UserProfile, newProfile: UserProfile): UserProfile {
            // favouriteRecipes is passed as null because its default is an empty list, which would
            // leave an unchanged difference non-empty.
            val difference = UserProfile(favouriteRecipes = null)
            for (field in profileFields) {
                val value = field.get(newProfile)
                // Compares with equals, so dates, lists and maps match by content and enums by
                // identity.
                if (value != null && value != field.get(oldProfile)) {
                    field.set(difference, value)
                }
            }
            return difference
        }

        /** Copies every non-null field of [difference] onto [target]. */
        @JvmStatic
        fun applyDifference(target: UserProfile, difference: UserProfile) {
            // A null in difference never overwrites target, so this cannot clear a field.
            for (field in profileFields) {
                val value = field.get(difference)
                if (value != null) {
                    field.set(target, value)
                }
            }
        }

        /**
         * Recomputed on each read from HEIGHT 1.75 and Gender.UNKNOWN.
         */
        val defaultStrideLength: Double
            get() = computeApproximateStride(DefaultValues.HEIGHT, DefaultValues.GENDER)

        @JvmField
        val CREATOR: Parcelable.Creator<UserProfile> = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(parcel: Parcel): UserProfile = UserProfile(parcel)
            override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)
        }

    }

    /** A copy of [other]: the same field values (collections are shared, as with copy()). */
    constructor(other: UserProfile) : this(favouriteRecipes = null) {
        // Starts from null favouriteRecipes for the same reason as the difference builder, then
        // copies every non-null field of other. A field null in other stays null here.
        applyDifference(this, other)
    }

    // Reads fields in exactly the order writeToParcel writes them; a field added to one must go in
    // the same position in the other. Enums travel as name strings, where null or empty gives null
    // and an unknown name makes valueOf throw.
    constructor(source: Parcel) : this(
        id = ParcelHelper.readNullableString(source),
        email = ParcelHelper.readNullableString(source),
        name = ParcelHelper.readNullableString(source),
        firstName = ParcelHelper.readNullableString(source),
        lastName = ParcelHelper.readNullableString(source),
        birthday = ParcelHelper.readNullableDate(source),
        units = ParcelHelper.readNullableString(source).let { it?.takeIf { it.isNotEmpty() }?.let { UnitsType.valueOf(it) } },
        height = ParcelHelper.readNullableDouble(source),
        weight = ParcelHelper.readNullableDouble(source),
        weightTimestamp = ParcelHelper.readNullableLong(source),
        targetWeight = ParcelHelper.readNullableDouble(source),
        modified = ParcelHelper.readNullableDate(source),
        picture = ParcelHelper.readNullableString(source),
        background = ParcelHelper.readNullableString(source),
        gender = ParcelHelper.readNullableString(source).let { it?.takeIf { it.isNotEmpty() }?.let { Gender.valueOf(it) } },
        bodyType = ParcelHelper.readNullableString(source).let { it?.takeIf { it.isNotEmpty() }?.let { BodyType.valueOf(it) } },
        mTimeZoneId = ParcelHelper.readNullableString(source),
        defaultPrivacySettings = ParcelHelper.readNullableParcelable(source, UserProfile::class.java.classLoader) as PrivacySettings?,
        walkingStrideLength = ParcelHelper.readNullableDouble(source),
        runningStrideLength = ParcelHelper.readNullableDouble(source),
        mAutomaticStrideCalculation = ParcelHelper.readNullableBoolean(source),
        isSavePhotosToGalleryEnabled = ParcelHelper.readNullableBoolean(source),
        about = ParcelHelper.readNullableString(source),
        locationClientType = ParcelHelper.readNullableString(source).let { it?.takeIf { it.isNotEmpty() }?.let { LocationClientType.valueOf(it) } },
        isSnoozeEnabled = ParcelHelper.readNullableBoolean(source),
        isVibrateEnabled = ParcelHelper.readNullableBoolean(source),
        wakeUpPhase = ParcelHelper.readNullableInteger(source),
        ringtone = ParcelHelper.readNullableString(source),
        ringtoneVolume = ParcelHelper.readNullableDouble(source),
        snoozeType = ParcelHelper.readNullableString(source).let { it?.takeIf { it.isNotEmpty() }?.let { SnoozeType.valueOf(it) } },
        snoozeDuration = ParcelHelper.readNullableInteger(source),
        restingHR = ParcelHelper.readNullableDouble(source),
        maximumHR = ParcelHelper.readNullableDouble(source),
        isBasedOnAgeEnabled = ParcelHelper.readNullableBoolean(source),
        mAutoMeasureStop = ParcelHelper.readNullableBoolean(source),
        mTags = ParcelHelper.readNullableBoolean(source),
        beepWithPulse = ParcelHelper.readNullableBoolean(source),
        toggleFlash = ParcelHelper.readNullableBoolean(source),
        mGoals2 = ParcelHelper.readSerializableMap(source),
        mGoals = ParcelHelper().readAnyMap(source) as Map<String, Map<String, Any>>?,
        goals2Imported = ParcelHelper.readNullableBoolean(source),
        mHeartHealthCircle = ParcelHelper.readNullableBoolean(source),
        healthProgram = ParcelHelper.readNullableString(source),
        suggestedMealPlan = ParcelHelper.readNullableString(source),
        selectedMealPlan = ParcelHelper.readNullableString(source),
        healthlineArticles = ParcelHelper.readNullableBoolean(source),
        favouriteRecipes = ParcelHelper.readStringList(source),
        glucoseUnits = ParcelHelper.readNullableString(source),
        workoutPlanScheduleId = ParcelHelper.readNullableString(source),
        glucosePlanCurriculumId = ParcelHelper.readNullableString(source),
        earnedLevel = ParcelHelper.readNullableString(source).let { it?.takeIf { it.isNotEmpty() }?.let { EarnedLevel.valueOf(it) } },
        emailConfirmed = ParcelHelper.readNullableBoolean(source),
        userName = ParcelHelper.readNullableString(source),
        workoutPlanWeeks = ParcelHelper.readNullableInteger(source),
        planDuration = ParcelHelper.readNullableInteger(source),
        fitnessGoal = ParcelHelper.readNullableString(source),
        workoutFrequency = ParcelHelper.readNullableString(source),
        workoutPlanType = ParcelHelper.readNullableString(source),
        created = ParcelHelper.readNullableLong(source),
        chatCoachQuestionnaireId = ParcelHelper.readNullableString(source)
    )

    // The write order here defines the parcel layout that the parcel constructor reads back.
    @JsonIgnore
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelHelper.writeNullable(dest, id)
        ParcelHelper.writeNullable(dest, email)
        ParcelHelper.writeNullable(dest, name)
        ParcelHelper.writeNullable(dest, firstName)
        ParcelHelper.writeNullable(dest, lastName)
        ParcelHelper.writeNullable(dest, birthday)
        ParcelHelper.writeNullable(dest, units?.toString())
        ParcelHelper.writeNullable(dest, height)
        ParcelHelper.writeNullable(dest, weight)
        ParcelHelper.writeNullable(dest, weightTimestamp)
        ParcelHelper.writeNullable(dest, targetWeight)
        ParcelHelper.writeNullable(dest, modified)
        ParcelHelper.writeNullable(dest, picture)
        ParcelHelper.writeNullable(dest, background)
        ParcelHelper.writeNullable(dest, gender?.toString())
        ParcelHelper.writeNullable(dest, bodyType?.toString())
        ParcelHelper.writeNullable(dest, mTimeZoneId)
        // Passes flags on to the nested parcelable.
        ParcelHelper.writeNullable(dest, defaultPrivacySettings as Parcelable?, flags)
        ParcelHelper.writeNullable(dest, walkingStrideLength)
        ParcelHelper.writeNullable(dest, runningStrideLength)
        ParcelHelper.writeNullable(dest, mAutomaticStrideCalculation)
        ParcelHelper.writeNullable(dest, isSavePhotosToGalleryEnabled)
        ParcelHelper.writeNullable(dest, about)
        ParcelHelper.writeNullable(dest, locationClientType?.toString())
        ParcelHelper.writeNullable(dest, isSnoozeEnabled)
        ParcelHelper.writeNullable(dest, isVibrateEnabled)
        ParcelHelper.writeNullable(dest, wakeUpPhase)
        ParcelHelper.writeNullable(dest, ringtone)
        ParcelHelper.writeNullable(dest, ringtoneVolume)
        ParcelHelper.writeNullable(dest, snoozeType?.name)
        ParcelHelper.writeNullable(dest, snoozeDuration)
        ParcelHelper.writeNullable(dest, restingHR)
        ParcelHelper.writeNullable(dest, maximumHR)
        ParcelHelper.writeNullable(dest, isBasedOnAgeEnabled)
        ParcelHelper.writeNullable(dest, mAutoMeasureStop)
        ParcelHelper.writeNullable(dest, mTags)
        ParcelHelper.writeNullable(dest, beepWithPulse)
        ParcelHelper.writeNullable(dest, toggleFlash)
        // The two goal maps use different ParcelHelper writers, mirrored by the matching readers
        // in the parcel constructor.
        ParcelHelper.writeSerializableMap(dest, mGoals2)
        ParcelHelper().writeAnyMap(dest, mGoals)
        ParcelHelper.writeNullable(dest, goals2Imported)
        ParcelHelper.writeNullable(dest, mHeartHealthCircle)
        ParcelHelper.writeNullable(dest, healthProgram)
        ParcelHelper.writeNullable(dest, suggestedMealPlan)
        ParcelHelper.writeNullable(dest, selectedMealPlan)
        ParcelHelper.writeNullable(dest, healthlineArticles)
        ParcelHelper.writeStringList(dest, favouriteRecipes)
        ParcelHelper.writeNullable(dest, glucoseUnits)
        ParcelHelper.writeNullable(dest, workoutPlanScheduleId)
        ParcelHelper.writeNullable(dest, glucosePlanCurriculumId)
        ParcelHelper.writeNullable(dest, earnedLevel?.toString())
        ParcelHelper.writeNullable(dest, emailConfirmed)
        ParcelHelper.writeNullable(dest, userName)
        ParcelHelper.writeNullable(dest, workoutPlanWeeks)
        ParcelHelper.writeNullable(dest, planDuration)
        ParcelHelper.writeNullable(dest, fitnessGoal)
        ParcelHelper.writeNullable(dest, workoutFrequency)
        ParcelHelper.writeNullable(dest, workoutPlanType)
        ParcelHelper.writeNullable(dest, created)
        ParcelHelper.writeNullable(dest, chatCoachQuestionnaireId)
    }

    // 0 marks that the parcel carries no file descriptors.
    override fun describeContents() = 0
}
