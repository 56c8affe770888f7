package com.tellalio.android.argus.insights

import android.graphics.drawable.Drawable
import com.github.mikephil.charting.data.Entry
import com.tellalio.android.argus.api.model.ICheckIn

/**
 * One point of the insights graph: x from the check-in's time within the span, y its value, drawn
 * as the icon; the check-in rides along as the entry's data.
 */
class InsightGraphItem(x: Float, y: Float, icon: Drawable, val checkIn: ICheckIn) : Entry(x, y, icon, checkIn)
