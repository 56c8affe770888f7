/*
 * Resting, maximum and current heart rate for drawing the rainbow gauge.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

data class HeartRateRainbowViewProgress(
    val restingHr: Int,
    val maxHr: Int,
    val hr: Int
)
