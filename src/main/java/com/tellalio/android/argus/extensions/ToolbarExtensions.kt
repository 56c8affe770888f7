package com.tellalio.android.argus.extensions

import android.app.Activity
import android.content.ContextWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

/**
 * Shows the back arrow on the toolbar; tapping it finishes the activity the toolbar is in.
 */
fun Toolbar.setupFinishableBack(): Toolbar {
    navigationIcon = ContextCompat.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { findActivity()?.finish() }
    return this
}

private fun Toolbar.findActivity(): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
