/*
 * Steps a ProgressMeter's progress by one unit per run toward a target clamped to the meter's
 * range, and re-posts itself with the step delay until the two match. start and abort first remove
 * any queued step. The handler is created on the main looper the first time it is needed and
 * stored on the meter, so animators of one meter share it. For example, moving from 10 to 13 with
 * a 50 ms delay takes three steps, about 100 ms apart from the first.
 */
package com.tellalio.android.instantheartrate.animations;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves a {@link ProgressMeter} one step at a time towards a desired progress, one step every
 * {@link #setAnimationStepDelay(long) delay} milliseconds, on the meter's animation handler.
 */
public class ProgressAnimator implements Runnable {
    private final ProgressMeter meter;
    private int desiredProgress;
    private long stepDelay = 50;
    private boolean running;

    public ProgressAnimator(ProgressMeter meter) {
        this.meter = meter;
    }

    public void setDesiredProgress(int progress) {
        // Clamps the target to the meter's range: with a range of 0..100, 120 becomes 100 and -5
        // becomes 0.
        desiredProgress = Math.max(meter.getProgressMin(), Math.min(meter.getProgressMax(), progress));
    }

    public void setAnimationStepDelay(long delayMillis) {
        stepDelay = delayMillis;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        // Removing before posting keeps at most one step queued, so a repeated start does not
        // speed up the animation.
        handler().removeCallbacks(this);
        handler().post(this);
    }

    public void abort() {
        running = false;
        handler().removeCallbacks(this);
    }

    @Override
    public void run() {
        // Stops a run that was already dequeued when abort was called.
        if (!running) return;
        int progress = meter.getProgress();
        if (progress == desiredProgress) {
            running = false;
            return;
        }
        // Moves one unit toward the target, up or down.
        meter.setProgress(progress + (desiredProgress > progress ? 1 : -1));
        handler().postDelayed(this, stepDelay);
    }

    private Handler handler() {
        if (meter.getAnimationHandler() == null) meter.setAnimationHandler(new Handler(Looper.getMainLooper()));
        return meter.getAnimationHandler();
    }
}
