/*
 * A heart-rate component event that carries new chart values as doubles.
 */
package com.tellalio.android.instantheartrate

data class OnChartUpdated(
    val chartData: DoubleArray
) : HeartRateComponent.Event
