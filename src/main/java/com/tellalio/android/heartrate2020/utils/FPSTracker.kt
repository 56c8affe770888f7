/*
 * Logs a frames-per-second figure for a named stream every outputFrequency frames, using the
 * nanosecond span since the previous report.
 */
package com.tellalio.android.heartrate2020.utils

import android.os.SystemClock
import android.util.Log

class FPSTracker(val name: String) {
    val TAG = "FPSTracker"

    /**
     * Number of frames between FPS log outputs.
     */
    val outputFrequency = 240
    var frameCnt = 0
    var lastTimestamp = 0L

    fun newFrame() { newFrame(SystemClock.elapsedRealtimeNanos()) }

    fun newFrame(timestamp: Long) {
        if (lastTimestamp == 0L) lastTimestamp = timestamp
        frameCnt += 1

        if (frameCnt % outputFrequency == 0) {
            // For example 240 frames spanning 8,000,000,000 ns gives 240 / 8.0 = 30 fps.
            val fps = outputFrequency / ((timestamp - lastTimestamp) / 1_000_000_000.0) // seconds

            lastTimestamp = timestamp

            Thread(Runnable {
                Log.i(TAG, "FPS $name: $fps")
            }).start()
        }
    }
}
