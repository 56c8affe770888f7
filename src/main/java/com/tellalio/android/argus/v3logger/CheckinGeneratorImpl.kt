/*
 * Turns logger category models into server check-ins. create maps each supported model subtype to
 * one or more CheckIn objects with type-specific properties and logs an analytics event for each.
 * It then stamps every check-in with social data, the model's timestamp and the group id.
 * updateFoodCheckin instead converts calorie entries into FoodSearchData items, building a
 * one-serving item for each quick add, and hands them with a resolved timestamp to
 * EditFoodCheckinService. One CleverTapEventsLogger in the companion object is shared by all
 * instances, and server tags are turned into display text through TagListFactory before Glucose
 * Buddy events are sent.
 */
package com.tellalio.android.argus.v3logger

import android.content.Context
import android.net.Uri

import com.tellalio.android.argus.addmulticheckin.model.CheckinBuilder
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.api.model.Privacy
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.units_converts.KilometerUnitsConverter
import com.tellalio.android.argus.utils.units_converts.MileUnitsConverter
import com.tellalio.android.argus.utils.units_converts.UnitsConverter

import java.util.Arrays

class CheckinGeneratorImpl : CheckinGenerator {
    val context: Context =
        AppContextProvider.getContext()

    override fun updateFoodCheckin(
        food: List<CaloriesModel>,
        profile: UserProfile,
        groupId: String?,
        timestamp: Long?
    ) {
        // Each entry must carry either a quick add or a food item. A quick add wins when both are
        // present. An entry with neither throws IllegalArgumentException, which aborts the whole
        // update before the service is started.
        val foodItems = food.map { caloriesModel ->
            caloriesModel.quickAdd?.let { quickFoodAdd ->
                createQuickFoodAdd(quickFoodAdd, caloriesModel)
            } ?: caloriesModel.food?.also {
                // The food item is changed in place, so the caller's model object also gets this
                // group id and timestamp.
                it.groupId = groupId
                it.timestamp = timestamp
                if (it.type == "quick") {
                    cleverTapEventsHelper.logEvent("Calories - Meal Created")
                } else if (it.type == "recipe") {
                    cleverTapEventsHelper.logEvent("Calories - Recipe Created")
                } else {
                    cleverTapEventsHelper.logEvent("Calories - Food Item Search")
                }
            }
            ?: throw IllegalArgumentException("Can't pass food model that is neither quick add of foodsearchdata")
        }

        // The timestamp falls back first to the first entry's social timestamp, then to the
        // current time. The same value is passed as both trailing time arguments.
        val checkinTimestamp = timestamp
            ?: food.firstOrNull()?.socialModel?.timestamp
            ?: System.currentTimeMillis()

        EditFoodCheckinService.start(
            context,
            emptyList(),
            foodItems,
            Privacy.DEFAULT_VALUE,
            groupId,
            checkinTimestamp,
            checkinTimestamp
        )
    }

    /**
     * Each server tag on the model is replaced by the display text of its matching tag element for
     * this check-in type, or sent unchanged when no element matches. If the model has no tags, the
     * event is logged with an empty list.
     */
    private fun logGBEvents(checkinType: String, model: CategoryModel, GBEvent: String) {
        val tags = mutableListOf<String>()
        val tagsForCategory = TagListFactory.getInstance().getTagsByType(checkinType) as ArrayList<TagElement>
        (model.socialModel?.tags as ArrayList<String>?)?.forEach { serverElement ->
            val correspondingElement = findTagElementByServerTag(tagsForCategory, serverElement)
            if (correspondingElement == null) {
                tags.add(serverElement)
            } else {
                tags.add(correspondingElement.text)
            }
        }
        cleverTapEventsHelper.logGluscoseBuddyEvent(GBEvent, tags)
    }

    private fun findTagElementByServerTag(
        tags: List<TagElement>,
        serverName: String
    ): TagElement? {
        // Matching ignores case, and the first matching element wins when several share a server
        // tag.
        return tags.firstOrNull {
            serverName.equals(it.serverTag, ignoreCase = true)
        }
    }


    override fun create(
        model: CategoryModel,
        profile: UserProfile,
        groupId: String?
    ): List<CheckIn> {
        // Only MedicinesListModel can yield more than one check-in. Any CategoryModel subtype not
        // listed here throws IllegalArgumentException.
        val CheckInCategory = when (model) {
            is BloodGlucoseModel -> {
                logGBEvents("glucose", model, "Blood Glucose Added")
                listOf(
                    CheckIn("glucose").also {
                        // Glucose must be set. It is converted from the profile's units to the
                        // server value.
                        it.setProperty(
                            "value", GlucoseConverter.convertToServerValue(
                                model.glucose!!, profile
                            )
                        )
                    })
            }
            is BloodPressureModel -> {
                logGBEvents("bloodpressure", model, "Blood Pressure Added")
                listOf(
                    CheckIn("bloodpressure").also {
                        it.setProperty("systolic", model.systolic)
                        it.setProperty("diastolic", model.diastolic)
                        it.setProperty("heartrate", model.hr)
                    })
            }
            is KetonesModel -> {
                logGBEvents("ketones", model, "Ketones Added")
                listOf(
                    CheckIn("ketones").also {
                        it.setProperty("value", model.ketones)
                    }
                )
            }
            is A1CModel -> {
                logGBEvents("a1c", model, "A1C Added")
                listOf(
                    CheckIn("a1c").also {
                        it.setProperty("value", model.a1c)
                    }
                )
            }
            is MedicineModel -> {
                listOf(createMedicineCheckIn(model, profile))
            }
            is ExerciseModel -> {
                // Minutes become seconds, and a missing duration is stored as 0. For example, 45
                // minutes gives 2700, and the event receives 2700 / 60 = 45.
                val durationInSeconds = (model.durationInMinutes ?: 0) * 60
                // The activity must be non-null, because its definition is used to construct the
                // check-in.
                val exercise = CheckIn(model.activity!!).also {
                    val value = it.subtype ?: it.subtype ?: it.type
                    cleverTapEventsHelper.logExerciseEvent(
                        eventName = "Cardio Activity Added",
                        methodName = "Manual",
                        type = value,
                        duration = durationInSeconds / 60,
                        heartRate = false
                    )
                    it.setProperty("duration", durationInSeconds)

                    // The converter is chosen from the profile's units: imperial profiles use the
                    // mile converter and all others the kilometer one. A missing distance is
                    // stored as 0.0.
                    val converter: UnitsConverter =
                        if (profile.unitsOrDefault == UnitsType.IMPERIAL) {
                            MileUnitsConverter()
                        } else
                            KilometerUnitsConverter()
                    it.setProperty(
                        "distance", model.distanceInKm?.let { distance ->
                            converter.convertToSIUnits(distance)
                        } ?: 0.0
                    )
                }
                listOf(exercise)
            }
            is MedicinesListModel -> {
                // Each medicine becomes its own check-in and logs its own event. An empty list
                // returns an empty result, so the stamping loop below does nothing.
                model.medicines.map { createMedicineCheckIn(it, profile) }.toList()
            }
            is WeightModel -> {
                cleverTapEventsHelper.logBodyWeightEvent("Body Weight - Complete", false)
                listOf(CheckIn("weight").also {
                    // Weight must be set and is converted from the profile's units to SI units.
                    // Body fat is stored as given and may be null.
                    it.setProperty(
                        "value", ConvertersUtils.getWeightConverter(profile.unitsOrDefault)
                            .convertToSIUnits(model.weightInUserUnits!!)
                    )
                    it.setProperty("fat", model.bodyFat)
                })
            }
            else -> {
                throw IllegalArgumentException("This type of model is not supported!")
            }
        }

        // A fresh social bundle is built for each check-in, and all of them share the model's
        // timestamp and group id. The cast requires every CheckIn here to be a MutableCheckIn.
        CheckInCategory.forEach {
            createSocialData(model.socialModel)?.also { data ->
                data.addCheckInSocialData(it as MutableCheckIn)
            }
            it.timestamp = model.socialModel.timestamp
            it.groupRemoteId = groupId
        }
        return CheckInCategory
    }

    /**
     * The event is logged per medicine, so a list of three medicines sends three events.
     */
    private fun createMedicineCheckIn(model: MedicineModel, profile: UserProfile): CheckIn {
        logGBEvents("medicine", model, "Medicine Added")
        return CheckinBuilder(CheckIn("medicine"), profile).apply {
            setValue("medicine_id", model.medicine.id)
            setValue("insulin_type", model.medicine.insulin_type)
            setValue("name", model.medicine.name)
            setValue("units", model.medicine.units)
            setValue("value", model.medicine.dosage)
        }.build()
    }


    /**
     * A new bundle is built on every call. A null image URL leaves imageUri null, and privacy is
     * always set to the default value.
     */
    private fun createSocialData(socialModel: SocialModel): CheckInSocialDataBundle? =
        CheckInSocialDataBundle().also {
            it.imageUri = socialModel.imageUrl?.let { uri -> Uri.parse(uri) }
            it.note = socialModel.notes
            it.setServerTags(socialModel.tags)
            it.privacy = Privacy.DEFAULT_VALUE.intValue
        }


    companion object {
        /**
         * Because it lives in the companion object, this logger is shared by every instance.
         */
        private val cleverTapEventsHelper: CleverTapEventsLogger = CleverTapEventsLogger()
    }

    private fun createQuickFoodAdd(
        quick: QuickAddCarbs,
        caloriesModel: CaloriesModel
    ): FoodSearchData {
        // Only non-null calories and carbs enter the nutrition map, and carbs are divided by 1000.
        // For example, carbs of 45000 give a totalCarbs of 45.0.
        return FoodSearchData().also {
            it.totalServings = 1.0
            it.totalServings = 1.0
            val map = mutableMapOf<String, Double>().apply {
                quick.calories?.let { calories -> put("calories", calories) }
                quick.carbs?.let { carbs -> put("totalCarbs", (carbs / 1000)) }
            }
            it.nutrition = map
            // The meal label comes from the current time of day, not from the entry's timestamp.
            it.meal = MealTimeHelper.getMealLabelByTimeOfDay();
            it.timestamp = caloriesModel.socialModel.timestamp
            val servingSize = ServingSizeData().also { sizeData ->
                sizeData.unit = "1 serving"
                sizeData.servingWeight = "1"
            }
            it.servingSize = servingSize
            // Every call generates a new remote id, so two identical quick adds become separate
            // items.
            it.setId(APIObjectUtils.generateNewRemoteId())
            it.type = "quick"
            it.servingSizes = Arrays.asList(servingSize)
            cleverTapEventsHelper.logEvent("Calories - Quick Add")
            val socialData = caloriesModel.socialModel
            // Notes are copied only when tags are also present. Without tags, neither is copied.
            if (socialData != null && socialData.tags != null) {
                it.tags = caloriesModel.socialModel.tags
                if (caloriesModel.socialModel.notes != null) {
                    it.note = caloriesModel.socialModel.notes
                }
            }
        }
    }
}
