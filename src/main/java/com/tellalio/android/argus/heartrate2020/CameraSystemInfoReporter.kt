/*
 * Writes one info log line per camera the system reports, listing its facing, its auto-exposure
 * target frame-rate ranges, and each high-speed frame-rate range paired with every video size
 * offered for it.
 */
package com.tellalio.android.argus.heartrate2020

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log

/** Logs what the device's cameras offer for measuring: facing, frame-rate ranges and high-speed ranges with sizes. */
class CameraSystemInfoReporter(private val context: Context) {
    companion object {
        private const val LOG_TAG = "CameraSystemInfo"

        @JvmStatic
        fun withDefaultContext() = CameraSystemInfoReporter(AppContextProvider.getContext())
    }

    fun reportCameraSystemInfo() {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        for (id in manager.cameraIdList) {
            val c = manager.getCameraCharacteristics(id)
            // Each high-speed range is expanded to one HighSpeedRangeSizeInfo per size, so a range
            // of 120 to 240 fps with two sizes yields two entries; a camera with no stream
            // configuration map logs an empty list.
            val highSpeed = c[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]?.let { map ->
                map.highSpeedVideoFpsRanges.flatMap { range ->
                    map.getHighSpeedVideoSizesFor(range).map { HighSpeedRangeSizeInfo(listOf(range.lower, range.upper), it) }
                }
            } ?: emptyList()
            Log.i(LOG_TAG, "camera $id facing=${c[CameraCharacteristics.LENS_FACING]} " +
                    "fps=${c[CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES]?.joinToString()} highSpeed=$highSpeed")
        }
    }
}
