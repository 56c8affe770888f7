package com.tellalio.android.instantheartrate.dsp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds heart beats in the filtered camera signal as it arrives (timestamps in milliseconds): a beat is a peak
 * above a share of the recent peak level, at least 300 ms after the previous one. Each interval of 0.4-1.5 s is a
 * valid RR; when the last intervals agree within 15 % their median rate is validated.
 */
public class HRProcessorRealTime {
    private static final int WINDOW_SAMPLES = 300;
    private static final long MIN_INTERVAL_MS = 300;
    private static final long MAX_INTERVAL_MS = 1500;
    private static final int INTERVALS_TO_VALIDATE = 4;

    private HRListener hrListener;
    private final ArrayDeque<Long> intervals = new ArrayDeque<>();
    private long lastBeat = -1;
    private long previousTime;
    private double previous, beforePrevious, peakLevel;
    private int samplesFound;

    public void setHrListener(HRListener listener) {
        hrListener = listener;
    }

    public synchronized void reset() {
        intervals.clear();
        lastBeat = -1;
        previous = beforePrevious = peakLevel = 0;
        samplesFound = 0;
    }

    public synchronized void addSample(long timestamp, int filtered) {
        samplesFound = Math.min(samplesFound + 1, WINDOW_SAMPLES);
        peakLevel = Math.max(peakLevel * 0.98, Math.abs(filtered));
        if (previous > beforePrevious && previous >= filtered && previous > peakLevel * 0.4
                && (lastBeat < 0 || previousTime - lastBeat >= MIN_INTERVAL_MS)) {
            onBeat(previousTime);
        }
        beforePrevious = previous;
        previous = filtered;
        previousTime = timestamp;
    }

    private void onBeat(long time) {
        if (lastBeat >= 0) {
            long interval = time - lastBeat;
            if (interval <= MAX_INTERVAL_MS) {
                intervals.addLast(interval);
                if (intervals.size() > INTERVALS_TO_VALIDATE) intervals.removeFirst();
                if (hrListener != null) hrListener.onValidRR(60000 / interval, confidence());
                validate();
            }
        }
        lastBeat = time;
        if (hrListener != null && !intervals.isEmpty()) {
            hrListener.onHRUpdate((int) (60000 / median()), WINDOW_SAMPLES * 1000, samplesFound);
        }
    }

    private void validate() {
        if (intervals.size() < INTERVALS_TO_VALIDATE || hrListener == null) return;
        long median = median();
        for (long i : intervals) {
            if (Math.abs(i - median) > median * 0.15) return;
        }
        hrListener.onValidatedRR(60000 / median, confidence());
    }

    private long median() {
        List<Long> sorted = new ArrayList<>(intervals);
        Collections.sort(sorted);
        return sorted.get(sorted.size() / 2);
    }

    /** 0-100: how much of the window holds samples. */
    private int confidence() {
        return samplesFound * 100 / WINDOW_SAMPLES;
    }
}
