/*
 * Routes three kinds of calorie links: consumed-calories check-in add links, the calories setup
 * uri and the calories dashboard uri. The setup uri opens goal weight setup at once. The other two
 * fetch the user profile asynchronously in getUserProfile, which opens goal weight setup when the
 * calorie budget is below 1 and the nutrition screen otherwise. While the check-in path waits, a
 * progress dialog kept in a field is shown, and the profile callback dismisses it. The handled
 * field is reset on each call, and handleUri returns its value.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

/**
 * This class handles consumed calories check-in links and the calories setup and dashboard uris.
 * Depending on the user's calorie budget it opens the goal weight setup or the nutrition screen.
 */
public class SetupCaloriesUriHandler implements UriHandler {

    private static final String LOG_TAG = "SetupCaloriesUriHandler";

    private static final String SLASH_PATH_ADD = "/add";

    /**
     * Shared by handleUri and the profile callback. handleUri reads it right after subscribing, so
     * the true set inside the callback only reaches the result if the callback runs before
     * subscribe returns.
     */
    boolean handled = false;
    ProgressDialog mProgressDialog;

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        handled = false;
        // The type parameter is tested first, for any scheme or authority. Scheme, authority and
        // the "/add" path are checked only inside this branch, and when they don't match, neither
        // of the other two branches is tried.
        if ("consumedcalories".equals(uri.getQueryParameter("type"))) {
            if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())) {
                if (SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
                    String type = uri.getQueryParameter("type");
                    String subtype = uri.getQueryParameter("subtype");
                    if (type != null) {
                        if (!"consumedcalories".equals(type)) {
                            return handled;
                        }
                        // The dialog is shown before the definition lookup and made
                        // non-cancelable, so it stays up until the profile callback or the miss
                        // branch below dismisses it.
                        mProgressDialog = new ProgressDialog(context);
                        mProgressDialog.setMessage(context.getString(R.string.loading));
                        mProgressDialog.show();
                        mProgressDialog.setCancelable(false);
                        // The definition is only looked up to confirm that the type and subtype
                        // pair is known; it is not passed on. On a miss the error is logged, the
                        // dialog is dismissed and the result stays false.
                        ActivityDefinition activity = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
                        if (activity != null) {
                            getUserProfile(context, uri, startActivityOptions);
                        } else {
                            Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subtype + "\"!");
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                }
            }
        } else if (DeepLinkUtils.URI_CALORIES_SETUP.equals(uri)) {
            handled = true;
            Intent intent = new Intent(context, GoalWeightSetupActivity.class);
            ContextUtils.startActivity(context, intent, startActivityOptions);
        } else if (DeepLinkUtils.URI_CALORIES_DASHBOARD.equals(uri)) {
            // For the dashboard, the screen depends on the profile's calorie budget, so nothing is
            // started here; the callback starts the activity.
            handled = false;
            getUserProfile(context, uri, startActivityOptions);
        }
        return handled;
    }

    private void getUserProfile(Context context, Uri uri, Bundle startActivityOptions) {
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            Class goToActivity;
            // Example: a budget of 0 opens GoalWeightSetupActivity, and a budget of 1 or more
            // opens NutritionActivity.
            if (CaloriesManager.getBudgetCalorie(userProfile) < 1) {
                goToActivity = GoalWeightSetupActivity.class;
            } else {
                goToActivity = NutritionActivity.class;
            }
            // The incoming uri goes along as the intent data, so the chosen screen receives the
            // same link.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, goToActivity);
            ContextUtils.startActivity(context, intent, startActivityOptions);
            // context is cast to Activity here, so this callback expects an Activity context; any
            // other Context type throws ClassCastException.
            if (!((Activity) context).isFinishing() && context != null) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
            handled = true;
        });
    }
}
