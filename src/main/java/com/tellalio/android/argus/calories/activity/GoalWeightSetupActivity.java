/*
 * Runs the step of goal setup where the user confirms their current body weight and picks a
 * desired weight, in either a calories or an instant-heart-rate styling chosen from launch extras.
 * The screen shows a loading dialog until UserProfileRetriever calls back onRetrieved, which fills
 * the two weight option fragments, pushes the profile to TestProfileRepositoryImpl and binds
 * CheckInsSyncService. The desired weight lives in weightValue and in the gain/loss weight kept by
 * SharedPreferencesHelper, and option edits write to those and to mUserProfile. Pressing next
 * compares desired and current weight and opens GoalLevelSetupActivity when they match or
 * GoalTimeSetupActivity otherwise, then saves the weight goal.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.fragment.OnBoardingFragment;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.goals.GoalSettingFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

public class GoalWeightSetupActivity extends DisposableActivity
        implements OptionsFragment.OnOptionValueChangeListener,
        UserProfileRetriever.UserRetrieveListener{

    /**
     * Option ids tag the two number options so onOptionValueChanged can tell the current-weight
     * edit (513) from the desired-weight edit (257).
     */
    public static final int OPTION_ID_PERSONAL_WEIGHT_CALORIES = 513;
    public static final int OPTION_ID_CHANGE_CALORIES_WEIGHT = 257;

    private static final String LOG_TAG = GoalWeightSetupActivity.class.getSimpleName();
    private SettingsHelper mSettingsHelper;

    /**
     * Desired weight; seeded from preferences in onCreate, replaced by the profile weight in
     * onRetrieved when that stored value is 0, and reconciled with preferences again on next.
     */
    private Float weightValue;

    private boolean openedFromGoals = false;
    private boolean isEditMode = false;
    private boolean openedFromIHR = false;
    private boolean showCholestrolView = false;
    private boolean showSodiumView = false;

    /**
     * Bound in onRetrieved only after mSettingsHelper is assigned, so onServiceConnected can use
     * the helper without a null check.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Hands the service to the settings helper, then refills the option fragments and
            // dismisses the loading dialog a second time once the service is reachable.
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) iBinder;
            mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
            populateValues();
            dialogUtils.clearDialog();
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    private boolean mServiceBindRequested = false;
    private UserProfileRetriever mUserProfileRetriever;
    private UserProfile mUserProfile;
    private UnitsType unitsType;

    private DialogUtils dialogUtils;


    private FillingView mToolbar;
    /**
     * Launches the calories flow; the two flags are read later in onRetrieved rather than in
     * onCreate. FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-activity context.
     */
    public static void start(Context context, Boolean isEditMode, Boolean openedFromGoals){
        Intent intent = new Intent(context, GoalWeightSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals);
        intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isEditMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Launches the instant-heart-rate flow, leaving the cholesterol and sodium flags at their
     * false defaults.
     */
    public static void start(Context context, Boolean openedFromIHR){
        Intent intent = new Intent(context, GoalWeightSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, Boolean openedFromIHR, Boolean showCholestrolView, Boolean showSodiumView){
        Intent intent = new Intent(context, GoalWeightSetupActivity.class);
        intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR);
        intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView);
        intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The flags are read before the theme is chosen, because setTheme must run before
        // setContentView inflates the layout.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey(CaloriesManager.OPENED_FROM_IHR)){
                openedFromIHR = extras.getBoolean(CaloriesManager.OPENED_FROM_IHR);
            }
            if(extras.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)){
                showCholestrolView = extras.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW);
            }
            if(extras.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)){
                showSodiumView = extras.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW);
            }
        }

        super.onCreate(savedInstanceState);

        if (!openedFromIHR) {
            setTheme(R.style.Calories);
        }else if (openedFromIHR) {
            setTheme(R.style.InstantHeartRate);
        }

        setContentView(R.layout .fragment_goal_setup1);

        dialogUtils = new DialogUtils(this);
        // Stays visible until onRetrieved or onServiceConnected clears it.
        dialogUtils.showLoadingDialog(this);


        final TextView toolbarTxt = (TextView)findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        final TextView message = (TextView) findViewById(R.id.message);
        message.setText(String.format(getString(R.string.calories_nutrition_plan), getString(R.string.app_name)));

        Button next = (Button)findViewById(R.id.setup_next);

        initBackArrow();
        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mToolbar.setVisibility(View.VISIBLE);
        // Calories styling is the default; the heart-rate flow swaps the title, status bar colours
        // and next-button background.
        if (!openedFromIHR) {

            toolbarTxt.setText(getResources().getString(R.string.goal_setup));

            ColorUtils.setStatusBarColor(this,
                    ContextCompat.getColor(this, R.color.calories_statusbar_color),
                    ContextCompat.getColor(this, R.color.calories_color));
        }else if (openedFromIHR){

            toolbarTxt.setText(getResources().getString(R.string.ihr_goal_setup));

            ColorUtils.setStatusBarColor(this,
                    ContextCompat.getColor(this, R.color.black),
                    ContextCompat.getColor(this, R.color.activity_main_background));

            next.setBackgroundResource(R.drawable.rounded_blue);
        }
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        // The retrieval is disposed with the activity, and its result arrives in onRetrieved.
        disposeOnDestroy(mUserProfileRetriever.retrieveFromProfileRepository());

        weightValue = SharedPreferencesHelper.getCaloriesGainLossWeight();

        next.setOnClickListener(view -> {
            // Clicks before the profile has loaded do nothing, because mUserProfile is still null.
            if(mUserProfile != null){
                if (mUserProfile.getWeight() == null || mUserProfile.getWeight() == 0) {
                    dialogUtils.showAlertDialog(getString(R.string.confirm_body_weight),this);
                    return;
                }
                // A stored value of 0 means no desired weight has been saved, so the current
                // weightValue is persisted; otherwise the stored value wins, which carries edits
                // made through the desired-weight option. Example: stored 0 and weightValue 80
                // stores 80, while stored 75 makes weightValue 75.
                if(weightValue>0 && SharedPreferencesHelper.getCaloriesGainLossWeight()==0){
                    SharedPreferencesHelper.setCaloriesGainLoseWeight(weightValue);
                }else{
                    weightValue = SharedPreferencesHelper.getCaloriesGainLossWeight();
                }

                Float userWeight = mUserProfile.getWeight().floatValue();

                // Float.compare requires an exact match. With profile weight 80 and desired 80 the
                // user goes straight to level setup, and the calories flow also resets calories
                // per week to 0. With desired 75 the time setup screen opens with the current
                // weight passed as the string "80.0".
                if(Float.compare(weightValue, userWeight)==0 && openedFromIHR){
                    GoalLevelSetupActivity.start(this, openedFromIHR, showCholestrolView, showSodiumView);
                }else if(Float.compare(weightValue, userWeight)==0 && !openedFromIHR){
                    SharedPreferencesHelper.setCaloriesPerWeek(0.0F);
                    GoalLevelSetupActivity.start(this, isEditMode, openedFromGoals);
                }else{
                    if(openedFromIHR){
                        GoalTimeSetupActivity.start(this, mUserProfile.getWeight().toString(), openedFromIHR, showCholestrolView, showSodiumView);
                    }else {
                        GoalTimeSetupActivity.start(this, isEditMode, mUserProfile.getWeight().toString(), openedFromGoals);
                    }
                }
                // Runs on every branch, so the desired weight is saved as a goal against the
                // activity definition of type "weight" whichever screen opens next.
                ActivityDefinition activityDefinition =
                        ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null);


                GoalSettingFragment.save(weightValue.doubleValue(), activityDefinition, false, mUserProfile);
                CleverTapEventsLogger logger = new CleverTapEventsLogger();
                logger.logEvent("Calories Goal Setup - Current and Desired Weight");
            }

        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity listens for option changes only while created; onDestroy detaches it again.
        setOnOptionValueChangeListenerToFragments(this);
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrowView = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        MaterialDesignIconMap icons = MaterialDesignIconMap.getInstance();
        backArrowView.setText(icons.get("arrow_left").toString());
        // The back arrow just closes this screen without saving anything.
        backArrowView.setOnClickListener(view -> finish());

    }


    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        // The result code 10001 from a later step is passed back unchanged and this screen
        // finishes, so the whole chain of setup screens closes together.
        if (resultCode == 10001) {
            setResult(10001);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        setOnOptionValueChangeListenerToFragments(null);
        // Unbinding happens whenever onRetrieved requested a binding, even if the connection
        // was not made yet.
        if(mServiceConnection!=null && mServiceBindRequested){
            unbindService(mServiceConnection);
        }
        // The connection, binder, retriever and helper references are dropped so nothing keeps
        // pointing at the destroyed activity.
        mServiceConnection = null;
        mCheckInsSyncServiceBinder = null;
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        super.onDestroy();
    }

    /**
     * Each fragment is looked up by its layout id and filled only if it exists. This runs after
     * unitsType and mUserProfile are set in onRetrieved.
     */
    private void populateValues() {
        final OnBoardingFragment weightCaloriesFragment =
                (OnBoardingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_setup_weight);

        final OnBoardingFragment weightFragment =
                (OnBoardingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_setup_new_weight);

        if(weightCaloriesFragment!=null){
            addWeightCalories(weightCaloriesFragment);
        }

        if(weightFragment!=null){
            addWeight(weightFragment);
        }

    }

    private void setOnOptionValueChangeListenerToFragmentWithId(
            @IdRes int fragmentId, OptionsFragment.OnOptionValueChangeListener onOptionValueChangeListener) {
        // The cast assumes whatever sits at that id is an OptionsFragment; an absent fragment is
        // skipped.
        OptionsFragment options = (OptionsFragment) getSupportFragmentManager()
                .findFragmentById(fragmentId);
        if(options!=null) {
            options.setOnOptionValueChangeListener(onOptionValueChangeListener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(
            OptionsFragment.OnOptionValueChangeListener onOptionValueChangeListener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_weight,
                onOptionValueChangeListener);

        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_new_weight,
                onOptionValueChangeListener);

    }


    private void addWeightCalories(final OnBoardingFragment options){

        // Falls back to 68.05 when the profile has no weight. In that case the stored gain/loss
        // weight is zeroed so addWeight re-seeds it from the current weight.
        final Double weight = mUserProfile.getWeight() != null ? mUserProfile.getWeight() : 68.05;

        if(mUserProfile.getWeight() == null){
            SharedPreferencesHelper.setCaloriesGainLoseWeight((float) 0);
        }

        // The converter follows the profile's units, so the option shows and edits the value in
        // the user's unit system.
        UnitsConverter weightUnitsConverter = ConvertersUtils.getWeightConverter(unitsType);
        options.addOptionWithNumberValueCalories(OPTION_ID_PERSONAL_WEIGHT_CALORIES, true, true,
                getString(R.string.activity_settings_option_weight_title),
                weight, 40.0, 0.0, 398.0, ViewUtils.fractionDigitsToFractionRange(1),
                null, weightUnitsConverter, null, null, false);

    }

    private void addWeight(final OnBoardingFragment options){
        // Reads mUserProfile.getWeight() without a null guard; onRetrieved sets a weight before
        // populateValues runs.
        float changeWeight = SharedPreferencesHelper.getCaloriesGainLossWeight();
        float weight = mUserProfile.getWeight().floatValue();

        // With no stored desired weight, the target starts equal to the current weight. Example:
        // profile weight 70 and stored 0 gives a stored value of 70, which leads to the
        // level-setup path on next if left unchanged.
        if(changeWeight == 0){
            changeWeight = mUserProfile.getWeight() != null ? weight : 68.05f;
            SharedPreferencesHelper.setCaloriesGainLoseWeight(changeWeight);
        }

        UnitsConverter weightUnitsConverter = ConvertersUtils.getWeightConverter(unitsType);
        options.addOptionWithNumberValueCalories(OPTION_ID_CHANGE_CALORIES_WEIGHT, true, true,
                getString(R.string.activity_settings_option_weight_title), (double) changeWeight,
                40.0, 0.0 ,398.0, ViewUtils.fractionDigitsToFractionRange(1),
                null, weightUnitsConverter, null, null, false);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment optionsFragment,
                                     int optionId, Object oldValue, Object newValue) {

        switch (optionId){
            case OPTION_ID_PERSONAL_WEIGHT_CALORIES:
                // The value is cast to Double, so the option must report its numbers as Double.
                Double newWeight = (Double)newValue;
                Double oldWeight = mUserProfile.getWeight();
                //check for equality including null values
                if(!(newWeight!=null? newWeight.equals(oldWeight) : oldWeight==null)){
                    mUserProfile.setWeight((Double)newValue);
                }
                break;
            case OPTION_ID_CHANGE_CALORIES_WEIGHT:
                // Only preferences are updated here; weightValue picks up this value on the next
                // click through the else branch.
                SharedPreferencesHelper.setCaloriesGainLoseWeight(((Double)newValue).floatValue());
                break;
        }
        // Runs after either case, and after any other option id, so the repository always receives
        // the current profile object.
        TestProfileRepositoryImpl.INSTANCE.updateUser(mUserProfile);

    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment optionsFragment, int optionId, Uri uri) {
        // Delegates to the helper, which exists only after onRetrieved, so this relies on the
        // profile having loaded first.
        return mSettingsHelper.onOptionValueLaunchUri(optionsFragment, optionId, uri);
    }



    @Override
    public void onRetrieved(final UserProfile userProfile){
        // The profile can arrive after the user has left; in that case nothing is filled in and no
        // service is bound.
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }

        mUserProfile = userProfile;

        // A missing weight is replaced by 68.05 in the profile itself. The stored desired weight
        // is reset to 0 so it gets re-seeded from that weight.
        if (mUserProfile.getWeight() == null) {
            mUserProfile.setWeight(68.05);
            SharedPreferencesHelper.setCaloriesGainLoseWeight((float) 0);
        }
        mSettingsHelper = new SettingsHelper(userProfile, this);

        // A stored desired weight of 0 falls back to the current weight, matching the no-change
        // case on next.
        if(weightValue==0){
            weightValue = mUserProfile.getWeight()!=null? mUserProfile.getWeight().floatValue(): 68.05f;
        }

        // The edit-mode and goals flags are read only here, so they stay false until the profile
        // arrives.
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            isEditMode = extras.getBoolean(CaloriesManager.EDIT_MODE_KEY);
            openedFromGoals = extras.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY);
        }

        unitsType = mUserProfile != null && mUserProfile.getUnits() != null
                ? mUserProfile.getUnits()
                : UnitsType.DEFAULT;

        populateValues();

        dialogUtils.clearDialog();



        TestProfileRepositoryImpl.INSTANCE.updateUser(mUserProfile);

        // Binding is requested only after the profile and settings helper are ready. The flag that
        // follows tells onDestroy that unbinding is due even if the connection never completed.
        this.bindService(new Intent(this, CheckInsSyncService.class),
                mServiceConnection, Context.BIND_ABOVE_CLIENT
                        | Context.BIND_IMPORTANT
                        | Context.BIND_AUTO_CREATE);
        mServiceBindRequested = true;

    }
}
