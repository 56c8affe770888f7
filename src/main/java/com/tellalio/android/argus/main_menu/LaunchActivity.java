/*
 * Routes the user at launch and then closes itself. Without a session it opens onboarding on the
 * first launch and the authentication screen otherwise. With a session it opens the camera when a
 * calorie budget is set, else onboarding.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.LastChanceManager;
import com.tellalio.android.argus.activity.CalorieMamaParameters;
import com.tellalio.android.argus.activity.OnboardingWelcomeView;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.calories.camera.CameraActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;

import io.reactivex.disposables.CompositeDisposable;

public class LaunchActivity extends BaseMainActivity {

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupFullscreen(this);
    }

    @Override
    public void checkLoginState() {
        CalorieMamaParameters calorieMamaParameters = new CalorieMamaParameters(this);
        if (SessionController.getDefaultSession() == null) {
            if (calorieMamaParameters.isFirstLaunch()) {
                startOnBoarding();
                // The first-launch flag is cleared so the next launch without a session goes to
                // authentication.
                calorieMamaParameters.setIsFirstLaunch(false);
                finish();
            } else {
                Intent intent = new Intent(this, AuthenticationActivity.class);
                // Clearing the task leaves authentication as the only screen, so back cannot
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Whenever launchedFrom is non-empty, the authentication screen gets both the
                // ShowDialog flag and the launch source.
                if (!launchedFrom.equalsIgnoreCase("")) {
                    intent.putExtra("ShowDialog", true);
                }
                if(launchedFrom.length() > 0) {
                    intent.putExtra("LaunchedFrom", launchedFrom);
                }
                calorieMamaParameters.setIsFirstLaunch(false);
                startActivity(intent);
                finish();
            }
        } else {
            // A positive calorie budget sends the user straight to the camera; a budget of zero or
            // less resumes onboarding.
            if (CaloriesManager.getBudgetCalorie().intValue() > 0) {
                CameraActivity.start(this);
            } else {
                startOnBoarding();
            }
            // The app-open count is updated only on launches that have a session.
            new LastChanceManager(getApplicationContext()).updateAppOpenedCount();
            finish();
        }
    }

    private void startOnBoarding() {
        Class activityToOpen;
        SharedPreferences prefs = getSharedPreferences(
                "Calories_Weight", Context.MODE_PRIVATE);
        // Onboarding resumes at the screen whose class name was last saved, or at the welcome view
        // when nothing is saved.
        String lastActivity = prefs.getString("lastActivity", OnboardingWelcomeView.class.getName());

        try {
            activityToOpen = Class.forName(lastActivity);
        } catch (ClassNotFoundException e) {
            // A saved name that no longer resolves to a class falls back to the welcome view.
            activityToOpen = OnboardingWelcomeView.class;
        }

        Intent intent = new Intent(this, activityToOpen);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
