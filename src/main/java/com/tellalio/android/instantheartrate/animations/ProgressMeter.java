package com.tellalio.android.instantheartrate.animations;

import android.os.Handler;

/** A view that shows a progress between {@link #getProgressMin()} and {@link #getProgressMax()}, and can animate it. */
public interface ProgressMeter {
    int getProgress();

    void setProgress(int progress);

    int getProgressMax();

    int getProgressMin();

    void increaseProgress(int progress);

    void animateIncreasingly(int progress);

    void animate(int newProgress, boolean isStartingOrResuming);

    /** The handler the animation steps run on. */
    Handler getAnimationHandler();

    void setAnimationHandler(Handler handler);
}
