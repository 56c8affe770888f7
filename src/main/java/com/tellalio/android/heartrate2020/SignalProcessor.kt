package com.tellalio.android.heartrate2020

import kotlin.math.abs

/**
 * Fingertip photoplethysmography: the mean red brightness of each camera frame falls a little with every pulse of
 * blood. Samples are DC-filtered and smoothed, beats are the peaks of the inverted signal, and the heart rate is
 * 60 / the median of the recent beat intervals.
 */
class SignalProcessor {
    companion object {
        /** Red brightness (0..255) above which, with red dominating green, a finger covers the lit lens. */
        const val FINGER_MIN_RED = 90.0
        const val FINGER_RED_TO_GREEN = 1.8
        private const val DC_POLE = 0.93
        private const val SMOOTHING_TAPS = 4
        private const val WAVEFORM_SAMPLES = 150
        /** Beats closer than this (200 bpm) are one beat; intervals outside 40..200 bpm are noise. */
        private const val MIN_BEAT_INTERVAL = 0.3
        private const val MAX_BEAT_INTERVAL = 1.5
        private const val INTERVALS_FOR_RATE = 3
        private const val KEPT_INTERVALS = 10
    }

    private var lastInput = Double.NaN
    private var dcOutput = 0.0
    private val smoothing = ArrayDeque<Double>()
    private val waveform = ArrayDeque<Double>()
    private val intervals = ArrayDeque<Double>()
    private var startTime = Double.NaN
    private var lastBeatTime = Double.NaN
    private var previous = 0.0
    private var beforePrevious = 0.0
    private var previousTime = 0.0
    private var peakLevel = 0.0

    /** Seconds of signal since the first sample. */
    var duration = 0.0
        private set

    /** Heart rate in bpm, or 0 until enough beats were seen. */
    var heartrate = 0.0
        private set

    fun reset() {
        lastInput = Double.NaN; dcOutput = 0.0; smoothing.clear(); waveform.clear(); intervals.clear()
        startTime = Double.NaN; lastBeatTime = Double.NaN; previous = 0.0; beforePrevious = 0.0
        peakLevel = 0.0; duration = 0.0; heartrate = 0.0
    }

    /** Adds one frame's mean red brightness taken at [seconds]; returns true when the sample completed a beat. */
    fun add(seconds: Double, red: Double): Boolean {
        if (startTime.isNaN()) startTime = seconds
        duration = seconds - startTime
        // DC removal: y[n] = x[n] - x[n-1] + p * y[n-1]
        dcOutput = if (lastInput.isNaN()) 0.0 else red - lastInput + DC_POLE * dcOutput
        lastInput = red
        smoothing.addLast(dcOutput)
        if (smoothing.size > SMOOTHING_TAPS) smoothing.removeFirst()
        // More blood, less light: the pulse is the inverted signal.
        val value = -smoothing.sum() / smoothing.size
        waveform.addLast(value)
        if (waveform.size > WAVEFORM_SAMPLES) waveform.removeFirst()
        peakLevel = maxOf(peakLevel * 0.98, abs(value))
        val beat = previous > beforePrevious && previous >= value && previous > peakLevel * 0.4 &&
                (lastBeatTime.isNaN() || previousTime - lastBeatTime >= MIN_BEAT_INTERVAL)
        if (beat) onBeat(previousTime)
        beforePrevious = previous; previous = value; previousTime = seconds
        return beat
    }

    private fun onBeat(time: Double) {
        if (!lastBeatTime.isNaN()) {
            val interval = time - lastBeatTime
            if (interval <= MAX_BEAT_INTERVAL) {
                intervals.addLast(interval)
                if (intervals.size > KEPT_INTERVALS) intervals.removeFirst()
            }
        }
        lastBeatTime = time
        if (intervals.size >= INTERVALS_FOR_RATE) {
            val sorted = intervals.sorted()
            heartrate = 60.0 / sorted[sorted.size / 2]
        }
    }

    fun waveform(): DoubleArray = waveform.toDoubleArray()

    fun state() = SignalProcessorState(duration, heartrate, waveform())

    /** True when a frame of this mean colour is a finger over the lit lens. */
    fun isFinger(red: Double, green: Double) = red >= FINGER_MIN_RED && red >= green * FINGER_RED_TO_GREEN
}
