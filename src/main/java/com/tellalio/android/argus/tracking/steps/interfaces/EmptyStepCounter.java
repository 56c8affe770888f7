package com.tellalio.android.argus.tracking.steps.interfaces;

import com.tellalio.android.argus.StepCounterInterface;

/** The counter of a device that counts no steps: it never reports a reading. */
public class EmptyStepCounter implements StepCounterInterface {
    @Override
    public String getName() {
        return "Empty";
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
