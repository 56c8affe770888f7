/*
 * Main-menu entry for calories. A click first makes sure an events logger exists, then checks the
 * session. Only for a logged-in user does it load the user profile and choose a screen from the
 * calorie budget. For a budget below 1 it opens goal-weight setup, and otherwise it opens the
 * nutrition screen. The caption is a fixed English literal, and getCaption also stores its context
 * in a field.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.facebook.appevents.AppEventsLogger;

public class CaloriesMenuElement extends MenuElement {

    private static final String SHARED_PREFERENCES_NAME = "FB_Preferences";
    private static final String KEY_LOGGED_EVENT = "AA_SettingsTab_CaloriesLoginPrompt";
    private static final String KEY_SELECTION_SCREEN = "Selection";

    /**
     * Created on the first click from that click's activity and reused on later clicks.
     */
    private AppEventsLogger mEventsLogger;
    private Context context;


    @Override
    public CharSequence getCaption(Context context) {
        this.context = context;
        return "Calories";
    }

    @Override
    protected void executeOnClick(final Activity activity) {
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(activity);
        }

        // Only a logged-in session reaches setupCalories and its profile lookup.
        if (!SessionController.isUserLoggedIn()) {
            setupAuthDialog();
        } else {
            setupCalories(activity);
        }
    }

    /**
     * Subscribes to the user profile and, when it arrives, picks the target screen from
     * CaloriesManager's budget for that user before starting it from the given activity.
     */
    private void setupCalories(final Activity activity) {
        // The value subscribe returns is not kept, so nothing here cancels the lookup once it has
        // begun.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe((UserProfile user) -> {
            Intent intent;
            // For example, a budget of 0 goes to GoalWeightSetupActivity, while a budget of 1 or
            // more, say 1800, goes to NutritionActivity.
            if (CaloriesManager.getBudgetCalorie(user).intValue() < 1) {
                intent = new Intent(activity, GoalWeightSetupActivity.class);
            } else {
                intent = new Intent(activity, NutritionActivity.class);
            }
            // Set after the branch, so both target screens are started with
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        });
    }

    private void setupAuthDialog() {
        Bundle parameters = new Bundle();
    }

    private void onLoginSelected(final Bundle parameters, final DialogInterface dialogInterface, int i) {
        parameters.putString(KEY_SELECTION_SCREEN, "login");
        mEventsLogger.logEvent(KEY_LOGGED_EVENT, parameters);
        dialogInterface.cancel();

        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("SHOW_CALORIES", true).apply();
        AuthenticationActivity.start(context, AuthenticationActivity.Params.ALLOW_SKIP);
    }

    private void onCancelSelected(final Bundle parameters, final DialogInterface dialogInterface, final int which) {
        parameters.putString(KEY_SELECTION_SCREEN, "cancel");
        mEventsLogger.logEvent(KEY_LOGGED_EVENT, parameters);
        dialogInterface.cancel();
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "ate_late";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
