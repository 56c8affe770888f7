/*
 * Draws a line chart of the most recent samples, with the newest sample at the right edge.
 * updateChart stores the input newest-first, with x values spaced 1/30 s apart, and asks for a
 * redraw. onDraw fits the vertical scale to the last few seconds and strokes a path from right to
 * left. Width and height start at 1 and hold real sizes only after onLayout has run.
 */
package com.tellalio.android.instantheartrate.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class RealtimePulseView : View {
	private var pointCounter: Long = 0
	private val xrange = 4.0
	private var max = 0.0
	private var min = 0.0
	private val xMinMaxRange = xrange
	private var width = 1.0
	private var height = 1.0
	private val chartPath = Path()
	private val xM = 100.0
	private val xpoints = DoubleArray(maxPoints)
	private val ypoints = DoubleArray(maxPoints)
	private var density = 1f
	private val paint = Paint()

	/**
	 * Update Chart with array of points (sliding window of N seconds;
	 */
	fun updateChart(chartData: DoubleArray) {
		val dataSize = Math.min(chartData.size, ypoints.size)
		pointCounter = dataSize.toLong()
		val maxIndex = chartData.size - 1
		var i = 0
		while (i < dataSize) {
			// Index 0 gets the largest x, so currentPoint − xpoints[i] equals i/30, the sample's
			// age in seconds. With dataSize 90, xpoints[0]=3.0 and xpoints[30]=2.0, one second
			// older.
			xpoints[i] = (dataSize - i) * 1.0 / 30.0
			// Only the last dataSize entries of chartData are used, reversed so that index 0 is
			// the newest sample.
			ypoints[i] = chartData[maxIndex - i]
			i++
		}
		invalidate()
	}

	fun clear() {
		for (i in 0 until maxPoints) {
			ypoints[i] = 0.0
			xpoints[i] = 0.0
		}
		pointCounter = 0
	}

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
			: super(context, attrs, defStyleAttr, defStyleRes) {
		init()
	}

	private fun init() {
		val resource = context.resources
		val displayMetrics = resource.displayMetrics
		density = displayMetrics.density
		paint.setARGB(200, 255, 255, 255)
		paint.isAntiAlias = false
		paint.style = Paint.Style.STROKE
		paint.strokeWidth = 2 * density
	}

	override fun onDraw(canvas: Canvas) {
		val currentPoint = xpoints[0]
		calcMinMax()
		val initPointX = width - 2
		// Maps max to the top (0) and min to the bottom (height).
		val initPointY = (height - (ypoints[0] - min) / (max - min) * height)
		chartPath.reset()
		chartPath.moveTo(initPointX.toFloat(), initPointY.toFloat())
		for (i in 1 until maxPoints) {
			// An age of 4 s maps to x=0. With width 400, the sample at i=60 (2 s old) lands at
			// x=200.
			val pointX = width - (currentPoint - xpoints[i]) * width / xrange
			val pointY = (height - (ypoints[i] - min) / (max - min) * height)
			// Entries past pointCounter and zero values, such as those left by clear, are skipped,
			// which leaves gaps in the line.
			if (i < pointCounter && ypoints[i] != 0.0) {
				chartPath.lineTo(pointX.toFloat(), pointY.toFloat())
			}
			// The first sample older than 4 s is still drawn, just past the left edge, before the
			// loop stops.
			if (currentPoint - xpoints[i] > xrange) {
				// Too old data. Skipping render
				break
			}
		}
		canvas.drawPath(chartPath, paint)
	}

	private fun calcMinMax() {
		min = ypoints[0]
		max = ypoints[0]
		val currentPoint = xpoints[0]
		var i = 0
		// Scans the same 4 s window as onDraw but, unlike onDraw, also counts zero values.
		while (i < maxPoints && i < pointCounter) {
			min = if (ypoints[i] < min) ypoints[i] else min
			max = if (ypoints[i] > max) ypoints[i] else max
			if (currentPoint - xpoints[i] > xMinMaxRange) {
				break
			}
			i++
		}
		// Widens a flat range so onDraw never divides by zero. If every sample is 5.0, the range
		// becomes 4.5..5.5 and the line sits at mid-height.
		if (max == min) { min -= 0.5; max += 0.5 }
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		width = right - left.toDouble()
		height = bottom - top.toDouble()
	}

    companion object {
	    /**
	     * Each refresh tick is 33 ms;
	     */
	    const val maxPoints = (5 * 30 * 10)
    }
}
