/*
 * Shows a setup screen where the user confirms height, gender and birthday and sees a projected
 * goal weight and date before a daily calorie budget is set. The static start methods put flags
 * into the intent, and onCreate reads them to pick a calories or heart-rate theme, then starts an
 * asynchronous profile load behind a loading dialog. When the profile arrives, onRetrieved builds
 * the SettingsHelper, fills the goal text and option rows, and binds the check-ins sync service,
 * whose connection refreshes the profile weight and fills the rows again. Option edits go through
 * SettingsHelper and are pushed to TestProfileRepositoryImpl, and the calculate button stores the
 * budget and opens GetStartedActivity.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

import java.text.NumberFormat;
import java.util.Date;

/**
 * settingsHelper is only created in onRetrieved2, so the option callbacks, the service connection
 * and the calculate button depend on the profile load having finished first.
 */
public class GoalBodyDetailSetupActivity extends DisposableActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Read from the intent with getBoolean, so it is false when the key is absent, as it is for
     * the heart-rate start overload; it is forwarded to GetStartedActivity.
     */
    private boolean mIsEditMode;

    private static final String LOG_TAG = GoalBodyDetailSetupActivity.class.getSimpleName();

    private UserProfileRetriever userProfileRetriever;
    private UserProfile userProfile;
    private SettingsHelper settingsHelper;
    private DialogUtils dialogUtils;
    private NumberFormat nf;
    /**
     * This flag and the next three stay false unless their key is present in the extras, because
     * each read is guarded by containsKey.
     */
    private boolean openedFromGoals;
    private boolean openedFromIHR;
    private boolean showCholesterolView;
    private boolean showSodiumView;
    private Button calculate;
    /**
     * Set to true in onRetrieved just before bindService, so onDestroy unbinds only when a bind
     * was requested, and at most once.
     */
    private boolean syncServiceBinded = false;
    /**
     * Runs after the bind made in onRetrieved: the service is used to update the profile weight,
     * the option rows are filled again with that weight, and the loading dialog is cleared.
     * Disconnection is ignored.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the sync service returns a CheckInsSyncServiceBinder from onBind.
            CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
            settingsHelper.updateProfileWeight(binder.getService());

            populateValues();

            dialogUtils.clearDialog();
        }
    };

    /**
     * Entry for the calories flow. The context is cast to Activity, so it must be an Activity or
     * the call throws ClassCastException. Request code 0 lets onActivityResult receive the result
     * code 10001 from later screens.
     */
    public static void start(Context context, Boolean mIsEditMode, Boolean openedFromGoals) {
        Intent intent = new Intent(context, GoalBodyDetailSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals);
        intent.putExtra(CaloriesManager.EDIT_MODE_KEY, mIsEditMode);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    /**
     * Entry for the heart-rate flow. No edit-mode extra is written, so mIsEditMode reads as false.
     */
    public static void start(Context context, Boolean openedFromIHR, Boolean showCholesterolView, Boolean showSodiumView) {
        Intent intent = new Intent(context, GoalBodyDetailSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR);
        intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholesterolView);
        intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before anything else, because the theme, the toolbar colours and the
        // later navigation all branch on these flags.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsEditMode = bundle.getBoolean(CaloriesManager.EDIT_MODE_KEY);

            if (bundle.containsKey(CaloriesManager.OPENED_FROM_GOALS_KEY)) {
                openedFromGoals = bundle.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY);
            }

            if (bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                openedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR);
            }

            if (bundle.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholesterolView = bundle.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW);
            }

            if (bundle.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = bundle.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW);
            }
        }

        // The theme is chosen after super.onCreate but before setContentView, so the inflated
        // layout uses the chosen style.
        super.onCreate(savedInstanceState);
        if (!openedFromIHR) {
            setTheme(R.style.Calories);
        } else {
            setTheme(R.style.InstantHeartRate);
        }
        setContentView(R.layout.fragment_goal_setup4);

        nf = NumberFormat.getNumberInstance();
        dialogUtils = new DialogUtils(this);

        TextView mToolbarTxtView = (TextView) this.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        calculate = findViewById(R.id.calculate);

        initBackArrow();

        FillingView mToolbars = (FillingView) this.findViewById(R.id.main_menu_toolbars);
        mToolbars.setVisibility(View.VISIBLE);

        if (!openedFromIHR) {
            mToolbarTxtView.setText(getResources().getString(R.string.goal_setup));
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));
        } else {
            mToolbarTxtView.setText(getResources().getString(R.string.ihr_goal_setup));
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.activity_main_background));
            // In heart-rate mode the calculate button gets the blue rounded background in place of
            // the default.
            calculate.setBackgroundResource(R.drawable.rounded_blue);
        }

        userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The subscription is disposed with the activity. The loaded profile is delivered through
        // the listener callback onRetrieved, not through this return value.
        disposeOnDestroy(userProfileRetriever.retrieveFromProfileRepository());

        // The dialog stays up until onRetrieved2 or the service connection clears it.
        dialogUtils.showLoadingDialog(this);
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        // The arrow glyph comes from the icon font map, not from a drawable.
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> {
            // Closes without setting a result, so the caller gets the default canceled result.
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10001 from a screen started here is passed up and this screen finishes too, so the
        // whole setup chain closes together. Other codes only reach super.
        if (resultCode == 10001) {
            setResult(10001);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the options fragment so the fragment stops calling back into
        // a destroyed activity.
        setOnOptionValueChangeListenerToFragments(null);
        if (syncServiceBinded) {
            // The flag is cleared before unbinding, so a second pass through this block cannot
            // unbind twice.
            syncServiceBinded = false;
            unbindService(mServiceConnection);
        }
        mServiceConnection = null;
        userProfileRetriever = null;
        settingsHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached on every resume and removed only in onDestroy.
        setOnOptionValueChangeListenerToFragments(this);
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        // findFragmentById returns null if the fragment is not in the layout, and then nothing is
        // attached.
        OptionsFragment fragment = (OptionsFragment)this.getSupportFragmentManager().findFragmentById(fragmentId);
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, listener);
    }

    /**
     * Adds the height, gender and birthday rows in that order, each followed by sizing its
     * container to one cell height. This runs both after the profile loads and again after the
     * sync service connects.
     */
    private void populateValues() {
        SettingsFragment fragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
        if (fragment != null) {
            settingsHelper.addHeight(fragment);

            int ITEM_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height);
            setLayoutPlacement(R.id.options_container_id, ITEM_HEIGHT);
            Button mActionOption = findViewById(R.id.action_option);

            // In heart-rate mode the row label is made white and the action text grey for the dark
            // theme; otherwise the action text uses the calories colour.
            if (openedFromIHR) {
                TextView heightTextView = findViewById(R.id.text_view_name);
                heightTextView.setTextColor(ContextCompat.getColor(this, R.color.white));

                mActionOption.setTextColor(ContextCompat.getColor(this, R.color.setup_grey_color));
            } else {
                mActionOption.setTextColor(ContextCompat.getColor(this, R.color.calories_color));
            }

            settingsHelper.addGender(fragment);

            // The gender row also gets a left margin, unlike the height and birthday rows.
            setGenderLayoutPlacement(R.id.option_radio_container_id, ITEM_HEIGHT);

            if (openedFromIHR) {
                TextView heightTextView = findViewById(R.id.text_view_name);
                heightTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            }

            settingsHelper.addBirthDay(fragment);

            setLayoutPlacement(R.id.option_datetime_container_id, ITEM_HEIGHT);

            if (openedFromIHR) {
                TextView heightTextView = findViewById(R.id.text_view_name);
                heightTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * Gives the view full width and a fixed height, then applies horizontal padding through
     * setViewPadding.
     */
    private void setLayoutPlacement(int resourceId, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        setViewPadding(resourceId, params);
    }

    private void setViewPadding(int resourceId, LinearLayout.LayoutParams params) {
        View v = findViewById(resourceId);
        // Replacing the layout params overrides any size set in XML for this container.
        v.setLayoutParams(params);
        int padding = getResources().getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen);
        // Only left and right padding are set, so the row's content stays vertically flush within
        // its fixed height.
        v.setPadding(padding, 0, padding, 0);
    }

    private void setGenderLayoutPlacement(int resourceId, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int margin = getResources().getDimensionPixelOffset(R.dimen.calorie_margin_value);
        params.setMargins(margin, 0, 0, 0);
        setViewPadding(resourceId, params);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment optionsFragment, int optionId, Object oldValue, Object value) {
        // SettingsHelper applies the edit to its copy of the profile. That profile is then pushed
        // to the repository after every change, so other screens see it at once.
        settingsHelper.onOptionValueChanged(optionsFragment, optionId, oldValue, value);
        // option 3 is the height
        if (optionId == 3) {
            // Stride lengths depend on height, so they are recomputed before the profile is
            // pushed.
            updateStrideLengths();
        }
        TestProfileRepositoryImpl.INSTANCE.updateUser(settingsHelper.getUserProfile());
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment optionsFragment, int i, Uri uri) {
        // The URI handling and its boolean result come entirely from SettingsHelper.
        return this.settingsHelper.onOptionValueLaunchUri(optionsFragment, i, uri);
    }

    private void updateStrideLengths() {
        SettingsFragment fragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
        if (fragment != null) {
            settingsHelper.updateStridesLength(fragment);
        }
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        // The load can finish after the user has left, so nothing is built and no service is bound
        // for a finishing activity.
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }

        // The screen is filled before binding, so the service callback refreshes rows that already
        // exist.
        onRetrieved2(profile);
        Intent intent = new Intent(this, CheckInsSyncService.class);
        syncServiceBinded = true;
        bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    /**
     * Order matters: userProfile must be set before setupGoalText reads it, and settingsHelper
     * must exist before populateValues and the click handler use it.
     */
    public void onRetrieved2(UserProfile profile) {
        userProfile = profile;
        settingsHelper = new SettingsHelper(profile, this);
        setupGoalText((TextView)findViewById(R.id.goalPlan));
        setupCalculatingGoal(profile);
        this.populateValues();
        dialogUtils.clearDialog();
    }

    /**
     * Projects when the goal weight is reached. With a 70 kg goal, 75 kg current weight and 0.5 kg
     * per week, the difference is 5 kg, so the result is 10 weeks, which is 70 days from today.
     */
    private void setupGoalText(TextView textView) {
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);

        Float caloriesGainLossWeight = SharedPreferencesHelper.getCaloriesGainLossWeight();

        // The goal line is hidden when the stored goal weight exactly equals the current weight,
        // since no change is planned. Errors are only logged.
        disposeOnDestroy(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(profile -> {
            Float currentWeight = (float)profile.getWeightOrDefault();
            if (Float.compare(caloriesGainLossWeight.floatValue(), currentWeight.floatValue()) == 0) {
                textView.setVisibility(View.GONE);
            }
        }, error -> ErrorHandlingKt.getLogOnError().invoke(error)));

        TextView goalBodyDetailTextView = findViewById(R.id.goalPlanDetail);
        goalBodyDetailTextView.setText(String.format(getString(R.string.calories_provide_info), getString(R.string.app_name)));

        double weeklyRate;
        // 0.5 is passed as the fallback weekly rate. For imperial users the stored rate is taken
        // as pounds and converted below to kilograms.
        weeklyRate = (double)SharedPreferencesHelper.getCaloriesPerWeek(0.5f);

        if (userProfile.getUnitsOrDefault() == UnitsType.IMPERIAL) {
            //to kilograms
            weeklyRate = UnitsConversionUtils.poundsToKilograms(weeklyRate);
        }
        // The goal weight is kept in kilograms. The sign is dropped by abs, so a gain and a loss
        // of the same size give the same duration.
        double weightDifference = caloriesGainLossWeight - userProfile.getWeightOrDefault();
        double weeksNeeded = Math.abs(weightDifference)/weeklyRate;
        //convert weeks to days
        long daysBetween = Math.abs(Math.round(weeksNeeded * 7));

        // 75.5 kg
        String goalKG = String.format(getString(R.string.goal_body_detail_format), caloriesGainLossWeight, "kg");

        // For imperial users the label is rebuilt from the kilogram goal converted to pounds, with
        // the unit changed to lbs.
        if (userProfile.getUnitsOrDefault() == UnitsType.IMPERIAL) {
            double goalLbs = UnitsConversionUtils.kilogramsToPounds(caloriesGainLossWeight.floatValue());
            goalKG = String.format(getString(R.string.goal_body_detail_format), goalLbs, "lbs");
        }

        // 12th july
        long oneDay = 24 * 60 * 60 * 1000L;
        // The target date is now plus whole days in milliseconds, so it carries the current time
        // of day.
        Date futureDate = new Date(new Date().getTime() + daysBetween * oneDay);
        String formattedDate = DateUtils.getFormatedDateString(futureDate, "dd");
        String monthName = DateUtils.getFormatedDateString(futureDate, "MMM");

        // The date is built from the day number, its ordinal suffix and the abbreviated month name
        // through a string resource.
        String date = String.format(getString(R.string.goal_body_detail_date_format), formattedDate, DateUtils.suffixForDayInDate(futureDate), monthName);
        String goalDate = String.format(getString(R.string.goal_body_detail_goal_format), goalKG, date);

        SpannableString ss = new SpannableString(goalDate);

        // Colours the weight and the date inside the combined sentence, white on the dark
        // heart-rate theme and blue otherwise. indexOf finds the first occurrence of each piece.
        if (openedFromIHR) {
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)),
                    goalDate.indexOf(goalKG), goalDate.indexOf(goalKG) + goalKG.length(), 0); //kg white
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)),
                    goalDate.indexOf(date), goalDate.indexOf(date) + date.length(), 0); //date white
        } else {
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)),
                    goalDate.indexOf(goalKG), goalDate.indexOf(goalKG) + goalKG.length(), 0); //kg blue
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)),
                    goalDate.indexOf(date), goalDate.indexOf(date) + date.length(), 0); //date blue
        }


        textView.setText(ss);

    }

    private void setupCalculatingGoal(UserProfile profile) {
        // The daily calorie target is computed from both the loaded profile and the helper's
        // edited profile, then stored as the budget before moving on.
        calculate.setOnClickListener(v -> {
            int goalCalorie = (CaloriesManager.getDailyCalories(this, userProfile, settingsHelper));
            CaloriesManager.setBudgetCalorie(goalCalorie, settingsHelper.getUserProfile());

            if (openedFromIHR) {
                // The heart-rate flow forwards the cholesterol and sodium flags it received in the
                // intent to GetStartedActivity.
                GetStartedActivity.start(this, false, openedFromIHR, showCholesterolView, showSodiumView);
            } else if (openedFromGoals){
                GetStartedActivity.start(this, mIsEditMode);
            } else {
                GetStartedActivity.start(this, mIsEditMode);
            }

            // Analytics fields fall back when the profile lacks them: the birthday becomes today,
            // and the height and gender become empty strings.
            Date now = new Date();
            Date birthday = now;
            if (this.settingsHelper.getUserProfile().getBirthday() != null) {
                birthday = this.settingsHelper.getUserProfile().getBirthday();
            }
            String height = "";
            if (this.settingsHelper.getUserProfile().getHeight() != null) {
                // Height is formatted with two decimals in the default locale, so the decimal
                // separator can vary.
                height = String.format("%.2f", this.settingsHelper.getUserProfile().getHeight());
            }

            String gender = "";
            if (this.settingsHelper.getUserProfile().getGender() != null) {
                gender = this.settingsHelper.getUserProfile().getGender().getStringValue();
            }

            // Logging runs after the next screen has been requested; startActivity does not block,
            // so the profile and event are still sent.
            CleverTapEventsLogger logger = new CleverTapEventsLogger();
            logger.logProfile(height, birthday, gender);
            logger.logEvent("Calories Goal Setup - Additional Info");
        });
    }

}
