/*
 * Describes a log category by a raw icon key, a display name and a type, and offers one shared
 * preset instance per logger category. The key is resolved through ArgusIconMap only when
 * drawable() is called, so parcelling carries the key, not the resolved icon.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.main_menu.ArgusIconMap

class LogCategoryImpl(
    private val drawable: String,
    private val name: String,
    private val type: LogCategory.Type
) : LogCategory {

    /**
     * Looks the stored key up in the ArgusIconMap instance on every call; nothing is cached.
     */
    override fun drawable(): String = ArgusIconMap.getInstance()[drawable]
    override fun name(): String = name
    override fun type(): LogCategory.Type = type

    companion object CREATOR : Parcelable.Creator<LogCategoryImpl> {

        private const val MEDICINE_NAME = "Medicine"
        private const val CARBS_NAME = "Carbs"
        private const val EXERCISE_NAME = "Exercise"
        private const val WEIGHT_NAME = "Weight"
        private val BLOOD_GLUCOSE_NAME: String = "Blood Glucose"

        private const val AIC_NAME = "A1C"
        private const val BLOOD_PRESSURE_NAME = "Blood Pressure"
        private const val KETONES_NAME = "Ketones"

        /**
         * Each preset pairs an icon key with a name constant above; equals is not overridden, so
         * comparing with a preset is an identity check and a category restored from a parcel never
         * equals one.
         */
        val MEDICINE = LogCategoryImpl("argus-GB-medication", MEDICINE_NAME, LogCategory.Type.MEDICINE)
        val CARBS = LogCategoryImpl("argus-GB-carbs", CARBS_NAME, LogCategory.Type.CARBS)
        val EXERCISES = LogCategoryImpl("activities", EXERCISE_NAME, LogCategory.Type.EXERCISE)
        val ARGUS_WEIGHT = LogCategoryImpl("argus-weight", WEIGHT_NAME, LogCategory.Type.WEIGHT)
        val A1C = LogCategoryImpl("GB-A1C", AIC_NAME, LogCategory.Type.A1C)
        val BLOOD_PRESSURE = LogCategoryImpl("blood-sugar", BLOOD_PRESSURE_NAME, LogCategory.Type.BLOOD_PRESSURE)
        val ARGUS_KETONES = LogCategoryImpl("argus-ketones", KETONES_NAME, LogCategory.Type.KETONES)
        val BLOOD_GLUCOSE = LogCategoryImpl("argus-GB-glucose2", BLOOD_GLUCOSE_NAME, LogCategory.Type.GLUCOSE)

        override fun createFromParcel(parcel: Parcel): LogCategoryImpl = LogCategoryImpl(parcel)

        override fun newArray(size: Int): Array<LogCategoryImpl?> = arrayOfNulls(size)
    }

    /**
     * The type travels as its enum name, so valueOf throws IllegalArgumentException if the parcel
     * holds a name Type no longer has.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        LogCategory.Type.valueOf(parcel.readString()!!)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(drawable)
        parcel.writeString(name)
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int = 0
}
