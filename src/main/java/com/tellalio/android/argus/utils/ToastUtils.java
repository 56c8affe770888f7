package com.tellalio.android.argus.utils;

import android.content.Context;
import android.widget.Toast;

/** Toasts for information and errors; the caller shows them. */
public final class ToastUtils {

    private ToastUtils() {
    }

    /** An information toast with the message; call show() on it. */
    public static Toast makeInfoToast(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message == null ? "" : message, duration);
    }

    /** An error toast with the message (logged as well); call show() on it. */
    public static Toast makeErrorToast(Context context, CharSequence message, int duration) {
        Log.w("ToastUtils", "Error shown to the user: " + message);
        return Toast.makeText(context, message == null ? "" : message, duration);
    }
}
