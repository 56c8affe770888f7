/* Stand-in for Google Fit (play-services-fitness, not served here; a sign-in service): only the members the app calls. */
package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Build;

public final class Device {
    private final String model;

    private Device(String model) {
        this.model = model;
    }

    public static Device getLocalDevice(Context context) {
        return new Device(Build.MODEL);
    }

    @Override
    public String toString() {
        return model;
    }
}
