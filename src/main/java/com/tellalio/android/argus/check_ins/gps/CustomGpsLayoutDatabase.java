package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Remembers which figure the user put on each tile of an activity's GPS screen (shared
 * preferences, keyed by activity type, subtype and tile index).
 */
public final class CustomGpsLayoutDatabase {

    private static final String PREFERENCES_NAME = "CustomGpsLayout";
    /** The figures of the tiles until the user changes them. */
    static final String[] DEFAULT_TAGS = {GpsTagElementFactory.DURATION, GpsTagElementFactory.DISTANCE,
            GpsTagElementFactory.SPEED, GpsTagElementFactory.CALORIES, GpsTagElementFactory.PACE, GpsTagElementFactory.HEART_RATE};

    private static volatile CustomGpsLayoutDatabase sInstance;

    private final SharedPreferences mPreferences;

    private CustomGpsLayoutDatabase(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static CustomGpsLayoutDatabase getInstance() {
        if (sInstance == null) {
            synchronized (CustomGpsLayoutDatabase.class) {
                if (sInstance == null) {
                    sInstance = new CustomGpsLayoutDatabase(AppContextProvider.getContext());
                }
            }
        }
        return sInstance;
    }

    private static String key(ActivityDefinition activityDefinition, int index) {
        String type = activityDefinition != null ? activityDefinition.getType() : "";
        String subtype = activityDefinition != null && activityDefinition.getSubtype() != null ? activityDefinition.getSubtype() : "";
        return type + "/" + subtype + "/" + index;
    }

    public void saveCustomTextViewItem(ActivityDefinition activityDefinition, int index, String tag) {
        mPreferences.edit().putString(key(activityDefinition, index), tag).apply();
    }

    /**
     * @return the figure of the tile; the figures do not depend on the units, only their display.
     */
    public String getCustomTextViewItem(ActivityDefinition activityDefinition, int index, UnitsType unitsType) {
        String fallback = DEFAULT_TAGS[Math.max(0, index) % DEFAULT_TAGS.length];
        return mPreferences.getString(key(activityDefinition, index), fallback);
    }
}
