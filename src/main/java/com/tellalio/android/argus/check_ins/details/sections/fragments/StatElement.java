/*
 * Carries the four strings of one stats figure and flattens them into a Parcel, so a list of them
 * can travel in fragment arguments, as AbstractStatsFragment reads them under ELEMENTS_KEY.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One figure of a stats section: the check-in property it shows, its caption, a unit caption and
 * the name of its icon (see ArgusIconMap).
 */
public class StatElement implements Parcelable {
    private final String property;
    private final String title;
    private final String unit;
    private final String icon;

    public StatElement(String property, String title, String unit, String icon) {
        this.property = property;
        this.title = title;
        this.unit = unit;
        this.icon = icon;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field needs both methods changed together.
     */
    protected StatElement(Parcel in) {
        property = in.readString();
        title = in.readString();
        unit = in.readString();
        icon = in.readString();
    }

    public String getProperty() {
        return property;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(property);
        dest.writeString(title);
        dest.writeString(unit);
        dest.writeString(icon);
    }

    /**
     * Parcelable needs this static CREATOR so Bundle.getParcelableArrayList can rebuild the
     * elements.
     */
    public static final Creator<StatElement> CREATOR = new Creator<StatElement>() {
        @Override
        public StatElement createFromParcel(Parcel in) {
            return new StatElement(in);
        }

        @Override
        public StatElement[] newArray(int size) {
            return new StatElement[size];
        }
    };
}
