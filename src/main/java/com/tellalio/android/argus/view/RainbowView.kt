/*
 * Draws a zone bar: a background drawable, a text label for each displayed section centred at a
 * fraction of the width, and a pointer made of a top and a bottom drawable at the current
 * progress. calculateProgress maps currentBpm to 0..1 between rHR and mHR, moves the pointer,
 * picks the current section and requests a redraw. Progress is kept as a fraction of the width, so
 * onSizeChanged can rescale the label text and the pointer to the new size.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.tellalio.android.argus.R

/**
 * This custom view is used to create the Rainbow graph: labelled sections
 * with a pointer marking the current progress.
 */
open class RainbowView : RelativeLayout {
    /**
     * positionPercentage is a 0..1 fraction of the view width where the label is centred; it only
     * affects drawing. A section with displayed false is not drawn but still counts when the
     * current section is chosen.
     */
    class Section(val text: String, val positionPercentage: Float, val colorRes: Int, private val displayed: Boolean = true) {
        fun isDisplayed(): Boolean {
            return displayed
        }
    }

    private lateinit var paint: Paint
    private lateinit var bounds: Rect
    private var drawableTop: Drawable? = null
    private var drawableBottom: Drawable? = null

    /**
     * Handles the progress to determine which section is being covered.
     */
    protected var progress = 0f
    var currentSection: Section? = null
        private set

    /**
     * sections drives current-section lookup by equal-width slots, while displayableSections is
     * only the subset that gets labels in onDraw.
     */
    protected var sections: List<Section> = emptyList()
    protected var displayableSections: List<Section> = emptyList()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        setUpUI(context)
        setUpBackground()
    }

    /**
     * Called from every constructor, so an override of this or of createSections runs before a
     * subclass's own property initializers.
     */
    protected open fun setUpUI(context: Context) {
        setWillNotDraw(false)
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.BLACK
        bounds = Rect()
        sections = createSections()
        displayableSections = sections.filter { it.isDisplayed() }
        drawableTop = ResourcesCompat.getDrawable(context.resources, R.drawable.heart_rate_indicator_top, context.theme)
        drawableBottom = ResourcesCompat.getDrawable(context.resources, R.drawable.heart_rate_indicator_bottom, context.theme)
    }

    protected open fun createSections(): MutableList<Section> {
        val sections = ArrayList<Section>()
        sections.add(Section("REST", .064f, R.color.rest_zone_section_color))
        sections.add(Section("WARM UP", .242f, R.color.warm_up_zone_section_color))
        sections.add(Section("FAT BURN", .418f, R.color.fat_burn_zone_section_color))
        sections.add(Section("CARDIO", .605f, R.color.cardio_zone_section_color))
        sections.add(Section("XTREME", .782f, R.color.extreme_zone_section_color))
        sections.add(Section("MAX", .932f, R.color.max_zone_section_color))
        return sections
    }

    protected open fun setUpBackground() {
        setBackgroundResource(backgroundResource)
    }

    private val backgroundResource: Int
        private get() = R.drawable.heart_rate_indicator_background

    /**
     * Labels are centred both ways. With height 100 and text bounds top -20, bottom 5,
     * heightCenter is 125 / 2 = 62 and the baseline is 57, so the text spans 37..62.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (section in displayableSections) {
            paint.getTextBounds(section.text, 0, section.text.length, bounds)
            val x = width * section.positionPercentage - bounds.exactCenterX()
            val heightCenter = (height + bounds.height()) / 2
            val y = (heightCenter - bounds.bottom).toFloat()
            canvas.drawText(section.text, x, y, paint)
        }
        drawableTop!!.draw(canvas)
        drawableBottom!!.draw(canvas)
    }

    /**
     * For rHR 60, mHR 180 and currentBpm 120, progress is 60 / 120 = 0.5, giving CARDIO with the
     * default sections. Readings outside the range are clamped, so 200 bpm gives 1. If mHR equals
     * rHR, the float division yields infinity, which is clamped, or NaN when currentBpm also
     * equals rHR, and NaN passes both checks.
     */
    fun calculateProgress(rHR: Int, mHR: Int, currentBpm: Int): Section? {
        progress = (currentBpm.toFloat() - rHR) / (mHR - rHR)
        if (progress < 0) progress = 0f
        if (progress > 1) progress = 1f
        reloadPointer()
        reloadCurrentSection()
        invalidate()
        return currentSection
    }

    private fun reloadCurrentSection() {
        // Truncates rather than rounds: with 6 sections, 0.5 gives index 3 (CARDIO) and 0.09 gives
        // index 0. Progress 1 gives 6, so the last section is used. An empty list throws
        // here.
        val index = (sections.size * progress).toInt()
        if (index >= sections.size) currentSection = sections.last() else currentSection = sections[index]
    }

    /**
     * Text size tracks the height, so a height of 90 gives a size of about 25.7. The pointer is
     * recomputed because width and height are 0 until layout.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        paint.textSize = (h / 3.5).toFloat()
        reloadPointer()
    }

    /**
     * For height 90, width 400 and progress 0.5, w is 20, left is 190, right is 210 and radius is
     * 14. The top drawable takes 0..14 and the bottom one 76..90.
     */
    protected open fun reloadPointer() {
        val w = (height / 4.5).toInt()
        val left = ((progress * width - w / 2.0)).toInt()
        val right = left + w
        val radius = (w / ASSET_RATIO).toInt()
        drawableTop!!.setBounds(left, 0, right, radius)
        drawableBottom!!.setBounds(left, height - radius, right, height)
    }

    companion object {
        /**
         * Divides the pointer width to give the height of each pointer drawable.
         */
        const val ASSET_RATIO = 1.375f
    }
}
