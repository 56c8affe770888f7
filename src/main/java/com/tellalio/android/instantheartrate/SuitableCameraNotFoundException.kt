package com.tellalio.android.instantheartrate

/** The device has no camera that a heart-rate measurement can use. */
class SuitableCameraNotFoundException(cause: Throwable) : Exception(cause)
