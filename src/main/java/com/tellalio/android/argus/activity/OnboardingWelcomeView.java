/*
 * Shows the onboarding welcome screen and binds its single "get started" button, which opens the
 * goal-definition step and finishes this screen so back navigation does not return here. The same
 * button is handed to the base onboarding activity through getNextButton. Whenever the screen
 * pauses, its class name is written to the "Calories_Weight" preferences under the last-activity
 * key, recording this step as the latest one seen.
 */
package com.tellalio.android.argus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.onboarding.BaseOnboardingActivity;
import com.tellalio.android.argus.onboarding.DefineGoalActivity;

public class OnboardingWelcomeView extends BaseOnboardingActivity {

    @BindView(R.id.getstartedbtn)
    protected LinearLayout getStarted;

    /**
     * Preference key under which onPause stores the fully qualified class name of this screen.
     */
    private static String LAST_ACTIVITY = "lastActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, OnboardingWelcomeView.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        ColorUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.calories_color),
                ContextCompat.getColor(this, R.color.calories_color));
        getStarted.setOnClickListener((v) -> {
            DefineGoalActivity.start(this);
            finish();
        });
    }

    @Override
    public View getNextButton() {
        return this.getStarted;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the stored step is on disk before the pause completes,
        // unlike apply.
        SharedPreferences pref = getSharedPreferences("Calories_Weight",MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(LAST_ACTIVITY, OnboardingWelcomeView.this.getClass().getName());
        edit.commit();
    }
}
