package com.tellalio.android.instantheartrate

/** The activity hosting an [InstantHeartRateFragment] is told the result of a complete measurement. */
interface OnHeartMeasurementCompleteListener {
    fun onMeasurementComplete(fragment: InstantHeartRateFragment, metadata: HeartRateScanningMetadata)
}
