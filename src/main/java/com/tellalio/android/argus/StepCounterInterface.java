package com.tellalio.android.argus;

/**
 * A source of the device's step count (the phone's step sensor, a vendor library or Google Fit)
 * that the step counter service reads through one interface.
 */
public interface StepCounterInterface {

    /**
     * Told each time the counter has a new reading.
     */
    interface OnStepCounterInterfaceChangedListener {
        /**
         * @param changedInterface the counter that produced the reading.
         * @param timestamp        when the reading was taken, in milliseconds.
         * @param steps            the counter's step total.
         */
        void onStepCounterInterfaceChanged(StepCounterInterface changedInterface, long timestamp, long steps);
    }

    /** A short name of the counter, for logs. */
    String getName();

    /** Starts counting and reports each reading to the listener. */
    void start(OnStepCounterInterfaceChangedListener listener);

    /** Starts counting again with the listener given before. */
    void start();

    /** Stops counting; no more readings are reported. */
    void stop();

    /** Reports the current total at once, without waiting for the next reading. */
    void forceTrigger();
}
