/*
 * Event reporting a scanning state, with optional metadata defaulting to null.
 */
package com.tellalio.android.instantheartrate

data class OnSessionEvent(
    val state: ScanningState,
    val scanningMetadata: HeartRateScanningMetadata? = null
) : HeartRateComponent.Event
