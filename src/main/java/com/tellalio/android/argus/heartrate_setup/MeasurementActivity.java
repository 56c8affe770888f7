/*
 * Hosts the heart-rate measuring fragment during onboarding and sends the user onward, either
 * after a measurement finishes or when they choose to measure later. onCreate reuses the fragment
 * already in the container or adds a new one, and calls onNavigatedTo on it only if its lifecycle
 * has reached CREATED. The onboarding screen list from the launch extras decides where the later
 * button leads; without that list the button opens HRFutureMeasurementActivity. When
 * onMeasurementComplete runs, the scan metadata goes to a measurement controller, and its callback
 * opens the check-in detail screen in onboarding mode.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class MeasurementActivity extends OnBoardingBaseActivity implements OnHeartMeasurementCompleteListener {

    /**
     * Bundle key under which onMeasurementComplete passes the string "true" to
     * CheckinDetailActivity.
     */
    public static String MEASUREMENT_SETUP = "measurementSetup";

    private static String LOG_TAG = MeasurementActivity.class.getSimpleName();

    /**
     * Builds an explicit intent for this screen, ORs each given flag into it and starts it from
     * the supplied context, which is asserted non-null first; with no flags the intent is started
     * unchanged.
     */
    public static void start(Context context, Integer... flags) {
        Asserts.assertNotNull("context", context);

        Intent activity = new Intent(context, MeasurementActivity.class);

        for (Integer flag : flags) {
            activity.addFlags(flag);
        }
        context.startActivity(activity);
    }

    /**
     * Names of the remaining onboarding screens, read from the ON_BOARDING_ACTIVITIES extra; it
     * stays null when the intent has no extras or lacks that entry.
     */
    private ArrayList<String> onBoardingViews;
    @BindView(R.id.later)
    protected TextView laterBtn;
    /**
     * Set to true once onMeasurementComplete runs.
     */
    boolean isCompletionCalled = false;
    private InstantHeartRateFragment heartRateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measurement);

        ButterKnife.bind(this);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onBoardingViews = (ArrayList<String>) extras.get(ON_BOARDING_ACTIVITIES);
        }

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is looked up first so that, when the activity is recreated, the fragment
        // the FragmentManager restored is reused instead of a second one being added.
        heartRateFragment = (InstantHeartRateFragment) fragmentManager.findFragmentById(R.id.activity_with_fragment_container);

        if (heartRateFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            heartRateFragment = InstantHeartRateFragment.newInstance(true);

            transaction.replace(R.id.activity_with_fragment_container, heartRateFragment);

            // A commit is asynchronous, so a fragment added here has not been created by the time
            // of the check below, and onNavigatedTo then runs only for a restored fragment.
            transaction.commitAllowingStateLoss();
        }

        if (heartRateFragment.getLifecycle().getCurrentState().isAtLeast(
                Lifecycle.State.CREATED
        )) {
            heartRateFragment.onNavigatedTo();
        }

        // Continues the onboarding chain or opens the future-measurement screen, logs the skip to
        // CleverTap and Facebook, then finishes so this screen leaves the back stack.
        laterBtn.setOnClickListener(v -> {
            if(onBoardingViews!=null) {
                moveToNextIntent(LOG_TAG, onBoardingViews);
            } else {
                startActivity(new Intent(this, HRFutureMeasurementActivity.class));
            }
            CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
            cleverTapEventsLogger.logOnBoardingEvents("Onboarding - Measure Later Screen");
            logFBEvents("AA_MeasureLater");
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMeasurementComplete(InstantHeartRateFragment instantHeartRateFragment, HeartRateScanningMetadata heartRateScanningMetadata) {

        isCompletionCalled = true;
        HeartRate2020MeasurementController controller = new HeartRate2020MeasurementController(getApplication(), null);
        controller.setShowDetails(false);
        // The callback opens the check-in detail with whatever data it receives, whatever the
        // success flag, and passes a bundle holding MEASUREMENT_SETUP set to "true".
        controller.handlefromSetUpHeartRateMeasurement(heartRateScanningMetadata, (success, data) -> {
            Bundle bundle = new Bundle();
            bundle.putString(MEASUREMENT_SETUP, "true");
            CheckinDetailActivity.startFromOnboarding(MeasurementActivity.this, data, "true", bundle);
        });
        // These events are logged as soon as the metadata is handed over, without waiting for the
        // controller's callback.
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logOnBoardingEvents("Onboarding - First Measurement Complete");
        logFBEvents("AA_OnboardingMeasurementDetails");
    }

    /**
     * Creates a new Facebook AppEventsLogger bound to this activity on each call and logs the
     * named event with no parameters.
     */
    private void logFBEvents(String eventName) {
        AppEventsLogger loggerFacebook = AppEventsLogger.newLogger(this);
        loggerFacebook.logEvent(eventName);
    }
}
