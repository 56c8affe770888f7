/*
 * Renders tag items as Material chips inside a given ChipGroup, without a RecyclerView. loadItems
 * replaces the stored list and then calls notifyItemsChanged. That method removes every existing
 * chip and inflates a fresh one for each item, in list order. Every chip reports taps through the
 * same callback, which carries no information about which item was tapped.
 */
package com.tellalio.android.argus.heart_rate_details

import android.content.res.ColorStateList
import android.view.LayoutInflater
import androidx.core.graphics.ColorUtils
import com.tellalio.android.argus.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class HeartRateDetailsTagChipGroupAdapter(
    val chipGroup: ChipGroup,
    private val items: MutableList<TagItem> = mutableListOf(),
    private val onItemClick: () -> Unit
) {

    fun loadItems(items: List<TagItem>) {
        this.items.clear()
        this.items.addAll(items)

        notifyItemsChanged()
    }

    fun notifyItemsChanged() {
        chipGroup.removeAllViews()
        items.forEach { item ->
            val chip = LayoutInflater.from(chipGroup.context).inflate(R.layout.view_heart_rate_details_tag, chipGroup, false) as Chip
            chip.text = item.text
            // Only tags with a color resource are tinted. The background uses that color at alpha
            // 80 out of 255, while the text and stroke use the full color. Chips without a color
            // keep the layout's default look.
            item.color?.let { colorRes ->
                val color = chipGroup.resources.getColor(colorRes, chipGroup.context.theme)
                chip.chipBackgroundColor = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 80))
                chip.setTextColor(color)
                chip.setChipStrokeColorResource(colorRes)
            }
            chip.setOnClickListener {
                onItemClick()
            }
            chipGroup.addView(chip)
        }
    }

}
