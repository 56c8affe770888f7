/*
 * Runs an instant heart rate measurement. onCreate reads the activity definition, tags and flags
 * from saved state or intent extras. It finishes at once when no definition is given and shows the
 * tutorial on first launch. It then sets up ads, a user-profile lookup whose result feeds the ad
 * helper, an interstitial controller, and a toolbar with a back arrow. When a measurement
 * completes, a runnable optionally returns the BPM to the caller and passes the measurement to a
 * controller, after an interstitial if one is due. A log click from LogUserActivityFragment
 * instead builds a check-in from the fragment's values, inserts it for sync and opens its detail
 * screen.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.AdPaymentHelper;
import com.tellalio.android.argus.ads.AdsContainer;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.heartrateinfo.InstantHeartRateInfoActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.ads.InterstitatialAdFactory;
import com.tellalio.android.argus.main_menu.ads.InterstitialAdController;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;
import com.tellalio.android.instantheartrate.view.AppParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class HeartRateResolverActivity extends DisposableActivity implements LogUserActivityFragment.OnLogClickListener, OnHeartMeasurementCompleteListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Boolean extra. When true, a completed measurement is also returned to the caller under the
     * BPM extra with RESULT_CODE.
     */
    public static final String EXTRA_STARTED_FOR_RESULT = "started_for_result";
    private static final String LOG_TAG = HeartRateResolverActivity.class.getSimpleName();
    public static final String HEART_RATE_MEASUREMENT = "BPM";
    private static final String IHR = "IHR";
    /**
     * Result code used instead of RESULT_OK when a measurement is reported to the caller.
     */
    private static final int RESULT_CODE = 1002;
    public static final int SHOW_TUTORIAL_REQUEST_CODE = 2;
    public static final String EXTRA_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";
    public static final String EXTRA_TAGS_KEY = "TAGS";
    public static final String EXTRA_SHOW_DETAILS = "show_details";
    private AdPaymentHelper adPaymentHelper;

    private ActivityDefinition mActivityDefinition;
    private boolean mShowingTutorial;
    private FillingView mToolbar;
    private InterstitialAdController mInterstitialAdController;
    /**
     * Tags copied onto created check-ins. When null, back navigation sets RESULT_OK with an empty
     * intent before finishing.
     */
    private ArrayList<String> mInitialTags;
    private boolean showDetails = true;
    private ViewPager viewPager;
    private FrameLayout mFrameLayout;
    private boolean startedForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh launches read the intent extras and recreations read the bundle from
        // onSaveInstanceState; both use the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent() != null ? getIntent().getExtras() : null;
        }

        IHRPreferences preferences = new IHRPreferencesImpl();

        if (savedInstanceState != null) {
            mActivityDefinition = savedInstanceState.getParcelable(EXTRA_ACTIVITY_DEFINITION_KEY);
            mInitialTags = savedInstanceState.getStringArrayList(EXTRA_TAGS_KEY);
            // A missing show_details defaults to true, and a missing started_for_result defaults
            // to false.
            showDetails = savedInstanceState.getBoolean(EXTRA_SHOW_DETAILS, true);
            startedForResult = savedInstanceState.getBoolean(EXTRA_STARTED_FOR_RESULT);
        }

        // Without a definition no check-in can be created, so the activity finishes before any
        // layout or ads are set up.
        if (mActivityDefinition == null) {
            Log.e(LOG_TAG, "Started without activity definition! The activity will force finish...");
            finish();
            return;
        }

        // mShowingTutorial stays true until the tutorial returns RESULT_OK.
        mShowingTutorial = preferences.isFirstLaunch();

        if (mShowingTutorial) {
            // The tutorial starts before setContentView runs, so the layout is still built
            // underneath it.
            startActivityForResult(new Intent(this, InstantHeartRateInfoActivity.class), SHOW_TUTORIAL_REQUEST_CODE);
        }

        setContentView(R.layout.activity_heartrate_activity_resolver);
        initAds();

        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // onRetrieved passes the profile to adPaymentHelper, which initAds has already created at
        // this point.
        disposeOnDestroy(userProfileRetriever.retrieveCurrentProfile());

        mInterstitialAdController = InterstitatialAdFactory.newInstance(this,
                R.string.ad_interstitial_id_ihr, "HEARTRATE_INTERSTITIAL_PREFERENCE",
                getResources()
                        .getInteger(R.integer.interstitial_show_delay_in_minutes));

        viewPager = (ViewPager) findViewById(R.id.view_pager_motion_processor_launcher);
        initToolbar();
        // The status bar uses the navigation color darkened by 0.2, the same base color as the
        // toolbar background set in initToolbar.
        setStatusBarColor(ColorUtils
                .darkerColor(getResources().getColor(R.color.instant_heart_rate_navigation_color), 0.2f));
        initBackArrow();
    }

    private void initAds() {
        AdsContainer adsContainer = (AdsContainer) findViewById(R.id.my_ads_container);
        adPaymentHelper = new AdPaymentHelper(adsContainer, this, IHR);
        adPaymentHelper.initialize();
    }

    private void initToolbar() {

        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mToolbar.setVisibility(View.VISIBLE);
        TextView toolbarTextView = mToolbar
                .findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        toolbarTextView.setText(getResources().getString(R.string.instant_heart_rate));
        mToolbar.setBackgroundColor(ContextCompat
                .getColor(this, R.color.instant_heart_rate_navigation_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        adPaymentHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adPaymentHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // adPaymentHelper is null when onCreate finished early because the definition was missing.
        if (adPaymentHelper != null) {
            adPaymentHelper.onDestroy();
        }
        super.onDestroy();
    }

    private void setStatusBarColor(int runTimeStatusBarColor) {
        getWindow().setStatusBarColor(runTimeStatusBarColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 1 return here and reach neither the superclass nor the ad
        // helper.
        if (requestCode == 1) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only a successful tutorial result clears the flag; a cancelled one leaves
                // isShowingTutorial true.
                case SHOW_TUTORIAL_REQUEST_CODE:
                    mShowingTutorial = false;
                    break;
                default:
                    break;
            }
        }
        // Every other result, successful or not, is passed to the ad helper.
        adPaymentHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, mActivityDefinition);
        outState.putStringArrayList(EXTRA_TAGS_KEY, mInitialTags);
        outState.putBoolean(EXTRA_SHOW_DETAILS, showDetails);
        outState.putBoolean(EXTRA_STARTED_FOR_RESULT, startedForResult);
    }

    @Override
    public void onLogClick(LogUserActivityFragment fragment, View view) {
        // Options are matched to definitions by index: value i from getOptions is set on the tag
        // of definition i. For example, with three definitions and options {0: a, 2: c}, the tags
        // of definitions 0 and 2 are set and definition 1 is skipped.
        CheckIn checkIn = createCheckIn();
        Map<Integer, Object> measurments = fragment.getOptions();
        ValueDefinition[] defs = fragment.getValueDefinitions();
        if (defs != null && defs.length > 0) {
            for (int i = 0; i < defs.length; i++) {
                ValueDefinition def = defs[i];
                Object value = measurments.get(i);
                if (value != null) {
                    // A value that fails to apply is logged and skipped, so the remaining values
                    // and the insert still go ahead.
                    try {
                        checkIn.setProperty(def.getTag(), value);
                    } catch (Exception e) {
                        String msg
                                = String.format(
                                "Error occurred while trying to set \"%s\" to \"%s\" on %s",
                                def != null ? def.getTag() : "null!", value, checkIn);
                        Log.e(LOG_TAG, msg, e);
                    }
                }
            }
        }

        // The check-in is inserted for sync, the manual-click flag is reset, and this screen
        // finishes before the detail screen opens.
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        AppParams.setManualClickStatus(false);
        finish();
        CheckinDetailActivity.start(checkIn);
    }

    @Override
    public void onMeasurementComplete(
            InstantHeartRateFragment fragment, HeartRateScanningMetadata metadata) {
        // Captures the metadata and tags so the same end-of-measurement steps run either at once
        // or after the interstitial.
        HeartRateMeasurementEndRunnable runnable = new HeartRateMeasurementEndRunnable(metadata,
                this, mInitialTags);
        (new CleverTapEventsLogger()).logEvent("Heart Rate Measurement Complete");
        if (mInterstitialAdController.shouldShowInterstitial()) {
            mInterstitialAdController.showInterstitialAnd(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void onRetrieved(UserProfile user) {
        adPaymentHelper.onUserUpdated(user);
    }

    private CheckIn createCheckIn() {
        // Tags are applied only when the list is non-empty; otherwise the check-in keeps what
        // createCheckInWithCurrentUserId gave it.
        CheckIn checkIn = APIObjectUtils.createCheckInWithCurrentUserId(mActivityDefinition);
        if (mInitialTags != null && !mInitialTags.isEmpty()) {
            checkIn.setTags(mInitialTags);
        }
        return checkIn;
    }

    private void initBackArrow() {
        final CenteredCustomFontView backArrow = (CenteredCustomFontView) mToolbar
                .findViewById(R.id.activity_with_fragment_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> {
            // When manualClickStatus is set, the frame layout is shown and the pager hidden, and
            // the flag is reset before finishing.
            if (AppParams.manualClickStatus == true) {
                mFrameLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                AppParams.setManualClickStatus(false);

            }
            // Both branches finish; only the null-tags case sets RESULT_OK with an empty intent
            // first, the same as onBackPressed.
            if (mInitialTags == null) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();

            } else finish();
        });
    }


    @Override
    public void onBackPressed() {

        // Without tags, RESULT_OK is set explicitly and the manual-click flag is left as is. With
        // tags, the default back handling runs and the flag is reset.
        if (mInitialTags == null) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();

        } else {
            super.onBackPressed();
            AppParams.setManualClickStatus(false);
        }
    }


    /**
     * Defines what to do after the heart rate measurement has finished: optionally reports the
     * measured value as the activity result, hands the measurement to
     * {@link HeartRate2020MeasurementController} and finishes the activity.
     */
    private class HeartRateMeasurementEndRunnable implements Runnable {
        /**
         * The activity is held weakly, and run finishes it through this reference.
         */
        private final WeakReference<Activity> activityReference;
        private final ArrayList<String> mInitialTags;
        private HeartRateScanningMetadata heartRateValue;

        public HeartRateMeasurementEndRunnable(HeartRateScanningMetadata value, Activity activity, ArrayList<String> tags) {
            this.heartRateValue = value;
            this.activityReference = new WeakReference<>(activity);
            mInitialTags = tags;
        }

        @Override
        public void run() {
            // startedForResult is read from the outer activity. A fractional heart rate is
            // truncated by the int cast, so 72.9 would become 72.
            if (startedForResult) {
                Intent intent = new Intent();
                intent.putExtra(HEART_RATE_MEASUREMENT, (int) heartRateValue.getHeartrate());
                setResult(RESULT_CODE, intent);

            }
            final Activity activity = activityReference.get();
            // The controller gets the outer activity's showDetails flag, false, and the runnable's
            // tags.
            HeartRate2020MeasurementController controller = new HeartRate2020MeasurementController(
                    new ContextWrapper(activity), showDetails, false, mInitialTags);
            controller.handleHeartRateMeasurement(heartRateValue);
            activity.finish();
        }
    }

    /**
     * True from a first launch until the tutorial reports RESULT_OK.
     */
    public boolean isShowingTutorial() {
        return mShowingTutorial;
    }
}
