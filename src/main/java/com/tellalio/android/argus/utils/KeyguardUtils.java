package com.tellalio.android.argus.utils;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

/**
 * While the device is locked (a screen shown over the lock screen), the user is asked to unlock it
 * before going on to screens that hold personal data.
 */
public final class KeyguardUtils {

    private KeyguardUtils() {
    }

    /** True while the device is locked. */
    public static boolean displayKeyguardAlert() {
        Context context;
        try {
            context = AppContextProvider.getContext();
        } catch (RuntimeException e) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** True while the device is locked, whatever check-in is about to open. */
    public static boolean displayKeyguardAlert(ActivityDefinition activityDefinition) {
        return displayKeyguardAlert();
    }

    /** The "unlock to continue" dialog; OK runs onContinue (the platform then asks to unlock). */
    public static AlertDialog.Builder buildAlertDialog(Context context, DialogInterface.OnClickListener onContinue) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.keyguard_alert_title)
                .setMessage(R.string.keyguard_alert_message)
                .setPositiveButton(android.R.string.ok, onContinue)
                .setNegativeButton(android.R.string.cancel, null);
    }
}
