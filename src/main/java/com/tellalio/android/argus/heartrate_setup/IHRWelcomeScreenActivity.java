/*
 * Opening onboarding screen. It takes the ordered screen list from the intent, or from
 * AZB.getOnBoardingFlow when the intent has no extras. It logs the start events and clears the
 * first-launch preference. Its start button then opens the next screen in the list, or
 * DOBSetUpActivity when the list is null.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class IHRWelcomeScreenActivity extends OnBoardingBaseActivity {
    private static String LOG_TAG = IHRWelcomeScreenActivity.class.getSimpleName();

    @BindView(R.id.start_measurement)
    protected XMLTypefaceTextView startMeasurement;
    @BindView(R.id.startMeasurementView)
    protected RelativeLayout startMeasurementView;
    private AppEventsLogger mEventsLogger;
    private ArrayList<String> onBoardingViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihr_welcome_screen);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // The AZB fallback is used only when there are no extras at all; extras without the
            // key leave the list null, which leads to DOBSetUpActivity.
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }else{
            onBoardingViews = AZB.getOnBoardingFlow();
        }


        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        UiUtils.changeDrawableBackground(startMeasurementView, this, R.color.buttonColor);
        // The first-launch flag is cleared as soon as this screen is created, whatever the user
        // taps next.
        IHRPreferences preferences = new IHRPreferencesImpl();
        CleverTapEventsLogger logger = new CleverTapEventsLogger();
        // Logged on every onCreate, so a recreated activity logs the start again.
        logger.logOnBoardingEvents("Onboarding - Start");
        if (preferences.isFirstLaunch()) {
            preferences.setIsFirstLaunch(false);
        }

        // Both branches log the welcome event; only the click target differs.
        if(onBoardingViews != null) {
            startMeasurementView.setOnClickListener(v -> {
                moveToNextIntent(LOG_TAG, onBoardingViews);
            });
            logWelcomeEvent();
        }else {
            startMeasurementView.setOnClickListener(view -> {
                DOBSetUpActivity.start(this);
            });
            logWelcomeEvent();
        }
    }

    private void logWelcomeEvent() {
        // The logger is created here, so mEventsLogger stays null until this method runs.
        mEventsLogger = AppEventsLogger.newLogger(this);
        mEventsLogger.logEvent("AA_OnboardingWelcome");
    }
}
