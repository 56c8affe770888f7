package com.tellalio.android.argus.common

/** A view that can close itself. */
interface CanFinish {
    fun finish()
}
