/*
 * Builds a custom ViewGroup that creates its child views in code and places each one by hand
 * around its own center, using fixed fractions of its width and height. Every constructor calls
 * init, which creates the children and adds most of them in a set order; that order decides which
 * child draws on top. onLayout positions the children only when the bounds change, and it sets
 * center, which the label alignment helper needs. onBeat flashes the red heart and schedules a
 * handler callback to hide it again after one beat period.
 */
package com.tellalio.android.instantheartrate.view

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R

/**
 * This view represents the main visual part of the layout for InstantHeartRate.
 * It displays the main monitoring part of the UI in a circle.
 */
class MonitorViewNew : ViewGroup {
    private var w = 0
    private var h = 0
    /**
     * Stays null until the first onLayout with changed bounds; every !! use of it sits in onLayout
     * or in a helper called from there after it is assigned.
     */
    private var center: Point? = null
    /**
     * Created in init but never passed to addView in this class, though onLayout still gives it
     * bounds.
     */
    lateinit var lcd: MonitorViewLCD

    lateinit var monitorBg: MeasuringProgress
    lateinit var statusLabel: TextView
    lateinit var bpmUnit: TextView
    lateinit var lock: ImageView
    lateinit var measurementLabel: TextView

    lateinit var heart: ImageView
    lateinit var heartRed: ImageView

    /**
     * Graphical representation of the current heart rate
     */
    lateinit var graph: RealtimePulseView

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * hide runnable runs on that thread.
     */
    val heartAnimRunnableHandler = Handler()
    /**
     * Uses INVISIBLE rather than GONE, so the red heart keeps its laid-out bounds between beats.
     */
    private val heartAnimRunnable = Runnable { heartRed.visibility = View.INVISIBLE }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    fun setStatusLabelText(text: String) {
        statusLabel.text = text
    }

    fun setStatusLabelVisibility(visible: Int) {
        statusLabel.visibility = visible
    }

    /**
     * init adds statusLabel, so this returns true unless a caller has removed it. Check it before
     * addStatusLabelView, because addView throws if the child already has a parent.
     */
    fun hasStatusLabelParent(): Boolean {
        return statusLabel.parent != null
    }

    fun addStatusLabelView() {
        addView(statusLabel)
    }

    /**
     * Display a "heart beat" for the user
     */
    fun onBeat(bpm: Int) {
        // Drops any pending hide first, so a beat that arrives early restarts the timer and at
        // most one hide is queued.
        heartAnimRunnableHandler.removeCallbacks(heartAnimRunnable)
        heartRed.visibility = View.VISIBLE
        // At 120 bpm the red heart stays visible for 500 ms; at 0 bpm the hide is posted with no
        // delay.
        heartAnimRunnableHandler.postDelayed(heartAnimRunnable, this.calculateHeartAnimationPeriod(bpm).toLong())
    }

    /**
     * Runs before statusLabel is added, so the lock and the measurement label draw beneath the
     * status label.
     */
    private fun initLock() {
        lock = ImageView(context)
        lock.id = R.id.monitorViewNewLock
        lock.setImageResource(R.drawable.lock)
        lock.tag = "lock_button"
        lock.visibility = View.GONE
        addView(lock)
        measurementLabel = TextView(context)
        measurementLabel.id = R.id.monitorViewNewMeasurementLabel
        measurementLabel.text = context.getString(R.string.get_more_measurements)
        measurementLabel.gravity = Gravity.CENTER
        measurementLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        measurementLabel.typeface = Typeface.DEFAULT_BOLD
        measurementLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
        measurementLabel.visibility = View.GONE
        // onLayout gives this label explicit bounds, so these MATCH_PARENT params do not decide
        // where it is placed.
        measurementLabel.layoutParams = LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT
        )
        addView(measurementLabel)
    }

    private fun init() {
        monitorBg = MeasuringProgress(context)
        monitorBg.id = R.id.monitorViewNewMonitorBg
        addView(monitorBg)

        lcd = MonitorViewLCD(context)

        statusLabel = TextView(context)
        statusLabel.id = R.id.monitorViewNewStatusLabel
        statusLabel.text = context.getString(R.string.status_detecting)
        statusLabel.gravity = Gravity.CENTER
        statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        statusLabel.typeface = Typeface.DEFAULT_BOLD
        statusLabel.setTextColor(ContextCompat.getColor(context, R.color.instant_heart_rate_measuring_color))
        statusLabel.visibility = View.VISIBLE
        initLock()
        addView(statusLabel)

        bpmUnit = TextView(context)
        bpmUnit.id = R.id.monitorViewNewBpmUnit
        bpmUnit.text = "bpm"
        bpmUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        bpmUnit.typeface = Typeface.DEFAULT_BOLD
        bpmUnit.setTextColor(ContextCompat.getColor(context, R.color.white))
        bpmUnit.visibility = View.GONE
        bpmUnit.layoutParams = LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT
        )
        addView(bpmUnit)
        // Runs after bpmUnit is added, so both heart images draw above the unit label.
        initHearts()
        graph = RealtimePulseView(context)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // When the bounds are unchanged, the children keep the positions from the previous layout
        // pass.
        if (!changed) {
            return
        }
        w = r - l
        h = b - t
        center = Point(w / 2, h / 2)
        monitorBg.layout(0, 0, width, height)
        // For a 680x680 view, lcdWidth is 70, lcdHeight is 110 and the center is (340,340).
        val lcdWidth = w * 0.10294118f
        val lcdHeight = h * 0.16176471f
        // The LCD spans two lcdWidths left of center and one to the right, shifted 5 px left: x
        // 195..405, y 285..395 in the 680 example.
        lcd.layout((center!!.x - lcdWidth * 2 + -5f).toInt(), (center!!.y - lcdHeight / 2).toInt(), (center!!.x + lcdWidth + -5f).toInt(), (center!!.y + lcdHeight / 2).toInt())
        val staturWidth = w * 0.35294118f
        val staturHeigth = h * 0.16176471f
        // In the 680 example the label's bottom edge is 340 - 110/2.6 ≈ 297, its top is about 187,
        // and it spans x 220..460.
        statusLabel.layout(
          (center!!.x - staturWidth / 2).toInt(),
          (center!!.y - lcdHeight / 2.6 - staturHeigth).toInt(),
          (center!!.x + staturWidth / 2).toInt(),
          (center!!.y - lcdHeight / 2.6).toInt()
        )
        statusLabel.measure(staturWidth.toInt(), staturHeigth.toInt())
        // A square with side 45% of lcdHeight, so 49 px in the 680 example, placed at (408,286)
        // against the LCD's right edge.
        val heartWidth = (lcdHeight * 0.45).toInt()
        val heartHeight = heartWidth
        val heartX = (center!!.x + lcdWidth).toInt() - 2
        val heartY = (center!!.y - lcdHeight / 2).toInt() + 1

        // The lock band runs from lcdHeight/1.2 above center to the status label's bottom edge,
        // and margin_value shifts both edges up.
        val heights = (center!!.y - lcdHeight / 1.2).toInt()
        val left = (center!!.x - staturWidth / 2).toInt()
        lock.layout(
          left,
          heights - resources.getDimensionPixelOffset(R.dimen.margin_value),
          (center!!.x + staturWidth / 2).toInt(),
          (center!!.y - resources.getDimensionPixelOffset(R.dimen.margin_value) - lcdHeight / 2.6).toInt()
        )

        if (this::heart.isInitialized && this::heartRed.isInitialized) {
            heart.layout(heartX, heartY, heartX + heartWidth, heartY + heartHeight)
            heartRed.layout(heartX, heartY, heartX + heartWidth, heartY + heartHeight)
            // The unit label takes the heart's box, moved down and widened by
            // margin_measurement_value.
            bpmUnit.layout(heartX, heartY + resources.getDimensionPixelOffset(R.dimen.margin_measurement_value), heartX + heartWidth + resources.getDimensionPixelOffset(R.dimen.margin_measurement_value), heartY + heartHeight + resources.getDimensionPixelOffset(R.dimen.margin_measurement_value))
        }
        val graphWidth = w * 0.29411766f
        val graphHeight = h * 0.14705883f * 0.8f
        // In the 680 example graphWidth is 200, so the measurement label spans x 228..461; its top
        // sits bottom_navigation_underline_width above center and its height is graphHeight, which
        // is 80.
        alignStartMeasurementInsideCircle(graphWidth, graphHeight)
        // Position the graph
        if (this::graph.isInitialized) {
            // In the 680 example the graph spans x 240..440 and y 406..475, just below the LCD.
            graph.layout(
              (center!!.x - graphWidth / 2).toInt(),
              (center!!.y + lcdHeight / 2.0 * 1.2).toInt(),
              (center!!.x + graphWidth / 2).toInt(),
              (center!!.y + lcdHeight / 2 + graphHeight).toInt()
            )
        }
    }

    /**
     * Needs center to be set, so call it only from onLayout after that assignment.
     */
    private fun alignStartMeasurementInsideCircle(graphWidth: Float, graphHeight: Float) {
        measurementLabel.layout(
          (center!!.x - graphWidth / 1.8).toInt(),
          (center!!.y - resources.getDimensionPixelOffset(R.dimen.bottom_navigation_underline_width)),
          (center!!.x + graphWidth / 1.65).toInt(),
          (center!!.y - resources.getDimensionPixelOffset(R.dimen.bottom_navigation_underline_width) + graphHeight).toInt()
        )
    }

    /**
     * Both hearts get identical bounds, and heartRed is added second so it covers the plain heart
     * whenever onBeat makes it visible.
     */
    private fun initHearts() {
        heart = ImageView(context)
        heart.id = R.id.monitorViewHeart
        heart.setImageResource(R.drawable.heart)
        heart.scaleType = ImageView.ScaleType.FIT_XY
        heart.tag = "heart_button"
        heart.visibility = View.GONE
        heartRed = ImageView(context)
        heartRed.id = R.id.monitorViewHeartRed
        heartRed.setImageResource(R.drawable.heart_red)
        heartRed.scaleType = ImageView.ScaleType.FIT_XY
        heartRed.tag = "heart_button_red"
        heartRed.visibility = View.GONE
        addView(heart)
        addView(heartRed)
    }

    /**
     * Set the status label text color.
     *
     * @param colorRes The R.color static integer which is to be applied.
     */
    fun setStatusLabelTextColor(colorRes: Int) {
        // colorRes must be a color resource id; ContextCompat.getColor throws
        // Resources.NotFoundException for an id it cannot resolve.
        statusLabel.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * Produce the period of heart beat animation at [bpm] beats per minute.
     *
     * @param bpm The bpm rate for which to calculate the heart beat period.
     * @return The time in milliseconds for a single heart beat.
     */
    private fun calculateHeartAnimationPeriod(bpm: Int): Long {
        // Guards the division below; a bpm of 0 gives a 0 ms period.
        if (bpm == 0) {
            return 0L
        }
        // At 72 bpm: 1.2 beats per second, 1000 / 1.2 ≈ 833.3, which toLong truncates to 833 ms.
        val bps = bpm.toDouble() / 60
        val period = 1000.0 / bps
        return period.toLong()
    }

    companion object {
        /**
         * Holds the fully qualified class name.
         */
        private val LOG_TAG = MonitorViewNew::class.java.name
    }
}
