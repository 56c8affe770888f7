package com.tellalio.android.argus.addmulticheckin.ui

/**
 * The row kinds of a check-in list; the ordinal is the RecyclerView view type.
 */
enum class CheckInItemViewType {
    VALUE_CHECKIN_ITEM,
    GLUCOSE_ITEM,
    BLOOD_PRESSURE_ITEM,
    KETONES_ITEM,
    WEIGHT_ITEM,
    MEDICINE_ITEM,
    CONSUMED_CALORIES_ITEM,
    FOOD_ITEM,
    MULTI_FOOD_ITEM
}
