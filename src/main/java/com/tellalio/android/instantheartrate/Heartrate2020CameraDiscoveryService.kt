/*
 * Picks a camera id for heart-rate scanning by querying the Android camera service.
 * pickBackCameraId wraps the lookup in a Single, so the camera list is read only on subscription,
 * and takes the first id that allBackRgbCameras returns. That helper keeps back-facing lenses with
 * backward-compatible output and falls back to the first listed camera when none qualify.
 */
package com.tellalio.android.instantheartrate

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import io.reactivex.Single
import java.util.Arrays

class Heartrate2020CameraDiscoveryService : CameraDiscoveryService {
    override fun pickBackCameraId(): Single<String> {
        return Single.fromCallable {
            try {
                allBackRgbCameras().first()
            } catch (e: NoSuchElementException) {
                // Reached only when the device lists no cameras: the fallback's
                // cameraIdList.first() throws NoSuchElementException, so subscribers receive
                // SuitableCameraNotFoundException instead.
                throw SuitableCameraNotFoundException(e)
            }
        }
    }

    /**
     * A getter, so the system service is fetched again on every access; allBackRgbCameras reads it
     * once into a local.
     */
    private val cameraManager: CameraManager
        get() = AppContextProvider.getContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Back-facing cameras that report backward-compatible (RGB) output; falls back to the first camera
     * when none match.
     */
    private fun allBackRgbCameras() : List<String> {
        val result = arrayListOf<String>()
        val cameraManager = this.cameraManager
        Log.d(LOG_TAG, "cameraManager.cameraIdList " + Arrays.toString(cameraManager.cameraIdList))
        for (cameraId in cameraManager.cameraIdList) {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
            Log.d(LOG_TAG, "cameraCharacteristics $cameraCharacteristics")
            val isBack = cameraCharacteristics[CameraCharacteristics.LENS_FACING]!! == 1
            // A camera with no capability list counts as RGB.
            val isRgb = cameraCharacteristics[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) ?: true
            if (isBack && isRgb) result.add(cameraId)
        }
        if (result.isEmpty()) {
            result.add(cameraManager.cameraIdList.first())
        }
        return result.toList()
    }

    companion object {
        private val LOG_TAG = Heartrate2020CameraDiscoveryService::class.java.canonicalName
    }
}
