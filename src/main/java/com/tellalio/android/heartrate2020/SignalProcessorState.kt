package com.tellalio.android.heartrate2020

/**
 * A reading of the signal processor: seconds measured since the finger was detected, the heart rate in bpm (0 while
 * not yet known) and the recent filtered waveform.
 */
class SignalProcessorState(val duration: Double, val heartrate: Double, val waveform: DoubleArray?)
