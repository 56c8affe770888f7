package com.tellalio.android.instantheartrate

import io.reactivex.Single

/** Finds the camera a measurement uses. */
interface CameraDiscoveryService {
    /** The id of the back camera; fails with [SuitableCameraNotFoundException] when there is none. */
    fun pickBackCameraId(): Single<String>
}
