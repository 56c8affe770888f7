/*
 * Translates between GpsLayoutsId names and layout resources, using resource entry names as the
 * link. The constructor registers each enum constant with one layout and fills two maps, one for
 * each direction. A name lookup goes from enum name to entry name to resource id through
 * getIdentifier, and an id lookup goes from entry name to enum name. getInstance creates the
 * shared instance lazily on first use, so AppContextProvider must have a context by then.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.HashMap;

/**
 * Responsible to resolve the Gps Layout Name for the given Layout Id.
 *
 */
public class GpsViewHelper {

    private HashMap<String, String> enumKeyToLayoutName;
    private HashMap<String, String> layoutNameToEnumName;
    private static GpsViewHelper instance;

    public static GpsViewHelper getInstance() {


        if (instance == null) {
            instance = new GpsViewHelper();
        }
        return instance;
    }

    public GpsViewHelper() {

        enumKeyToLayoutName = new HashMap<>();
        layoutNameToEnumName = new HashMap<>();

        register(GpsLayoutsId.TAB_CUSTOM_GPS_2, R.layout.tab_custom_gps_2);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_3, R.layout.tab_custom_gps_3);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_4_A, R.layout.tab_custom_gps_4a);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_4_B, R.layout.tab_custom_gps_4b);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_5, R.layout.tab_custom_gps_5);
        register(GpsLayoutsId.TAB_CUSTOM_GPS_6, R.layout.tab_custom_gps_6);

    }

    private void register(GpsLayoutsId key, int value) {
        enumKeyToLayoutName.put(key.name(), AppContextProvider.getContext().getResources().getResourceEntryName(value));
        // toString equals name here because GpsLayoutsId does not override it.
        layoutNameToEnumName.put(AppContextProvider.getContext().getResources().getResourceEntryName(value), key.toString());
    }

    public int getLayoutIdFromEnumName(String key) {

        // An unknown or null key falls back to tab_custom_gps_3.
        if (enumKeyToLayoutName.get(key) == null) {
            return R.layout.tab_custom_gps_3;
        } else {
            final Context context = AppContextProvider.getContext();
            // For example, "TAB_CUSTOM_GPS_4_A" maps to "tab_custom_gps_4a", which is resolved
            // back to its layout id within the app's package.
            return AppContextProvider.getContext().getResources().getIdentifier(enumKeyToLayoutName.get(key), "layout", context.getPackageName());
        }
    }

    public String getEnumNameFromLayoutId(int layoutId) {

        final String key = AppContextProvider.getContext().getResources().getResourceEntryName(layoutId);
        // Returns null for a layout that exists but was not registered. getResourceEntryName
        // throws Resources.NotFoundException for an id that is not a resource.
        return layoutNameToEnumName.get(key);
    }

    /**
     * view id string will be similar to the enum's name string.
     * example:
     * <p/>
     * we register a layout viewId TAB_CUSTOM_GPS_2 with the layout name tab_custom_gps_2.
     */
    public static enum GpsLayoutsId {

        TAB_CUSTOM_GPS_2,
        TAB_CUSTOM_GPS_3,
        TAB_CUSTOM_GPS_4_A,
        TAB_CUSTOM_GPS_4_B,
        TAB_CUSTOM_GPS_5,
        TAB_CUSTOM_GPS_6
    }
}
