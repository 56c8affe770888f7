/*
 * Lets any Activity switch to fullscreen through UiUtils.setupFullscreen.
 */
package com.tellalio.android.argus.utils

import android.app.Activity

object ActivityUtils {

    /**
     * Fullscreen setup
     */
    fun Activity.setupFullscreen() {
        UiUtils.setupFullscreen(this)
    }
}
