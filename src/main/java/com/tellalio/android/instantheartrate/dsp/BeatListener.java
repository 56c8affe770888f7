package com.tellalio.android.instantheartrate.dsp;

import android.hardware.Camera;

/** Told by {@link HeartBeat} of the camera session, each sample and the heart rate found. */
public interface BeatListener {
    void onSample(long timestamp, long sampleTimestamp, int filtered, int raw);

    void onCameraError(Exception exception, Camera.Parameters parameters);

    void onHBStart();

    void onHBStop();

    void onBeat(int hr, int maxSamples);

    void onValidRR(long bpm, int confidence);

    void onValidatedRR(long bpm, int confidence);
}
