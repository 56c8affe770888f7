package com.tellalio.android.argus.heart_rate_details

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The pages of the heart-rate zones info sheet: each shows only what its layout holds. */
class StartMeasurementZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)

class WarmUpZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)

class FatBurnZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)

class CardioZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)

class ExtremeZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)

class MaxZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)

class TheKarvonenFormulaZoneInfoHolder(view: View) : RecyclerView.ViewHolder(view)
