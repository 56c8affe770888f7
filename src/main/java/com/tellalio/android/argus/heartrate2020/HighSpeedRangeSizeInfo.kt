/*
 * Pairs an integer list with an Android Size as one immutable value.
 */
package com.tellalio.android.argus.heartrate2020

import android.util.Size

data class HighSpeedRangeSizeInfo(
    val range: List<Int>,
    val size: Size
)
