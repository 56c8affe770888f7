/*
 * A heart-rate zone bar built on RainbowView. It inflates its own layout before the base setup
 * runs, then paints the bar with a six-colour left-to-right gradient. It also supplies six
 * labelled sections and places a pointer over the bar according to progress. The sections use the
 * same colour resources in the same order as the gradient, so labels and colours line up.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.instantheartrate.utils.Utils

class HeartRateDetailsRainbowView : RainbowView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setUpUI(context: Context) {
        // Inflating before calling super means any views the base setup looks up already exist
        // inside this view.
        LayoutInflater.from(context).inflate(R.layout.view_heart_rate_details_rainbow_view, this)
        super.setUpUI(context)
    }

    override fun setUpBackground() {
        val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                        ContextCompat.getColor(context, R.color.heart_rate_details_rest_zone_section_color),
                        ContextCompat.getColor(context, R.color.heart_rate_details_warm_up_zone_section_color),
                        ContextCompat.getColor(context, R.color.heart_rate_details_fat_burn_zone_section_color),
                        ContextCompat.getColor(context, R.color.heart_rate_details_cardio_zone_section_color),
                        ContextCompat.getColor(context, R.color.heart_rate_details_extreme_zone_section_color),
                        ContextCompat.getColor(context, R.color.heart_rate_details_max_zone_section_color)
                )
        )
        gradientDrawable.cornerRadius = Utils.convertPixelsToDp(100).toFloat()
        findViewById<ImageView>(R.id.rainbowBar).background = gradientDrawable
    }

    override fun createSections(): MutableList<Section> {
        val sections: MutableList<Section> = ArrayList<Section>()
        // Sections are listed left to right in the gradient's colour order. Their float values
        // rise from 0.064 to 0.932, and all stay below 1.
        sections.add(Section("REST", 0.064f, R.color.heart_rate_details_rest_zone_section_color, false))
        sections.add(Section("WARM UP", 0.242f, R.color.heart_rate_details_warm_up_zone_section_color, false))
        sections.add(Section("FAT BURN", 0.418f, R.color.heart_rate_details_fat_burn_zone_section_color, false))
        sections.add(Section("CARDIO", 0.605f, R.color.heart_rate_details_cardio_zone_section_color, false))
        sections.add(Section("XTREME", 0.782f, R.color.heart_rate_details_extreme_zone_section_color, false))
        sections.add(Section("MAX", 0.932f, R.color.heart_rate_details_max_zone_section_color, false))
        return sections
    }

    override fun reloadPointer() {
        // Progress times the view's measured width gives a pixel x; for example, 0.5 on a 400 px
        // view gives 200.
        val progress = this.progress * this.measuredWidth
        val pointerWidthHalf = findViewById<ConstraintLayout>(R.id.pointer).measuredWidth / 2
        // This is where the pointer's left edge falls when the pointer is centred on x; with a 40
        // px pointer, 200 - 20 = 180.
        val rightRestriction = progress - pointerWidthHalf
        // When the left edge would fall below 0, translationX is pinned at 0.
        if (rightRestriction >= 0) {
            // The value is capped so the pointer's right edge stays inside the view. On a 400 px
            // view with a 40 px pointer the cap is 360, so progress 0.99 gives 376, which is cut
            // to 360. Before measuring, both widths are 0, so the result is 0.
            findViewById<ConstraintLayout>(R.id.pointer).translationX = (rightRestriction)
                    .coerceAtMost(this.measuredWidth.toFloat() - findViewById<ConstraintLayout>(R.id.pointer).measuredWidth)
        } else {
            findViewById<ConstraintLayout>(R.id.pointer).translationX = 0f
        }
    }
}
