/*
 * Displays five heart-rate zone ranges worked out from the user's resting and maximum heart rate,
 * along with a premium promotion card. onCreate shows a first-launch bottom bar whose button
 * closes the screen, or else sets up a back arrow; it then finds the zone views and asks
 * UserProfileRetriever for the profile. The zones are filled in only by onRetrieved, which first
 * builds the settings helper that refreshZones and bpmForZone read from. The premium presenter
 * follows onResume, onPause and onDestroy.
 */
package com.tellalio.android.argus.heartrateinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.settings.InstantHeartRateSettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

/**
 * Activity which shows the user's
 * different heart rate zones.
 */
public class InstantHeartRateInfoActivity extends AppCompatActivity
        implements UserProfileRetriever.UserRetrieveListener {

    public static final String EXTRA_USER_PROFILE_TO_EDIT = "InstantHeartRateSettingsActivity:UserProfile";

    private UserProfileRetriever mUserProfileRetriever;
    private com.tellalio.android.argus.settings.InstantHeartRateSettingsHelper mSettingsHelper;
    private GoPremiumPresenter mGoPremiumPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instantheartrate_info);

        IHRPreferences prefs = new IHRPreferencesImpl();
        if (prefs.isFirstLaunch()) {
            ((RelativeLayout) findViewById(R.id.bottom_layout)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btnStarted)).setOnClickListener(view -> finish());
            // The flag is cleared at once, so the bottom bar appears only on the first opening and
            // later openings get the back arrow.
            prefs.setIsFirstLaunch(false);
        } else {
            initBackArrow();
        }

        // The zone views are found before retrieval starts, because onRetrieved writes to them
        // through refreshZones.
        warmupBPM = (XMLTypefaceTextView) findViewById(R.id.warmup_bpm);
        fatburnBPM = (XMLTypefaceTextView) findViewById(R.id.fatburn_bpm);
        cardioBPM = (XMLTypefaceTextView) findViewById(R.id.cardio_bpm);
        extremeBPM = (XMLTypefaceTextView) findViewById(R.id.extreme_bpm);
        maxBPM = (XMLTypefaceTextView) findViewById(R.id.max_bpm);

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieveFromProfileRepository();

        //Set status bar color to a darker shade of the nav bar color
        ColorUtils.setStatusBarColor(this, ColorUtils.darkerColor(
                ContextCompat.getColor(this, R.color.instant_heart_rate_navigation_color), 0.2f));

        View goPremiumCard = findViewById(R.id.activity_instantheartrate_info_go_premium);

        mGoPremiumPresenter = new GoPremiumPresenter(this, goPremiumCard, true);
    }

    private void initBackArrow() {
        CenteredCustomFontView toolbarBackArrow = (CenteredCustomFontView) findViewById(R.id.activity_with_fragment_arrow);
        toolbarBackArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        toolbarBackArrow.setOnClickListener(v -> finish());
    }

    /**
     * Function which updates zones.
     */
    void refreshZones() {
        // Number of BPM
        int warmuplow = bpmForZone(50);
        // Each boundary is a percentage of the gap between the resting and maximum rate. With
        // resting 60 and maximum 200 the bounds are 130, 144, 158, 172, 186 and 200, so warm-up
        // reads "130bpm - 144bpm" and max reads "186bpm - 200bpm".
        int warmuphigh = bpmForZone(60);
        int fatburnhigh = bpmForZone(70);
        int cardiohigh = bpmForZone(80);
        int extremehigh = bpmForZone(90);
        int maxhigh = bpmForZone(100);

        // Unless both rates are positive, all five labels are blanked instead of showing ranges
        // computed from a zero or negative rate.
        if (!((mSettingsHelper.getMaxHR() > 0) && (mSettingsHelper.getRestingHR() > 0))) {
            warmupBPM.setText("");
            fatburnBPM.setText("");
            cardioBPM.setText("");
            extremeBPM.setText("");
            maxBPM.setText("");
        } else {
            // Neighbouring zones share a boundary: each zone's upper value is the next zone's
            // lower value.
            warmupBPM.setText(String.format("%dbpm - %dbpm", warmuplow, warmuphigh));
            fatburnBPM.setText(String.format("%dbpm - %dbpm", warmuphigh, fatburnhigh));
            cardioBPM.setText(String.format("%dbpm - %dbpm", fatburnhigh, cardiohigh));
            extremeBPM.setText(String.format("%dbpm - %dbpm", cardiohigh, extremehigh));
            maxBPM.setText(String.format("%dbpm - %dbpm", extremehigh, maxhigh));
        }
    }

    // Attach views
    XMLTypefaceTextView warmupBPM;
    XMLTypefaceTextView fatburnBPM;
    XMLTypefaceTextView cardioBPM;
    XMLTypefaceTextView extremeBPM;
    XMLTypefaceTextView maxBPM;

    @Override
    protected void onResume() {
        super.onResume();
        mGoPremiumPresenter.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mGoPremiumPresenter.onPause();
    }

    /**
     * Converts % to BPM number
     *
     * @param percent the percent of the exercise
     * @return return bpm number as integer
     */
    int bpmForZone(int percent) {
        // Rounds resting + (max - resting) * percent / 100 to the nearest integer; dividing by
        // 100.0 keeps the fraction for rounding. For example, resting 61, maximum 190 and 50
        // percent give 61 + 64.5 = 125.5, which rounds to 126.
        return (int) Math.round(mSettingsHelper.getRestingHR() + (((mSettingsHelper.getMaxHR() - mSettingsHelper.getRestingHR()) * percent) / 100.0));
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every call, so the caller sees it whichever button closes the
        // screen.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoPremiumPresenter.onDestroy();
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // A profile delivered once the activity is gone or finishing is dropped, which leaves the
        // helper unset and the views unchanged; otherwise each delivery builds a new helper and
        // redraws the zones.
        if( !ContextUtils.isGoneOrFinishing(this) ) {
            // create settings helper to alter settings
            mSettingsHelper = new com.tellalio.android.argus.settings.InstantHeartRateSettingsHelper(userProfile, InstantHeartRateInfoActivity.this);
            refreshZones();
        }
    }
}
