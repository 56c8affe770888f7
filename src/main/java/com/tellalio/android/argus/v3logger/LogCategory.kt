package com.tellalio.android.argus.v3logger

import android.os.Parcelable

/**
 * One category of the multi-category logger: its icon key (resolved by the implementation), its
 * display name and its [Type].
 */
interface LogCategory : Parcelable {

    fun drawable(): String

    fun name(): String

    fun type(): Type

    enum class Type {
        GLUCOSE,
        MEDICINE,
        CARBS,
        EXERCISE,
        WEIGHT,
        A1C,
        BLOOD_PRESSURE,
        KETONES
    }
}
