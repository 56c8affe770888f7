/*
 * Turns the step counter sensor's cumulative readings into a running total that continues from the
 * count passed in at construction. The first reading after each start becomes a baseline. Later
 * readings add their distance from that baseline to the total saved at that moment, and the result
 * goes to the listener given to start(listener). stop() clears the baseline, so steps the sensor
 * counts while this counter is stopped are never added.
 */
package com.tellalio.android.argus.tracking.steps.interfaces;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tellalio.android.argus.StepCounterInterface;

/**
 * The phone's step counter sensor. The sensor counts since boot; this counter reports the total it was started
 * with plus the steps the sensor counted since.
 */
public class StepCounterAndroid implements StepCounterInterface, SensorEventListener {
    private final SensorManager sensorManager;
    private long initialSteps;
    private OnStepCounterInterfaceChangedListener listener;
    /**
     * -1 means there is no baseline yet, and the next reading becomes one.
     */
    private float firstSensorValue = -1;
    private long steps;

    public StepCounterAndroid(Context context, long currentStepCount) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        initialSteps = currentStepCount;
        steps = currentStepCount;
    }

    public static boolean isSupported(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    @Override
    public String getName() {
        return "Android";
    }

    @Override
    public void start(OnStepCounterInterfaceChangedListener listener) {
        this.listener = listener;
        start();
    }

    @Override
    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(this);
        // Without this reset, the first reading after a restart would be measured against the old
        // baseline and would add the steps taken while stopped.
        firstSensorValue = -1;
    }

    @Override
    public void forceTrigger() {
        // Reports the wall-clock time and the current total. It does nothing until start(listener)
        // has set a listener, so plain start() only updates steps.
        if (listener != null) listener.onStepCounterInterfaceChanged(this, System.currentTimeMillis(), steps);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        // Rebases on the first reading, or when the reading drops below the baseline because the
        // sensor count restarted. Example: total 1000, reading 5000 gives baseline 5000 and
        // initialSteps 1000, so a later reading of 5030 gives 1030. A next reading of 10 rebases
        // with initialSteps 1030 and keeps the total at 1030.
        if (firstSensorValue < 0 || value < firstSensorValue) {
            firstSensorValue = value;
            initialSteps = steps;
        }
        // The cast drops any fraction of the float difference.
        steps = initialSteps + (long) (value - firstSensorValue);
        forceTrigger();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
