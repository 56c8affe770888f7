package com.tellalio.android.argus.camera

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import com.tellalio.android.argus.utils.AppContextProvider

interface FlashlightService {
    fun getFlashlightAvailable(): Boolean
    fun supportsFlashMode(camera: Camera, flashModeTorch: String): Boolean

    class Default(val context: Context = AppContextProvider.getContext()) : FlashlightService {
        override fun getFlashlightAvailable(): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        }

        override fun supportsFlashMode(camera: Camera, flashModeTorch: String): Boolean {
            val params = camera.parameters
            return params.supportedFlashModes?.contains(flashModeTorch) ?: false
        }
    }
}
