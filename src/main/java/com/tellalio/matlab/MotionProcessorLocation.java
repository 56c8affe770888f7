/*
 * Carries one accepted location (time, latitude, longitude, accuracy) between components as a
 * Parcelable, and turns it into a path entry. The parcel holds the four fields in a fixed order,
 * and the Parcel constructor reads them back in that same order. CREATOR is what Android uses to
 * rebuild the object from a parcel.
 */
package com.tellalio.matlab;

import android.os.Parcel;
import android.os.Parcelable;

/** A location the motion processor accepted for the recorded path. */
public class MotionProcessorLocation implements Parcelable {
    private final long time;
    private final double latitude;
    private final double longitude;
    private final float accuracy;

    public MotionProcessorLocation(long time, double latitude, double longitude, float accuracy) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    protected MotionProcessorLocation(Parcel in) {
        // The read order must match writeToParcel: long, double, double, float. Swapping the two
        // doubles would silently swap latitude and longitude.
        this(in.readLong(), in.readDouble(), in.readDouble(), in.readFloat());
    }

    /** A path entry: [milliseconds since {@code startTime}, latitude, longitude, accuracy]. */
    public static Number[] toArray(long startTime, MotionProcessorLocation location) {
        // For example, a fix taken 1500 ms after startTime gives 1500 as its first element.
        return new Number[]{location.time - startTime, location.latitude, location.longitude, location.accuracy};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotionProcessorLocation> CREATOR = new Creator<MotionProcessorLocation>() {
        @Override
        public MotionProcessorLocation createFromParcel(Parcel in) {
            return new MotionProcessorLocation(in);
        }

        @Override
        public MotionProcessorLocation[] newArray(int size) {
            return new MotionProcessorLocation[size];
        }
    };
}
