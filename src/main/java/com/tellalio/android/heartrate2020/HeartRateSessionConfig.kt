package com.tellalio.android.heartrate2020

/** Which camera a session measures with. */
class HeartRateSessionConfig(val cameraId: String)
