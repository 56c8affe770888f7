package com.tellalio.android.argus.app_widgets;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tellalio.android.argus.utils.Log;

/**
 * Receives a tap on the step widget while the app lacks the permissions the widget needs, and
 * opens the app's system settings page where the user can grant them.
 */
public class WidgetPermissionBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "WidgetPermissionReceiver";

    public static final String ACTION_PERMISSION_WIDGET = "permission_widget";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PERMISSION_WIDGET.equals(intent.getAction())) {
            return;
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(settings);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "No settings screen to grant the widget's permissions", e);
        }
    }
}
