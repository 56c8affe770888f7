/*
 * A heart-rate component event that carries updated scanning metadata.
 */
package com.tellalio.android.instantheartrate

data class OnStateUpdated(
    val data: HeartRateScanningMetadata
) : HeartRateComponent.Event
