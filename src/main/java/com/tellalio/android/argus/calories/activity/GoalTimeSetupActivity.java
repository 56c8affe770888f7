/*
 * Runs the weekly-rate step of a goal setup flow, where the user picks how much weight to gain or
 * lose per week in 0.25 kg or 0.5 lb increments. onCreate reads the launch extras, applies the
 * calories or heart-rate theme, and starts an asynchronous profile load behind a loading dialog.
 * onRetrieved then fixes the units, builds the picker option through populateValues and addWeight,
 * and dismisses the dialog. Picker changes (onOptionValueChanged) and the Next button both write a
 * signed weekly value through SharedPreferencesHelper. Next opens GoalLevelSetupActivity, and a
 * 10001 result from it is passed back to this screen's caller before this screen finishes.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.fragment.OnBoardingFragment;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

import java.text.DecimalFormat;

public class GoalTimeSetupActivity extends DisposableActivity 
    implements OptionsFragment.OnOptionValueChangeListener,
        UserProfileRetriever.UserRetrieveListener {
    /**
     * Extra key for the weight that either start overload passes as a string; onCreate parses it
     * into mWeightValue.
     */
    private static final String WEIGHT_KEY = "weight_value";
    /**
     * Option id of the weekly-rate picker row, matched in onOptionValueChanged.
     */
    public static final int OPTION_ID_CALORIES_WEIGHT = 2;
    /**
     * goalWeightKG and currentWeightKG are set in onRetrieved and compared by gainWeight, which
     * decides the sign that getIncrement returns.
     */
    private double goalWeightKG;
    private double currentWeightKG;
    private boolean isEditMode = false;
    private boolean isOpenedFromGoals = false;
    private boolean openedFromIHR = false;
    private boolean showCholestrolView = false;
    private boolean showSodiumView = false;
    /**
     * Compared with mGainLoseWeight to choose gain or lose. While it is null, the Next button and
     * picker changes keep the stored sign and addWeight sets no label text.
     */
    private Double mWeightValue;

    /**
     * Starts the screen from the calories flow. ctx must be an Activity because it is cast to
     * start for a result with request code 0, and weightValue must be a numeric string because
     * onCreate parses it with Double.valueOf.
     */
    public static void start(Context ctx, Boolean isEditMode, String weightValue, Boolean openedFromGoals) {
        final Intent intent = new Intent(ctx, GoalTimeSetupActivity.class);
        intent.putExtra(WEIGHT_KEY, weightValue);
        intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals);
        intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode);
        ((Activity) ctx).startActivityForResult(intent, 0);
    }

    /**
     * Starts the screen from the heart-rate flow. This sets the IHR flag that switches theme,
     * title and button style, and passes the two view flags through to GoalLevelSetupActivity.
     */
    public static void start(Context ctx, String weightValue, Boolean openedFromIHR, Boolean showCholestrolView, Boolean showSodiumView) {
        final Intent intent = new Intent(ctx, GoalTimeSetupActivity.class);
        intent.putExtra(WEIGHT_KEY, weightValue);
        intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR);
        intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView);
        intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView);
        ((Activity) ctx).startActivityForResult(intent, 0);
    }


    /** Tag used to identify this class, for logging purposes. */
    private static final String LOG_TAG = GoalTimeSetupActivity.class.getSimpleName();

    private SettingsHelper mSettingsHelper;
    public UnitsType mUnitsType;
    private UserProfile mUserProfile;
    /**
     * Stored target weight read in addWeight. It stays null until the profile has loaded and the
     * picker has been built.
     */
    private Float mGainLoseWeight;
    private UserProfileRetriever mUserProfileRetriever;
    private DialogUtils dialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //pull the values passed by the caller before the theme is chosen
        Bundle extras = getIntent().getExtras();
        // Each flag is read only when its key is present, so keys that the other start overload
        // never sets keep the field default of false.
        if (extras != null) {
            if (extras.containsKey(WEIGHT_KEY)) {
                this.mWeightValue = Double.valueOf(extras.getString(WEIGHT_KEY));
            }
            if (extras.containsKey(CaloriesManager.EDIT_MODE_KEY)) {
                this.isEditMode = extras.getBoolean(CaloriesManager.EDIT_MODE_KEY);
            }
            if (extras.containsKey(CaloriesManager.OPENED_FROM_GOALS_KEY)) {
                this.isOpenedFromGoals = extras.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY);
            }
            if (extras.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                this.openedFromIHR = extras.getBoolean(CaloriesManager.OPENED_FROM_IHR);
            }
            if (extras.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                this.showCholestrolView = extras.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW);
            }
            if (extras.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                this.showSodiumView = extras.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW);
            }
        }

        super.onCreate(savedInstanceState);

        // The theme follows the IHR flag, so it can only be picked after the extras above are
        // read.
        if(!this.openedFromIHR) {
            setTheme(R.style.Calories);
        }
        else
        if(this.openedFromIHR){
            setTheme(R.style.InstantHeartRate);
        }

        setContentView(R.layout.fragment_goal_setup2);

        this.dialogUtils = new DialogUtils(this);
        // The dialog stays up until onRetrieved clears it, which keeps the picker from being used
        // before units are known.
        this.dialogUtils.showLoadingDialog(this);
        TextView toolbarTextView = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        Button nextButton = findViewById(R.id.setup_next);
        initBackArrow();

        FillingView mRelativeLayout = (FillingView) findViewById(R.id.main_menu_toolbars);
        mRelativeLayout.setVisibility(View.VISIBLE);

        if(!this.openedFromIHR){
            toolbarTextView.setText(getResources().getString(R.string.goal_setup));
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color),
                    ContextCompat.getColor(this, R.color.calories_color));
        }else if(openedFromIHR) {
            toolbarTextView.setText(getResources().getString(R.string.ihr_goal_setup));
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.activity_main_background));
            nextButton.setBackgroundResource(R.drawable.rounded_blue);
        }

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // The retrieval is handed to disposeOnDestroy to tie it to this activity's lifetime; its
        // result arrives in onRetrieved.
        disposeOnDestroy(mUserProfileRetriever.retrieveFromProfileRepository());

        nextButton.setOnClickListener(v -> {
            // Reads the stored rate, drops its sign, and reapplies the sign by comparing the
            // target weight with mWeightValue. For example, a stored -0.5 becomes +0.5 when the
            // target is above the current weight.
            final float calorieWeeklyIncrement = mUnitsType == UnitsType.METRIC ? 0.25f : 0.5f;
            Float step = Math.abs(SharedPreferencesHelper.getCaloriesPerWeek(calorieWeeklyIncrement));
            if(mWeightValue != null) {
                if (mGainLoseWeight > mWeightValue.floatValue()) {//means gain weight
                    SharedPreferencesHelper.setCaloriesPerWeek(step);
                } else {
                    SharedPreferencesHelper.setCaloriesPerWeek(-step);
                }
            }
            //continue with the next setup step
            if(openedFromIHR) {
                GoalLevelSetupActivity.start(this, openedFromIHR, this.showCholestrolView, this.showSodiumView);
            } else {
                GoalLevelSetupActivity.start(this, this.isEditMode, this.isOpenedFromGoals);
            }
        });
    }

    /**
     * The back arrow is an icon-font glyph; tapping it finishes without setting a result.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrowBack = findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        arrowBack.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrowBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached on every resume and detached in onDestroy, so picker callbacks
        // only reach a live activity.
        setOnOptionValueChangeListenerToFragments(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 10001 result from a later step is forwarded with the same code and this screen
        // finishes, so the whole setup chain unwinds to the caller.
        if(resultCode == 10001){
            setResult(10001);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        setOnOptionValueChangeListenerToFragments(null);
        mUserProfileRetriever = null;
        super.onDestroy();
    }

    /**
     * Populates the weekly weight option
     */
    private void populateValues() {

        // If the fragment is absent, nothing is built and the picker listener never fires.
        OnBoardingFragment weightFragment = (OnBoardingFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_setup_weight2);

        if (weightFragment != null) {
            addWeight(weightFragment);
            int height = getResources()
                    .getDimensionPixelOffset(R.dimen.calorie_cell_height);

            // Fixes the option container to one cell height so it shows only the weight row.
            findViewById(R.id.options_container_id).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));//this is for weight
        }
    }
    
    
    /**
     * Builds the picker row and the gain/lose label from the stored weekly rate, normalised to a
     * whole number of signed increments.
     */
    void addWeight(OnBoardingFragment fragment) {
        Float step = mUnitsType == UnitsType.IMPERIAL ? 0.5f : 0.25f;
        //Make sure the stepping on the picker is always in the 0.25 or 0.5 increments by truncating to a whole number of increments
        Log.i(LOG_TAG, getIncrement() + ">> INCREMENT value");
        // Truncates toward zero to whole increments. For imperial with weight to lose, the
        // increment is -0.5, so a stored -1.3 gives -1.3 / -0.5 = 2.6, then 2, then -1.0.
        float currValue = (int) (SharedPreferencesHelper.getCaloriesPerWeek(getIncrement()) / getIncrement()) * getIncrement();
        // When the truncation gives zero, the unsigned default step (0.25 or 0.5) is kept even
        // when losing weight.
        if (currValue != 0) {
            step = currValue;
        }

        //reset the value
        SharedPreferencesHelper.setCaloriesPerWeek(step);
        mGainLoseWeight = SharedPreferencesHelper.getCaloriesGainLossWeight();

        //number of increments shown on the picker
        float pickerValue = step / getIncrement();

        // The picker spans 1 to 4 increments, which is 0.25 to 1.0 kg or 0.5 to 2.0 lb per week.
        final float weeklyWeightMax = 4.f;
        final float weeklyWeightMin = 1.f;
        PickerFormatter mPickerFormatter = new PickerFormatter();
        mPickerFormatter.setUnitsType(mUnitsType);
        UnitConverter converter = new UnitConverter();

        fragment.addOptionWithNumberValueCalories(OPTION_ID_CALORIES_WEIGHT, true, true,  getString(R.string.activity_settings_option_weight_title)
                ,null,  Math.abs(pickerValue), weeklyWeightMin/*min*/, weeklyWeightMax/*max*/, 0, null, converter, mPickerFormatter, null, true);

        Button weightDistributionTextView = (Button) findViewById(R.id.action_option);
        WeightFormatter wf = new WeightFormatter();
        wf.setUnitsType(mUnitsType);
        CharSequence unit = wf.getUnit();

        // The pattern "0.00" with a minimum of one fraction digit prints 0.25 as "0.25", 0.5 as
        // "0.5" and 1 as "1.0".
        DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
        mDecimalFormat.setMinimumFractionDigits(1);
        if(mWeightValue != null) {
            if (mGainLoseWeight > mWeightValue.floatValue()) {
                //gain weight
                weightDistributionTextView.setText(getString(R.string.gain) + " " + mDecimalFormat.format(Math.abs(step.floatValue())) + " " + unit + " " + getString(R.string.per_week));
            } else {
                //lose weight
                weightDistributionTextView.setText(getString(R.string.lose) + " " + mDecimalFormat.format(Math.abs(step.floatValue())) + " " + unit + " " + getString(R.string.per_week));
            }
        }
    }
    

    //Change listener stuff with calories fragments
    private void setOnOptionValueChangeListenerToFragmentWithId(int fragmentId, OptionsFragment.OnOptionValueChangeListener l) {
        // Missing fragments are skipped, so clearing listeners in onDestroy is harmless after
        // teardown.
        OptionsFragment frag =  (OptionsFragment)(getSupportFragmentManager().findFragmentById(fragmentId));
        if (frag != null) {
            frag.setOnOptionValueChangeListener(l);
        }
    }


    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener l) {

        setOnOptionValueChangeListenerToFragmentWithId( R.id.fragment_setup_weight2, l);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment optionsFragment, int optionId,
                                     Object oldValue, Object newValue) {
        switch(optionId) {
            case OPTION_ID_CALORIES_WEIGHT: {
                // Converts the picker index back to a rate. For example, index 3 in metric is
                // 0.75, which is stored as -0.75 when losing.
                Double weightPerWeekKG = ((Number) newValue).intValue() *
                        (mUnitsType == UnitsType.IMPERIAL ? 0.5 : 0.25);

                if(mWeightValue != null) {
                    if (mGainLoseWeight > mWeightValue.floatValue()) {//need to gain
                        SharedPreferencesHelper.setCaloriesPerWeek(weightPerWeekKG.floatValue());
                    } else {
                        SharedPreferencesHelper.setCaloriesPerWeek(-weightPerWeekKG.floatValue());
                    }
                }

                // Persists the profile held by mSettingsHelper; onRetrieved creates it before the
                // picker exists to send this callback.
                TestProfileRepositoryImpl.INSTANCE.updateUser(
                        mSettingsHelper.getUserProfile());
            }
            break;
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment,
                                          int optionId, Uri uri) {
        // Returns false for every option.
        return false;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The profile can arrive after the user has left, so the UI is not touched then.
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        mUserProfile = userProfile;
        mSettingsHelper = new SettingsHelper(mUserProfile, this);
        // Falls back to the default units when the profile or its units are missing.
        mUnitsType = mUserProfile != null &&
                mUserProfile.getUnits() != null ? mUserProfile.getUnits() : UnitsType.DEFAULT;
        // Both weights are set before populateValues because addWeight calls getIncrement, which
        // reads them.
        goalWeightKG = SharedPreferencesHelper.getCaloriesGainLossWeight().floatValue();
        currentWeightKG = mUserProfile.getWeightOrDefault();
        populateValues();
        this.dialogUtils.clearDialog();
    }

    /**
     * The increment is signed by direction. For example, metric with the goal below the current
     * weight gives -0.25.
     */
    private float getIncrement() {
        float increment = mUnitsType == UnitsType.IMPERIAL? 0.5f : 0.25f;
        increment = gainWeight() ? increment : -1.f * increment;
        return increment ;
    }

    private boolean gainWeight() {
        return goalWeightKG > currentWeightKG;
    }

    /**
     * Identity conversion keeps picker values as increment counts; only the abbreviation depends
     * on units.
     */
    private class UnitConverter implements UnitsConverter {

        @Override
        public double convertToSIUnits(double val) {
            return val;
        }

        @Override
        public double convertFromSIUnits(double val) {
            return val;
        }

        @Override
        public CharSequence unitAbbreviation() {
            if (mUnitsType == UnitsType.IMPERIAL) {
                return "lb";
            }
            return "kg";
        }
    }

    /**
     * Keeps its own units field, which addWeight sets, separate from the activity's field.
     */
    private class PickerFormatter implements NumberPicker.Formatter {
        public UnitsType mUnitsType;
        final DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

        public void setUnitsType(UnitsType unitsType) {
            this.mUnitsType = unitsType;
        }

        @Override
        public String format(int val) {
            mDecimalFormat.setMinimumFractionDigits(1);
            // Shows each picker index as a rate. For example, index 3 in metric prints "0.75", and
            // index 2 in imperial prints "1.0".
            return mDecimalFormat.format(val * ((mUnitsType == UnitsType.IMPERIAL? 0.5: 0.25)));
        }
    }
}
