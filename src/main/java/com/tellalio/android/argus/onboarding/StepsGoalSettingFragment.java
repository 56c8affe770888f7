/*
 * Lets the user pick a goal value for one activity definition, chosen by the type and subtype
 * arguments. Each onResume fetches the user profile, and onRetrieved then loads the stored goal
 * value and its descriptor before wiring the remove button, the descriptions and the centre view.
 * Weight and consumed-calories goals show a text value instead of the dotted seek bar: weight
 * opens a number picker whose result is saved at once, and calories opens a separate setup
 * activity. Other goals use the seek bar, where releasing the knob only updates mCurrentValue.
 * onPause then saves that value if it is non-zero and differs from the stored one.
 */
package com.tellalio.android.argus.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.GoalDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.fragments.NumberPickerDialogFragment;
import com.tellalio.android.argus.goals.GoalDescriptor;
import com.tellalio.android.argus.goals.GoalsDatabase;
import com.tellalio.android.argus.goals.GoalsDescriptorProvider;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.argus.view.customseekbar.DottedSeekBar;
import com.facebook.appevents.AppEventsLogger;

import java.util.List;

public class StepsGoalSettingFragment extends DisposableFragment implements NumberPickerDialogFragment.OnValueSetListener, UserProfileRetriever.UserRetrieveListener {
    private static final String ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY";
    private static final String ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY";
    private DottedSeekBar mDottedSeekBar;
    private TextView mWeight;
    /**
     * Taken first from the hosting activity's intent extras and then overridden by the fragment
     * argument when one is present. It switches the seek bar's caption style and the description
     * colours.
     */
    private boolean mOpenedFromIHR;

    /**
     * Goal value shared by the seek bar, the picker, the remove button and onPause. Weight values
     * are held in SI units: onValueSet converts imperial input back before storing it here.
     */
    public double mCurrentValue;
    private UserProfile mUserProfile;
    private ActivityDefinition mActivityDefinition;
    private GoalsService goalsService = new GoalsService.Default();
    /**
     * Assigned in onRetrieved. While it is null, initSeekbar leaves the bar's range, dots and
     * captions unset.
     */
    private GoalDescriptor mGoalDescriptor;

    public static StepsGoalSettingFragment newInstance(String activityType, String subtype) {
        final Bundle arguments = new Bundle();
        arguments.putString(ACTIVITY_TYPE_EXTRA_KEY, activityType);
        arguments.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype);

        final StepsGoalSettingFragment fragment = new StepsGoalSettingFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * A value passed here wins over the activity's intent extra, because onCreate reads the
     * arguments last.
     */
    public static StepsGoalSettingFragment newInstance(String activityType, String subtype, boolean openedFromIhr) {
        final Bundle arguments = new Bundle();
        arguments.putString(ACTIVITY_TYPE_EXTRA_KEY, activityType);
        arguments.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype);
        arguments.putBoolean(CaloriesManager.OPENED_FROM_IHR, openedFromIhr);

        final StepsGoalSettingFragment fragment = new StepsGoalSettingFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Opened from IHR screen?
        final Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null && bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
            mOpenedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR);
        }

        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();

        // getArguments() returns null for a fragment built without arguments, so this fragment
        // must be created through one of the newInstance factories.
        if (arguments.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
            mOpenedFromIHR = arguments.getBoolean(CaloriesManager.OPENED_FROM_IHR);
        }

        final String activityType = arguments.getString(ACTIVITY_TYPE_EXTRA_KEY);
        final String activitySubtype = arguments.getString(ACTIVITY_SUBTYPE_EXTRA_KEY);
        mActivityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(activityType, activitySubtype);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId = R.layout.fragment_goal_setting;

        final View root = inflater.inflate(layoutId, container, false);

        mDottedSeekBar = (DottedSeekBar) root.findViewById(R.id.fragment_goal_setting_dottedseekbar);
        // The IHR flag reaches the bar here, before onRetrieved later sets its captions and
        // numbers.
        mDottedSeekBar.openedFrom(mOpenedFromIHR);

        mWeight = root.findViewById(R.id.fragment_goal_setting_weigth_value);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // A new retriever is created on every resume, and its subscription is disposed when the
        // fragment detaches. As a result, onRetrieved can run again on each resume and rebuild the
        // views.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());

    }

    @Override
    public void onPause() {
        // Non-forced save: nothing is written when mCurrentValue is 0 or equals the stored goal. A
        // seek-bar choice is therefore saved here rather than when the knob is released.
        save(mCurrentValue, mActivityDefinition, false, mUserProfile);
        super.onPause();
    }

    private void initSeekbar() {
        if ((this.mGoalDescriptor) != null) {
            // Max value should be 1 below array length.
            mDottedSeekBar.setMax(mGoalDescriptor.getRawValues().length - 1);
            // Seek bar progress is used directly as an index into getRawValues(). For example,
            // five raw values give a progress range of 0..4.
            mDottedSeekBar.setDotsPosition(mGoalDescriptor.getDotsPositions());

            if (mOpenedFromIHR) {
                mDottedSeekBar.setCaptions(mGoalDescriptor.getCaptions(getResources()), mOpenedFromIHR);
                mDottedSeekBar.setNumbers(mGoalDescriptor.getNumbers(), mOpenedFromIHR);
            } else {
                mDottedSeekBar.setCaptions(mGoalDescriptor.getCaptions(getResources()));
                mDottedSeekBar.setNumbers(mGoalDescriptor.getNumbers());
            }

            // For an existing goal the knob is hidden first, and setKnobDefaultPosition shows it
            // again only if the stored value exactly matches one of the raw values.
            if (goalsService.isGoalSet(mActivityDefinition)) {
                Double currentValue = goalsService.getValue(mActivityDefinition, mUserProfile);
                mDottedSeekBar.hideKnob();
                setKnobDefaultPosition(currentValue);
            } else if (mActivityDefinition.getType().equalsIgnoreCase("drink") && mActivityDefinition.getSubtype().equalsIgnoreCase("water")) {
                // If the user hasn't added the water goal, a default 8-cup daily goal is set

                Double currentValue = 8d;

                // The default is saved as a real goal immediately, under the literal key
                // "drink-water" rather than one built by buildGoalKey.
                goalsService.addGoal("drink-water", currentValue);
                setKnobDefaultPosition(currentValue);
            } else if (mActivityDefinition.getType().equalsIgnoreCase("sleepreport")) {
                // If the user hasn't added the sleep goal, a default 8-hour goal is set

                Double currentValue = 8d;

                goalsService.addGoal("sleepreport", currentValue);
                setKnobDefaultPosition(currentValue);
            } else if (mActivityDefinition.getType().equalsIgnoreCase("steps")) {
                // If the user hasn't added the steps goal, a default 10000-steps goal is set

                Double currentValue = 10000d;

                goalsService.addGoal("steps", currentValue);
                setKnobDefaultPosition(currentValue);
            } else {
                // No stored goal and no default: the knob stays hidden until the user touches the
                // bar.
                mDottedSeekBar.hideKnob();
            }
        }
        // The listener is attached even when mGoalDescriptor is null.
        mDottedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar reveals the knob, even when initSeekbar had hidden it.
                mDottedSeekBar.showKnob();
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The descriptor is fetched again from the provider instead of reusing
                // mGoalDescriptor.
                final GoalDescriptor goalDescriptor = GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());

                if (goalDescriptor != null && goalDescriptor.getRawValues() != null) {
                    // Set current value for later use into the goal service.
                    mCurrentValue = goalDescriptor.getRawValues()[seekBar.getProgress()];

                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                    Bundle parameters = new Bundle();
                    parameters.putString("Goal Selected", String.valueOf(mCurrentValue));
                    // Logs the chosen raw value as an analytics event each time the knob is
                    // released with a descriptor available.
                    logger.logEvent("AA_onboarding_stepsgoal", parameters);
                }
            }
        });
    }


    /**
     * Shows the knob in the appropriate position, using the fact that our goal can only be on
     * specific values.
     *
     * @param currentValue currently set goal value.
     */
    private void setKnobDefaultPosition(Double currentValue) {
        // Linear search with exact double equality. With raw values {6000, 8000, 10000} and a
        // value of 10000.0, progress becomes 2. A value that matches none leaves the knob and
        // progress unchanged.
        for (int i = 0; i < mGoalDescriptor.getRawValues().length; i++) {
            if (mGoalDescriptor.getRawValues()[i] == currentValue.doubleValue()) {
                mDottedSeekBar.showKnob();
                mDottedSeekBar.setProgress(i);
                break;
            }
        }
    }

    private void initRemoveButton(View view) {
        final View removeGoal = view.findViewById(R.id.fragment_goal_setting_remove_goal);

        removeGoal.setVisibility(View.GONE);

        // Resets the bar to position 0, removes the goal from the in-memory profile and falls back
        // to the service's default value. Only the text view is refreshed here, and any write
        // happens later through onPause.
        removeGoal.setOnClickListener(v -> {
            mDottedSeekBar.hideKnob();
            mDottedSeekBar.setProgress(0);
            String goalKey = goalsService.buildGoalKey(mActivityDefinition);
            mUserProfile.removeGoal(goalKey);
            mCurrentValue = goalsService.getDefaultGoalValue(mActivityDefinition, mUserProfile);
            if (isWeightGoal()) {
                UnitsConverter unitConverter = getUnitConverter();
                final GoalDescriptor goalDescriptor = GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());
                mWeight.setText("" + goalDescriptor.getFormattedValue(mCurrentValue) + unitConverter.unitAbbreviation());
            }
            if (isCaloriesGoal()) {
                setCurrentValueToCenterTextview();
            }
        });
    }

    private void initCenterView(View view) {
        // Weight and calories goals replace the seek bar with a tappable value row. For all other
        // goals that row is hidden and the bar is configured instead.
        if (usesCustomSettingView()) {
            mDottedSeekBar.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.fragment_goal_setting_information_textview)).setText(getString(isCaloriesGoal() ? R.string.consumed_calories_goal_caption : R.string.weight_goal_caption));
            view.findViewById(R.id.fragment_goal_setting_weight).setOnClickListener(v -> {
                if (isWeightGoal()) {
                    showDialog();
                } else if (isCaloriesGoal()) {
                    // Calories goals are edited in another activity rather than in this fragment's
                    // picker.
                    GoalWeightSetupActivity.start(v.getContext(), false, true);
                }
            });
        } else {
            initSeekbar();
            view.findViewById(R.id.fragment_goal_setting_weight).setVisibility(View.GONE);
        }
    }

    /**
     * Title and long description come from the activity's goal definition. Without one, both views
     * keep their layout defaults.
     */
    private void initDescriptions(View view) {
        final GoalDefinition goal = mActivityDefinition.getGoal();
        if (goal != null) {
            final TextView goalTextView = (TextView) view.findViewById(R.id.fragment_goal_setting_title);
            final TextView descriptionLongTextView = (TextView) view.findViewById(R.id.fragment_goal_setting_description_long);

            goalTextView.setText(goal.getCallToAction());
            descriptionLongTextView.setText(goal.getLongDescription());

            // Opened from IHR screen?
            if (mOpenedFromIHR) {
                // On the IHR screen the text is recoloured to white and gray.
                goalTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                descriptionLongTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.user_details_gray));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * True if any value definition has type WEIGHT. A null or empty list gives false.
     */
    private boolean isWeightGoal() {
        final List<ValueDefinition> valueDefinitions = mActivityDefinition.getValueDefinitions();
        boolean foundWeight = false;
        if (valueDefinitions != null) {
            for (ValueDefinition valueDefinition : valueDefinitions) {
                if (ValueDefinition.ValueType.WEIGHT == valueDefinition.getValueType()) {
                    foundWeight = true;
                    break;
                }
            }
        }
        return foundWeight;
    }

    /**
     * Opens one picker per WEIGHT value definition, prefilled with mCurrentValue converted to the
     * display units. The list is checked for null only after the unit type has been read.
     */
    private void showDialog() {
        final List<ValueDefinition> valueDefinitions = mActivityDefinition.getValueDefinitions();
        final UnitsType currentUnitType = mUserProfile != null ? mUserProfile.getUnitsOrDefault() : UnitsType.DEFAULT;
        if (valueDefinitions == null) {
            return;
        }
        for (ValueDefinition valueDefinition : valueDefinitions) {
            if (!(ValueDefinition.ValueType.WEIGHT == valueDefinition.getValueType())) {
                continue;
            }
            final double minimumValue = valueDefinition.getMinimumValue();
            // The upper bound is the definition's maximum minus 1, but never at or below the
            // minimum. For example, min 30 and max 300 give 299, while min 50 and max 50 give 49,
            // which falls back to 51.
            final double maximumValue = valueDefinition.getMaximumValue() - 1;
            final double max = maximumValue > minimumValue ? maximumValue : minimumValue + 1;
            final UnitsConverter weightConverter = ConvertersUtils.getWeightConverter(currentUnitType);
            Double weight = mCurrentValue;
            // Only the displayed value is converted. mCurrentValue itself stays in SI units.
            if ((getCurrentUnitType()).equals(UnitsType.IMPERIAL)) {
                weight = weightConverter.convertFromSIUnits(mCurrentValue);
            }
            final NumberPickerDialogFragment weightPickerDialog = NumberPickerDialogFragment.newInstance(this, false, weight, minimumValue, max, weightConverter.unitAbbreviation(), fractionDigitsToFractionRange(valueDefinition.getFractionDigitsCount()), ",");
            // Ensures the dialog has an arguments bundle before it is shown.
            final Bundle dialogArguments = weightPickerDialog.getArguments() != null ? weightPickerDialog.getArguments() : new Bundle();
            weightPickerDialog.setArguments(dialogArguments);
            weightPickerDialog.show(getChildFragmentManager(), weightPickerDialog.getClass().getSimpleName());
        }
    }

    /**
     * Turns a digit count into a divisor range: 1 gives 10, 2 gives 100, and 0 or a negative count
     * gives 0.
     */
    private static int fractionDigitsToFractionRange(int fractionDigits) {
        return fractionDigits > 0 ? (int) Math.pow(10, fractionDigits) : 0;
    }

    private boolean isCaloriesGoal() {
        return mActivityDefinition.getType().equalsIgnoreCase("consumedcalories");
    }

    private boolean usesCustomSettingView() {
        return isCaloriesGoal() || isWeightGoal();
    }

    /**
     * With forced set, every value is written. Otherwise a 0 value or one equal to the currently
     * stored goal is skipped. The key comes from buildGoalKey, and each write also turns off that
     * goal's animation flag. value must be non-null, since it is unboxed.
     */
    public void save(Double value, ActivityDefinition mActivityDefinition, boolean forced, UserProfile userProfile) {
        if (forced || ((value.doubleValue() != 0) && value.doubleValue() != goalsService.getValue(mActivityDefinition, userProfile))) {

            String goalName = goalsService.buildGoalKey(mActivityDefinition);
            goalsService.addGoal(goalName, value);
            GoalsDatabase.getInstance().setAnimation(goalName, false);
         }
    }

    @Override
    public void onValueSet(NumberPickerDialogFragment fragment, Double value) {
        // A null picker value falls back to the service default, which is used as is. Only a
        // non-null value entered in imperial units is converted back to SI. The save is forced, so
        // even 0 is written.
        mCurrentValue = value != null ? value : goalsService.getDefaultGoalValue(mActivityDefinition, mUserProfile);
        UnitsConverter unitConverter = getUnitConverter();
        if (value != null && UnitsType.IMPERIAL == getCurrentUnitType()) {
            mCurrentValue = unitConverter.convertToSIUnits(mCurrentValue);
        }
        setCurrentValueToCenterTextview();
        save(mCurrentValue, mActivityDefinition, true, mUserProfile);
    }

    /**
     * Weight goals show the formatted value plus the weight unit abbreviation, and calories goals
     * use a format string. Any other goal type leaves the text untouched.
     */
    private void setCurrentValueToCenterTextview() {
        UnitsConverter unitConverter = getUnitConverter();
        GoalDescriptor goalDescriptor = GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());
        if (isWeightGoal()) {
            mWeight.setText("" + goalDescriptor.getFormattedValue(mCurrentValue) + unitConverter.unitAbbreviation());
        } else if (isCaloriesGoal()) {
            mWeight.setText(getString(R.string.consumed_calories_goal_format, goalDescriptor.getFormattedValue(mCurrentValue)));
        }
    }

    private UnitsConverter getUnitConverter() {
        // A weight converter is returned regardless of goal type.
        return ConvertersUtils.getWeightConverter(getCurrentUnitType());
    }

    private UnitsType getCurrentUnitType() {
        // Dereferences mUserProfile, so it is usable only after onRetrieved has run.
        return mUserProfile.getUnitsOrDefault();
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Order matters: the profile, the value and mGoalDescriptor must all be set before the
        // init calls, because initCenterView's seek bar setup reads them.
        mUserProfile = userProfile;
        mCurrentValue = goalsService.getValue(mActivityDefinition, userProfile);
        mGoalDescriptor = GoalsDescriptorProvider.getInstance(userProfile).getDescriptor(mActivityDefinition.getType());
        setCurrentValueToCenterTextview();
        initRemoveButton(getView());
        initDescriptions(getView());
        initCenterView(getView());
    }
}
