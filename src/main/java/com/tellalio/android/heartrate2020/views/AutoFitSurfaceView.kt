package com.tellalio.android.heartrate2020.views

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/** The camera preview surface of a heart-rate session. */
class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle)
