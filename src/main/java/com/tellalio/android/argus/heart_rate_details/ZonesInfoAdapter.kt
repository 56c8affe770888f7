/*
 * Supplies the zone info pages to the ViewPager2. Each item's type selects both the layout to
 * inflate and the holder class that wraps it. The pages are fixed layouts, so binding writes no
 * data into them, and the page count is simply the list size.
 */
package com.tellalio.android.argus.heart_rate_details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R

/**
 * With the default empty list the pager shows no pages.
 */
class ZonesInfoAdapter(private val items: List<HeartRateZoneInfo> = ArrayList()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every HeartRateZoneInfo passed in must carry one of these seven constants. Any other
        // type reaches the else branch and throws during view creation.
        return when (viewType) {
            HeartRateZoneInfo.START_MEASUREMENT_VIEW_TYPE ->
                StartMeasurementZoneInfoHolder(inflate(R.layout.view_heart_rate_start_measurement_zone_info_page, parent))
            HeartRateZoneInfo.WARM_UP_VIEW_TYPE ->
                WarmUpZoneInfoHolder(inflate(R.layout.view_heart_rate_warm_up_zone_info_page, parent))
            HeartRateZoneInfo.FAT_BURN_VIEW_TYPE ->
                FatBurnZoneInfoHolder(inflate(R.layout.view_heart_rate_fat_burn_zone_info_page, parent))
            HeartRateZoneInfo.CARDIO_VIEW_TYPE ->
                CardioZoneInfoHolder(inflate(R.layout.view_heart_rate_cardio_zone_info_page, parent))
            HeartRateZoneInfo.EXTREME_VIEW_TYPE ->
                ExtremeZoneInfoHolder(inflate(R.layout.view_heart_rate_extreme_zone_info_page, parent))
            HeartRateZoneInfo.MAX_VIEW_TYPE ->
                MaxZoneInfoHolder(inflate(R.layout.view_heart_rate_max_zone_info_page, parent))
            HeartRateZoneInfo.THE_KARVONEN_FORMULA_VIEW_TYPE ->
                TheKarvonenFormulaZoneInfoHolder(inflate(R.layout.view_heart_rate_karvonen_formula_zone_info_page, parent))
            else -> throw RuntimeException("Unknown view type")
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself. The parent is still passed
     * so the layout's params are resolved against it.
     */
    private fun inflate(id: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(id, parent, false)


    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Left empty because every page's content comes entirely from its inflated layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
