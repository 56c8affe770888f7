/*
 * Turns the stored per-tile choices into a layout. For each tile index it reads the saved figure
 * id, or that index's default, and asks a factory in the given units for the matching element. It
 * collects the elements in index order.
 */
package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;

import java.util.ArrayList;

/**
 * Builds the GPS screen of an activity from the figures the user chose for its tiles.
 */
public final class CustomGpsLayoutManager {

    private static final CustomGpsLayoutManager INSTANCE = new CustomGpsLayoutManager();

    private CustomGpsLayoutManager() {
    }

    public static CustomGpsLayoutManager getInstance() {
        return INSTANCE;
    }

    public GpsLayoutDescriptor getLayoutDescriptor(ActivityDefinition activityDefinition, UnitsType unitsType) {
        GpsTagElementFactory factory = GpsTagElementFactory.getInstance(unitsType);
        CustomGpsLayoutDatabase database = CustomGpsLayoutDatabase.getInstance();
        ArrayList<GpsTextViewHolderElement> elements = new ArrayList<>();
        // The tile count comes from the length of DEFAULT_TAGS, which is six, so indices 0 to 5
        // are read and each call yields six elements.
        for (int i = 0; i < CustomGpsLayoutDatabase.DEFAULT_TAGS.length; i++) {
            elements.add(factory.getElement(database.getCustomTextViewItem(activityDefinition, i, unitsType)));
        }
        return new GpsLayoutDescriptor(elements);
    }
}
