package com.tellalio.android.instantheartrate

import com.tellalio.android.heartrate2020.SessionEventEnum

enum class ScanningState(
) {
    /**
     * We don't know current scanning state
     */
    UNKNOWN,

    /**
     * We're in process of analyzing input image
     *
     * @see [com.tellalio.android.heartrate2020.SessionEventEnum.startRequested]
     */
    START,

    /**
     * Result is received
     *
     * @see [com.tellalio.android.heartrate2020.SessionEventEnum.end]
     */
    END,

    /**
     * Finger is detected but still we're in process of calculating/waiting
     * result
     *
     * @see [com.tellalio.android.heartrate2020.SessionEventEnum.start]
     */
    FINGER_DETECTED,

    /**
     * @see [com.tellalio.android.heartrate2020.SessionEventEnum.update]
     */
    UPDATE,

    /**
     * Scanning was canceled
     *
     * @see [com.tellalio.android.heartrate2020.SessionEventEnum.canceled]
     */
    CANCELED;

    companion object {
        /**
         * Maps a raw SessionEventEnum value. Any value not listed becomes UNKNOWN rather than
         * throwing.
         */
        fun fromSessionEventEnum(sessionEventEnumValue: Int) = when (sessionEventEnumValue) {
            SessionEventEnum.end.rawValue -> END
            // The library's "start" means the finger was detected. "startRequested" maps to START
            // instead.
            SessionEventEnum.start.rawValue -> FINGER_DETECTED
            SessionEventEnum.canceled.rawValue -> CANCELED
            SessionEventEnum.startRequested.rawValue -> START
            SessionEventEnum.update.rawValue -> UPDATE
            else -> UNKNOWN
        }
    }
}
