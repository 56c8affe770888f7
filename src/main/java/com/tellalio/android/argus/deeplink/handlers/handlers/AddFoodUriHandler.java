/*
 * Opens the add food screen for app-scheme "add_food" links. It binds the check-ins sync service,
 * loads through it the calories check-in for the current time, then starts AddFoodActivity with
 * the meal and that check-in as extras. All of this runs asynchronously, so handleUri returns true
 * as soon as the bind is requested.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

public class AddFoodUriHandler implements UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        if (DeepLinkUtils.isAppScheme(uri) && "add_food".equalsIgnoreCase(uri.getAuthority())) {

            // meal is null when the link has no meal parameter; it is passed on as it is.
            String meal = uri.getQueryParameter("meal");
            CheckinsSyncServiceConnectionHelper connectionHelper = new CheckinsSyncServiceConnectionHelper(context);
            connectionHelper.setOnServiceReadyListener((checkInsSyncService, previous) -> {
                requestCaloriesCheckin(checkInsSyncService, context, meal);
                // The service is unbound inside the ready listener, right after the request is
                // issued, so each link binds the service once.
                connectionHelper.unbindService();
            });
            connectionHelper.bindService();
            return true;
        }
        return false;
    }

    private void requestCaloriesCheckin(CheckInsSyncService syncService, Context context, String meal) {
        // The check-in for the current time is loaded. If that fails, the error is logged and no
        // screen opens.
        CheckinServiceHelper.getCaloriesCheckin(syncService, System.currentTimeMillis()).subscribe(checkIn -> {
            Intent intent = new Intent(context, AddFoodActivity.class);
            intent.putExtra("food_type", meal);
            intent.putExtra("checkin", (android.os.Parcelable) checkIn);
            context.startActivity(intent);
        }, throwable -> android.util.Log.e("AddFoodUriHandler", "Unable to load calories check-in", throwable));
    }
}
