/*
 * Draws a line chart of continuous glucose readings for the oldest check-in, covering its start
 * and end times. onCreate picks the divider colour, and onCreateView finds the chart and the date
 * label. onViewCreated binds the scrub views and hides the view when the check-in lacks a start or
 * end. Otherwise it configures the chart, formats the date in the check-in's time zone and plots
 * glucose_profile if present. Selecting a point shows a preview label over it, and clearing the
 * selection hides it.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Glucose Continuous Glucose Monitor
 */
class GlucoseContinuousGraphFragment : CheckinDetailFragment() {

    private val mFormat = SimpleDateFormat("EEEE, MMM dd, yyyy", Locale.US) // date format
    /**
     * Their time zone is replaced in onViewCreated, so axis and scrub labels follow the check-in's
     * zone. With no locale argument they use the device default.
     */
    private val hoursTimeFormatter = SimpleDateFormat("hh:mm a")
    private val justHoursFormatter = SimpleDateFormat("ha")

    /**
     * Holds a colour resource id, not a colour; ContextCompat.getColor resolves it for the divider
     * and the left-axis grid.
     */
    private var dividerColorId = 0

    private lateinit var chart: LineChart
    private lateinit var dateTextValue: TextView

    /**
     * Assigned by ButterKnife.bind in onViewCreated; the highlight listener uses them when a point
     * is selected.
     */
    @BindView(R.id.graph_details_label) lateinit var scrubLabel: TextView
    @BindView(R.id.value_preview) lateinit var valuePreview: View



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Falls back to divider_dark both when the key is absent and when there are no
            // arguments.
            dividerColorId = it.getInt(DIVIDER_COLOR_ID, R.color.divider_dark)
        } ?: let {
            dividerColorId = R.color.divider_dark
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_glucose_continuous_graph, container, false)
        chart = fragmentView.findViewById(R.id.line_chart)
        dateTextValue = fragmentView.findViewById(R.id.dateValue)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)

        view.findViewById<View>(R.id.fragment_divider).setBackgroundColor(ContextCompat.getColor(requireContext(), dividerColorId))
        // Only a continuous reading (a start and an end time) has a graph; a plain reading hides it.
        if (!shouldShowFragment()) {
            view.visibility = View.GONE
            return
        }
        // shouldShowFragment just required a start and an end, so oldestCheckIn was non-null when
        // it was checked.
        val checkIn = oldestCheckIn!!

        // Runs before prepareGlucoseProfile, which then adds the left-axis limits and the data to
        // this configuration.
        initChart(checkIn)

        val date = Date(checkIn.start!!)
        // show all times in the check-in's own time zone
        val timeZone = DateUtils.establishTimeZone(checkIn)
        mFormat.timeZone = timeZone
        hoursTimeFormatter.timeZone = timeZone
        justHoursFormatter.timeZone = timeZone
        dateTextValue.text = mFormat.format(date)

        val startTime = checkIn.start ?: 0L
        if (checkIn.containsProperty("glucose_profile")) {
            prepareGlucoseProfile(checkIn, startTime,50f,50f)
        }
    }

    private fun prepareGlucoseProfile(
        checkIn: ICheckIn,
        startTime: Long,
        bloodSugarDefaultMinOffset: Float,
        bloodSugarDefaultMaxOffset: Float,
    ) {

        // Expected to be a list of pairs, where element 0 is an offset in milliseconds from the
        // start and element 1 is the reading; each pair needs both.
        val glucoseProfile = checkIn.getProperty("glucose_profile") as ArrayList<ArrayList<Number>>
        // With the 50 and 50 defaults passed from onViewCreated, the tracked range always includes
        // 50. For example, readings from 90 to 140 leave the minimum at 50 and raise the maximum
        // to 140.
        var bloodSugarMinOffset = bloodSugarDefaultMinOffset
        var bloodSugarMaxOffset = bloodSugarDefaultMaxOffset
        val values = mutableListOf<Entry>()
        for (glucoseValue in glucoseProfile) {
            val offsetMillis = glucoseValue[0].toLong()
            val bloodSugarValue = glucoseValue[1].toFloat()
            // x is the absolute time in epoch milliseconds (start plus offset), the same scale as
            // the x-axis limits set in initChart.
            values.add(Entry(offsetMillis.plus(startTime).toFloat(), bloodSugarValue))
            if (bloodSugarValue < bloodSugarMinOffset) {
                bloodSugarMinOffset = bloodSugarValue
            }
            if (bloodSugarValue > bloodSugarMaxOffset) {
                bloodSugarMaxOffset = bloodSugarValue
            }
        }
        val desDataSet = LineDataSet(values, "")
        desDataSet.circleColor = Color.WHITE
        desDataSet.setDrawValues(false)
        desDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.transparent)
        val lineData = LineData(desDataSet)
        // Equal limits occur only when every reading is exactly 50 or there are none. The maximum
        // then becomes 100, so the axis still has height.
        if (bloodSugarMaxOffset == bloodSugarMinOffset) {
            bloodSugarMaxOffset = (bloodSugarMinOffset + BLOOD_SUGAR_DEFAULT_MAX_OFFSET)
        }
        // The lower limit drops by half the range and the upper limit gains 50 of headroom. For 50
        // and 140 the axis runs from 5 to 190; for 50 and 100 it runs from 25 to 150.
        chart.axisLeft.axisMinimum = (bloodSugarMinOffset + (-(bloodSugarMaxOffset - bloodSugarMinOffset) / 2)).toFloat()
        chart.axisLeft.axisMaximum = (bloodSugarMaxOffset + BLOOD_SUGAR_DEFAULT_MAX_OFFSET)
        chart.data = lineData
        chart.invalidate()
        Log.d(TAG,"onViewCreated: ")
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    override fun shouldShowFragment(): Boolean {
        // Both a start and an end must be present, since a single-time reading has no span to
        // graph.
        return oldestCheckIn?.start != null && oldestCheckIn?.end != null
    }

    private fun initChart(checkIn: ICheckIn) {
        val startX = checkIn.start
        val endX = checkIn.end

        // no description text
        chart.description.isEnabled = false

        // enable touch gestures
        chart.setTouchEnabled(true)

        // disable pinch and double-tap zooming
        chart.setPinchZoom(false)
        chart.setDoubleTapToZoomEnabled(false)

        // A coefficient near 1 makes a fling decelerate slowly; 0 would stop it at once.
        chart.dragDecelerationFrictionCoef = 0.9f

        chart.setDrawGridBackground(false)
        // Dragging moves the highlight, so onValueSelected fires for each point passed and the
        // preview follows the finger.
        chart.setHighlightPerDragEnabled(true)

        setupValueHightlighting()

        chart.setBackgroundColor(Color.TRANSPARENT)

        val l = chart.legend
        l.isEnabled = false

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 10f
        xAxis.textColor = Color.WHITE
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.textColor = Color.WHITE

        // Pads two hours (7,200,000 ms) on each side and clamps the left limit at 0. A check-in
        // from 10:00 to 12:00 gets an axis from 08:00 to 14:00.
        xAxis.axisMinimum = maxOf((startX!! - 2 * 60 * 60 * 1000).toFloat(), 0f)
        xAxis.axisMaximum = endX!! + 2 * 60 * 60 * 1000f
        xAxis.valueFormatter = object : ValueFormatter() {
            // Labels show only the hour, such as 8AM, in the time zone set in onViewCreated.
            override fun getFormattedValue(value: Float): String {
                val time = Date(value.toLong())
                return justHoursFormatter.format(time)
            }
        }

        val leftAxis = chart.axisLeft
        leftAxis.setDrawGridLines(true)
        leftAxis.gridColor = ContextCompat.getColor(requireContext(), dividerColorId)
        leftAxis.setGranularityEnabled(true)
        leftAxis.setDrawAxisLine(true)
        leftAxis.textColor = Color.WHITE


        val rightAxis = chart.axisRight

        rightAxis.isEnabled = false
    }

    private fun setupValueHightlighting() {
        chart.setOnChartValueSelectedListener(object :OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry, h: Highlight) {
                valuePreview.visibility = View.VISIBLE
                val date = hoursTimeFormatter.format(entry.x.toLong())
                // The value is always labelled mg/dL here, and toSpanned turns the b tag into a
                // bold span.
                val value = "<b> ${GlucoseConverter.formatGlucose(entry.y)} mg/dL</b>"
                scrubLabel.text = (date + " " + value).toSpanned()

                // Centres the preview on the touched point: with xPx 300 and a measured width of
                // 120, x becomes 240.
                val scrubLabelWidth = valuePreview.measuredWidth
                val width: Float = h.xPx - scrubLabelWidth / 2
                valuePreview.x = width
            }

            override fun onNothingSelected() {
                valuePreview.visibility = View.GONE
            }

        })
    }

    companion object {
        /**
         * Serves as headroom above the highest reading and as the span when every reading sits at
         * one value.
         */
        private const val BLOOD_SUGAR_DEFAULT_MAX_OFFSET = 50f
        private const val DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID"
        private const val TAG = "GlucoseContinuousGraph"

        fun getTAG(): String {
            return TAG
        }
    }
}

// parses simple HTML markup such as <b> for the scrub label
fun String.toSpanned(): Spanned {
    // Legacy mode puts two newlines between block elements, while inline tags such as b become
    // spans.
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
