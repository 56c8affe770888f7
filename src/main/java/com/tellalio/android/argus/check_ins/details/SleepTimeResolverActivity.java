/*
 * Shows a sleep-time screen for one activity definition, taken from saved state or the launching
 * intent, and lets the user switch to a manual log page and back. Tapping the "manual" label hides
 * the ads and the clock frame and shows a view pager holding one log fragment; the back arrow
 * either reverses that switch or closes the activity. A log click builds a check-in from the
 * fragment's values, derives its end, time zone and calories, hands it to the sync API and
 * finishes. Each resume fetches the current user profile, which later feeds calorie math, the
 * clock handler and the ad helper, whose lifecycle calls are forwarded from the matching activity
 * callbacks.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.sleeptime.DefaultOnFragmentClockStartClickHandler;
import com.tellalio.android.sleeptime.FragmentClock;
import com.tellalio.android.sleeptime.info.SleepTimeInfoActivity;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/**
 * This activity manages the log view and the sleep time view of an activity
 * definition.
 */
public class SleepTimeResolverActivity extends DisposableActivity
        implements LogUserActivityFragment.OnLogClickListener,
        FragmentClock.OnFragmentClockStartClickListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Identifier handed to AdPaymentHelper in initAds.
     */
    private static final String ST ="ST";
    private static final String LOG_TAG = "SleepTimeResolverActivity";
    public static final String PREF = "Sleeptime_preferences";
    /**
     * Key of the boolean read in onCreate; this class only reads it and never writes it.
     */
    public static final String PREF_FIRSTTIME_ST = "mSetSleeoTime";


    public static final String EXTRA_ACTIVITY_DEFINITION_KEY = "ACTIVITY DEFINITION";

    private ActivityDefinition mActivityDefinition;
    private UserProfile mUserProfile;
    private ViewPager mViewPager;
    private BasicFragmentsViewPagerAdapter userActivityResolverFragmentPager;
    private DefaultOnFragmentClockStartClickHandler mOnFragmentClockStartClickHandler;
    private FillingView mToolbar;
    private FrameLayout mFrameLayout;
    /**
     * True while the manual log pager is shown; the back arrow reads it to decide between
     * returning to the clock frame and finishing.
     */
    private boolean manualClickStatus = false;

    private TextView manual;
    private AdsContainer adsContainer;
    private AdPaymentHelper adPaymentHelper;

    /**
     * Builds the pager adapter only on the first click and reuses it later; clearing the label
     * text hides the toggle until initActionBarMenu restores it.
     */
    private View.OnClickListener manualClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (adsContainer != null) {
            adsContainer.setVisibility(View.GONE);
          }
          manualClickStatus = true;
          if (userActivityResolverFragmentPager == null) {
            userActivityResolverFragmentPager = new BasicFragmentsViewPagerAdapter(LOG_TAG, getSupportFragmentManager(), getFragmentsDefinitions());
          }
          mFrameLayout.setVisibility(View.GONE);
          manual.setText("");
          mViewPager.setVisibility(View.VISIBLE);
          mViewPager.setAdapter(userActivityResolverFragmentPager);
        }
    };

    /**
     * Launches the settings activity.
     */
    private View.OnClickListener settingsClick = (View v) -> {
      Intent i = new Intent(this, SleepTimeSettingsActivity.class);

      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(i);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnFragmentClockStartClickHandler = new DefaultOnFragmentClockStartClickHandler();
        // Saved state is preferred over intent extras so the definition stored by
        // onSaveInstanceState survives recreation.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent() != null ? getIntent().getExtras() : null;
        }
        /*
         * The sleep time info screen is shown until the preference flag is set.
         */
        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        boolean sleepTimeSet = prefs.getBoolean(PREF_FIRSTTIME_ST, false);

        if (extras != null) {
            mActivityDefinition = extras
                    .getParcelable(EXTRA_ACTIVITY_DEFINITION_KEY);
        }

        // Finishing here skips setContentView, so every view field and the ad helper stay null.
        if (mActivityDefinition == null) {
            Log.e(SleepTimeResolverActivity.LOG_TAG,
                    "Started without activity definition! The activity will force finish...");
            finish();
        } else {
            if (!sleepTimeSet) {
                Intent info = new Intent(this, SleepTimeInfoActivity.class);
                startActivity(info);
            }
            setContentView(R.layout.activity_sleeptime_activity_resolver);

            mViewPager = (ViewPager) findViewById(R.id.view_pager_motion_processor_launcher);
            mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
            mFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
            mToolbar.setVisibility(View.VISIBLE);
            TextView toolbarText = (TextView) mToolbar
                    .findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
            CharSequence title = mActivityDefinition.getTitle();
            // Capitalizes only the first character and lowercases the rest, so a title of "DEEP
            // SLEEP" becomes "Deep sleep".
            String titleText = (String.valueOf(title.toString().charAt(0)).toUpperCase() + title.toString().substring(1).toLowerCase())
                    .toString();
            toolbarText.setText(titleText);

             manual = (TextView) this.findViewById(R.id.fragment_sleeptime_manual);

             mToolbar.setBackgroundColor(
                    DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));

            ColorUtils.setStatusBarColor(this,
                    DetailsBackgroundColorResolver.getStatusBarColorForLollipop(mActivityDefinition),
                    DetailsBackgroundColorResolver.getToolbarColor(mActivityDefinition));

            initBackArrow();
            initActionBarMenu();

            // Runs after setContentView because initAds looks up the ads container in the inflated
            // layout.
            initAds();
        }
    }

    private void initAds() {
      adsContainer = (AdsContainer) findViewById(R.id.my_ads_container);
      adPaymentHelper = new AdPaymentHelper(adsContainer, this, ST);
      adPaymentHelper.initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the definition under the same key that onCreate reads back.
        outState.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, mActivityDefinition);
    }

    @Override
    public void onLogClick(LogUserActivityFragment fragment, View view) {
        CheckIn checkIn = APIObjectUtils.createCheckInWithCurrentUserId(mActivityDefinition);

        // Values are keyed by the index of each value definition, so the map and the array must
        // line up position by position.
        Map<Integer, Object> valuesMap = fragment.getOptions();
        ValueDefinition[] defs = fragment.getValueDefinitions();
        if (defs != null && defs.length > 0) {
            boolean durationSet = false;
            boolean startDateSet = false;
            boolean started = false;
            // DATETIME values become epoch milliseconds and any non-null one marks the check-in as
            // started; DURATION values are divided by 1000, so 5400000 becomes 5400.0; other types
            // are stored as they are, and null values are skipped.
            for (int i = 0; i < defs.length; i++) {
                ValueDefinition def = defs[i];
                Object value = valuesMap.get(i);
                if (ValueDefinition.ValueType.DATETIME == def.getValueType()) {
                    if (value != null) {
                        checkIn.setProperty(def.getTag(), Long.valueOf(((Date) value).getTime()));
                        if ("start".equals(def.getTag())) {
                            startDateSet = true;
                        }
                        started = true;
                    }
                } else if (ValueDefinition.ValueType.DURATION
                        == def.getValueType()) {
                    if (value != null) {
                        double durationValue = ((Number) value).doubleValue() / 1000.0;
                        checkIn.setProperty(def.getTag(), Double.valueOf(durationValue));
                        if ("duration".equals(def.getTag())) {
                            durationSet = true;
                        }
                    }
                } else if (value != null) {
                    checkIn.setProperty(def.getTag(), value);
                }
            }
            // End is derived only when both the "start" and "duration" tags were set: a start of
            // 1000000 ms and a duration of 5400.0 give an end of 6400000 ms, which also becomes
            // the timestamp.
            if (durationSet && startDateSet) {
                checkIn.setEnd(checkIn.getStart()
                        + (long) (checkIn.getDuration() * 1000));
                checkIn.setTimestamp(checkIn.getEnd());
            }
            if (started) {
                Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(checkIn.getTimeStamp());
                // The offset is computed at the check-in's timestamp, so daylight saving at that
                // moment is included, and then turned into hours: 3600000 ms gives 1.0 and
                // 19800000 ms gives 5.5.
                int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
                checkIn.setTimeZone((long) offset / (60 * 60 * 1000f));
            }
        }

        // Uses whatever profile onRetrieved last delivered; calories are stored only when the
        // result is non-null and above zero.
        Float calories = new CheckInCaloriesStatisticsCalculator(
                mUserProfile, mActivityDefinition).computeCalories(mUserProfile,
                checkIn);
        if (calories != null && calories > 0) {
            checkIn.setCalories(calories);
        }
        // The activity closes right after handing over the check-in.
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        finish();
    }

    /**
     * The log fragment receives the activity definition in its arguments under the same key this
     * activity uses, and its title comes from the app context.
     */
    private BasicFragmentsViewPagerAdapter.FragmentDefinition newLogFragmentDefinition() {
        Context context = AppContextProvider.getContext();
        int name = R.string.activity_launcher_log_title;
        Bundle bundle = new Bundle();
        if (mActivityDefinition != null) {
            bundle.putParcelable(EXTRA_ACTIVITY_DEFINITION_KEY, mActivityDefinition);
        }
        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(context.getText(name),
                LogUserActivityFragment.class, bundle);
    }

    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> res = new ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition>();
        res.add(newLogFragmentDefinition());
        return res;
    }

    private void initActionBarMenu() {
        // Called again by the back arrow to restore the label and listener after manualClick
        // cleared the text.
        manual.setText(R.string.activity_launcher_log_title);
        manual.setOnClickListener(manualClick);
    }

    /**
     * Initializes the toolbar back arrow.
     */
    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView)
                mToolbar.findViewById(R.id.activity_with_fragment_arrow);

        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        // While the manual pager is shown, back returns to the clock frame, hides the pager and
        // shows the ads again; otherwise it closes the activity.
        backArrow.setOnClickListener(v -> {
          if (manualClickStatus) {
            initActionBarMenu();
            mFrameLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            manualClickStatus = false;
            if (adsContainer != null) {
              adsContainer.setVisibility(View.VISIBLE);
            }
          } else {
            finish();
          }
        });
    }

    @Override
    public void onFragmentClockStartClick(FragmentClock fragmentClock, long time) {
        // Delegates with the application context and the current profile, which is still null
        // until onRetrieved has run.
        mOnFragmentClockStartClickHandler.onFragmentClockStartClick(
                getApplicationContext(), fragmentClock, time, mUserProfile);
    }

    @Override
    protected void onResume() {
        super.onResume();
      adPaymentHelper.onResume();
        // A new retriever runs on each resume; its subscription is disposed when the activity is
        // destroyed, and the result arrives in onRetrieved.
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        disposeOnDestroy(retriever.retrieveCurrentProfile());
    }

    @Override
    protected void onDestroy() {
      // The helper is missing when onCreate finished early without an activity definition.
      if (adPaymentHelper != null) {
        adPaymentHelper.onDestroy();
      }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
      // The ad helper is paused before the superclass call, mirroring onDestroy's order.
      adPaymentHelper.onPause();
        super.onPause();
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        mUserProfile = profile;
      // The ad helper is told about every profile update, not only the first one.
      adPaymentHelper.onUserUpdated(mUserProfile);
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are passed on to the ad helper after the superclass has handled them.
    adPaymentHelper.onActivityResult(requestCode, resultCode, data);
  }

}
