package com.tellalio.android.argus.check_ins.gps;

import java.util.ArrayList;

/**
 * The figures a GPS screen shows, tile by tile in layout order.
 */
public class GpsLayoutDescriptor {

    private final ArrayList<GpsTextViewHolderElement> mElements;

    public GpsLayoutDescriptor(ArrayList<GpsTextViewHolderElement> elements) {
        mElements = elements;
    }

    public ArrayList<GpsTextViewHolderElement> getElements() {
        return mElements;
    }
}
