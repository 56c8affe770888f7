/*
 * Immutable description of one statistic: a method, a type and a property name. The public
 * constructor rejects nulls, and Parcelable support carries a statistic across process or
 * component boundaries. writeToParcel and the Parcel constructor must read and write the same
 * three values in the same order.
 */
package com.tellalio.android.argus.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A statistic over the check-ins: the {@link StatisticMethod} (average, max, ...) of a property,
 * taken per check-in or over the sums per period ({@link StatisticType}).
 */
public class Statistic implements Parcelable {

    private StatisticMethod method;
    private StatisticType type;
    private String property;

    public Statistic(StatisticMethod method, StatisticType type, String property) {
        // Throws if any part is null, so the getters and toString never see null from this path.
        if (method == null || type == null || property == null) {
            throw new IllegalArgumentException("Statistic method, type and property cannot be null!");
        }
        this.method = method;
        this.type = type;
        this.property = property;
    }

    protected Statistic(Parcel source) {
        // Enums travel as ordinals. For example, MAX then WEEK arrives as 1 then 2, so reordering
        // either enum changes what existing parcels decode to.
        this.method = StatisticMethod.values()[source.readInt()];
        this.type = StatisticType.values()[source.readInt()];
        this.property = source.readString();
    }

    public StatisticMethod getMethod() {
        return method;
    }

    public StatisticType getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (method, type, property) must match the read order in the Parcel
        // constructor.
        dest.writeInt(method.ordinal());
        dest.writeInt(type.ordinal());
        dest.writeString(property);
    }

    public static final Creator<Statistic> CREATOR = new Creator<Statistic>() {
        @Override
        public Statistic createFromParcel(Parcel source) {
            return new Statistic(source);
        }

        @Override
        public Statistic[] newArray(int size) {
            return new Statistic[size];
        }
    };

    @Override
    public String toString() {
        // For example, MAX, WEEK and "steps" print as Statistic{MAX WEEK of steps}.
        return "Statistic{" + method + " " + type + " of " + property + "}";
    }
}
