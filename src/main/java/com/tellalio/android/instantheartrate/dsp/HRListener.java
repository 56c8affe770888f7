package com.tellalio.android.instantheartrate.dsp;

/** Told by {@link HRProcessorRealTime} of the heart rate it finds. */
public interface HRListener {
    /** The current heart rate from the beats found in the window of {@code maxSamples} samples. */
    void onHRUpdate(int hr, int maxSamples, int samplesFound);

    /** A beat-to-beat interval that looks like a heart beat, as bpm. */
    void onValidRR(long bpm, int confidence);

    /** A rate that several consecutive intervals agree on, as bpm. */
    void onValidatedRR(long bpm, int confidence);
}
