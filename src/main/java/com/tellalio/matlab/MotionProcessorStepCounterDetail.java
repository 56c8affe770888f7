/*
 * Carries one step-counter reading as a Parcelable and turns it into chart points. Each of the
 * three static methods gives a pair made of the time relative to a start and one value: distance,
 * speed or cadence. The parcel stores timestamp, cadence, speed and distance in that order. The
 * Parcel constructor reads them back in the same order through the main constructor.
 */
package com.tellalio.matlab;

import android.os.Parcel;
import android.os.Parcelable;

/** The motion processor's reading at one moment: cadence, speed (m/s) and distance covered (m). */
public class MotionProcessorStepCounterDetail implements Parcelable {
    private final long timestamp;
    private final float stepsPerMinute;
    private final float speed;
    private final float cumulativeDistance;

    public MotionProcessorStepCounterDetail(long timestamp, float stepsPerMinute, float speed, float cumulativeDistance) {
        this.timestamp = timestamp;
        this.stepsPerMinute = stepsPerMinute;
        this.speed = speed;
        this.cumulativeDistance = cumulativeDistance;
    }

    protected MotionProcessorStepCounterDetail(Parcel in) {
        // The main constructor's parameter order (timestamp, steps per minute, speed, distance) is
        // the same as writeToParcel's, so the reads line up. Changing one without the other mixes
        // up the fields.
        this(in.readLong(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public float getStepsPerMinute() {
        return stepsPerMinute;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCumulativeDistance() {
        return cumulativeDistance;
    }

    /** [milliseconds since {@code startTime}, distance + {@code distanceOffset}] */
    public static Number[] toCumulativeDistanceArray(long startTime, MotionProcessorStepCounterDetail detail, float distanceOffset) {
        // For example, a reading taken 60000 ms after startTime, with 250 covered and an offset of
        // 1000, gives the entry [60000, 1250.0].
        return new Number[]{detail.timestamp - startTime, detail.cumulativeDistance + distanceOffset};
    }

    /** [milliseconds since {@code startTime}, speed] */
    public static Number[] toSpeedArray(long startTime, MotionProcessorStepCounterDetail detail) {
        return new Number[]{detail.timestamp - startTime, detail.speed};
    }

    /** [milliseconds since {@code startTime}, steps per minute] */
    public static Number[] toStepsPerMinuteArray(long startTime, MotionProcessorStepCounterDetail detail) {
        return new Number[]{detail.timestamp - startTime, detail.stepsPerMinute};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeFloat(stepsPerMinute);
        dest.writeFloat(speed);
        dest.writeFloat(cumulativeDistance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotionProcessorStepCounterDetail> CREATOR = new Creator<MotionProcessorStepCounterDetail>() {
        @Override
        public MotionProcessorStepCounterDetail createFromParcel(Parcel in) {
            return new MotionProcessorStepCounterDetail(in);
        }

        @Override
        public MotionProcessorStepCounterDetail[] newArray(int size) {
            return new MotionProcessorStepCounterDetail[size];
        }
    };
}
