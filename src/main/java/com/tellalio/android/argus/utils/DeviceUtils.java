package com.tellalio.android.argus.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private static final CharSequence COPIED_CODE_LABEL = "LifeCoin Code";

    /**
     * Both values are computed once when the class loads, so AppContextProvider must already hold
     * a context before any use of DeviceUtils, including copyString. Later display changes are not
     * reflected.
     */
    private static final int deviceWidthPortait = initDeviceWidthPortait();
    private static final int deviceHeight = initDeviceHeight();

    public static void copyString(Context c, String id) {
        ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is the fixed text above, whatever the copied string is.
        ClipData clip = ClipData.newPlainText(COPIED_CODE_LABEL, id);
        clipboard.setPrimaryClip(clip);
    }

    public static int getDeviceWidthPortait() {
        return deviceWidthPortait;
    }

    private static int initDeviceWidthPortait()
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The smaller side gives the portrait width in either orientation, e.g. 1920x1080 gives
        // 1080.
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getDeviceHeight() {
        return deviceHeight;
    }

    private static int initDeviceHeight()
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private static Context getContext() {
        return AppContextProvider.getContext();
    }

}
