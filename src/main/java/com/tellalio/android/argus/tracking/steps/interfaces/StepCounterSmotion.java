package com.tellalio.android.argus.tracking.steps.interfaces;

import android.content.Context;

import com.tellalio.android.argus.StepCounterInterface;

/**
 * Samsung's motion-library pedometer. That library and its devices are not part of this build, so it is never
 * supported and counts nothing (a plain stand-in for the device, named in the README).
 */
public class StepCounterSmotion implements StepCounterInterface {
    public StepCounterSmotion(Context context) {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    @Override
    public String getName() {
        return "Smotion";
    }

    @Override
    public void start(OnStepCounterInterfaceChangedListener listener) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void forceTrigger() {
    }
}
