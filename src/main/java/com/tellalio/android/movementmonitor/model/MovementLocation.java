/*
 * Holds one location fix as values set once in the constructor: when it was taken, its latitude
 * and longitude, and the fix's accuracy. Each value is read back through its own getter.
 */
package com.tellalio.android.movementmonitor.model;

/** A location recorded while the user moved. */
public class MovementLocation {
    private final long timestamp;
    private final double latitude;
    private final double longitude;
    private final float accuracy;

    public MovementLocation(long timestamp, double latitude, double longitude, float accuracy) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
