package com.tellalio.android.instantheartrate.utils;

import android.os.Build;

/** Known camera weaknesses of the device the app runs on: cameras before Lollipop need the safe settings. */
public final class ISuck {
    private static final ISuck INSTANCE = new ISuck();

    private ISuck() {}

    public static ISuck get() {
        return INSTANCE;
    }

    /** An old camera stack: lower frame rate and the simple preview path. */
    public boolean inGeneral() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** Keep the camera's default preview size instead of choosing a small one. */
    public boolean needDefaultPreviewSize() {
        return inGeneral();
    }
}
