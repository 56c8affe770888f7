package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

//  E D U  L I B  D I S P L A Y  T Y P E

/**
 * How a library category's cells are drawn: large cards or a compact list. An unknown value reads
 * as null.
 */
enum class EduLibApiDisplayType {
    @SerializedName("large") LARGE,
    @SerializedName("small") SMALL
}
