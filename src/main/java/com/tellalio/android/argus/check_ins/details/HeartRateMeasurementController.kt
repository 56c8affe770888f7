/*
 * Declares how heart-rate readings, either a saved CheckIn or fresh HeartRateScanningMetadata, are
 * handed off for handling and syncing. The overloads differ in which options the caller supplies:
 * a tag to select, a request code, or whether to show the rater. Several overloads take an
 * optional callback that receives the resulting check-in.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata

interface HeartRateMeasurementController {

    interface OnHandleHeartRateMeasurementComplete {
        /**
         * The result arrives as the ICheckIn interface, not as the concrete CheckIn.
         */
        fun onComplete(showRater: Boolean, checkin: ICheckIn)
    }

    fun handleHeartRateMeasurement(checkIn: CheckIn)

    fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata)

    /**
     * Only the callback has a default here, so callers must pass the tag and the request code,
     * even when they are null.
     */
    fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, tagToSelect: String?, checkinDetailActivityRequestCode: Int?, onComplete: OnHandleHeartRateMeasurementComplete? = null)

    fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, showRater: Boolean, checkinDetailActivityRequestCode: Int? = null, onComplete: OnHandleHeartRateMeasurementComplete? = null)

    fun handleHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, showRater: Boolean, tagToSelect: String? = null, checkinDetailActivityRequestCode: Int? = null, onComplete: OnHandleHeartRateMeasurementComplete? = null)

    fun handlefromSetUpHeartRateMeasurement(heartRateValue: HeartRateScanningMetadata, onComplete: OnHandleHeartRateMeasurementComplete? = null)

    fun synchronizeMeasurement(checkInsFile: CheckIn)
}
