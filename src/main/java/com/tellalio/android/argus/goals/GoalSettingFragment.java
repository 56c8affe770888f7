/*
 * Lets the user view and change one goal, chosen by the activity type and subtype in the
 * fragment's arguments. On each resume it fetches the current user profile, and onRetrieved then
 * loads the goal value and descriptor and builds the screen. Weight and consumed-calories goals
 * get a tappable value view; every other type gets a dotted seek bar whose positions map to the
 * descriptor's raw values. The value being edited lives in mCurrentValue, which is set by seek bar
 * release, the number picker or the remove button. save writes it when the picker confirms, and
 * again on pause if it is non-zero and differs from the stored goal.
 */
package com.tellalio.android.argus.goals;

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
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.fragments.NumberPickerDialogFragment;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.argus.view.customseekbar.DottedSeekBar;

import java.text.NumberFormat;
import java.util.List;

public class GoalSettingFragment extends DisposableFragment
        implements NumberPickerDialogFragment.OnValueSetListener, UserProfileRetriever.UserRetrieveListener {
    /**
     * Argument keys for the type and subtype; onCreate reads them back to resolve the activity
     * definition.
     */
    private static final String ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY";
    private static final String ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY";

    /**
     * Resolved once in onCreate; nearly every later method reads its type, goal or value
     * definitions.
     */
    private ActivityDefinition mActivityDefinition;
    private UserProfile mUserProfile;
    private DottedSeekBar mDottedSeekBar;
    /**
     * Descriptor for the activity type, looked up in onRetrieved; when no descriptor is registered
     * for that type it is null and initSeekbar skips the seek bar setup.
     */
    private GoalDescriptor mGoalDescriptor;
    /**
     * Goal value being edited; for imperial weight users it is kept in SI units, because
     * onValueSet converts picked values back before storing them here.
     */
    public double mCurrentValue;
    private TextView mWeight;
    private GoalsService goalsService = new GoalsService.Default();
    /**
     * Read from the hosting activity's intent extras in onCreate; when true, the seek bar,
     * captions and text colors use their IHR variants.
     */
    private boolean mOpenedFromIHR;

    /**
     * Stores only type and subtype, so the IHR flag keeps its false default unless the activity
     * intent carries it.
     */
    public static GoalSettingFragment newInstance(String activityType, String activitySubtype) {
        Bundle args = new Bundle();
        args.putString(ACTIVITY_TYPE_EXTRA_KEY, activityType);
        args.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, activitySubtype);
        GoalSettingFragment fragment = new GoalSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also puts the IHR flag into the arguments, under the same key that onCreate looks for in the
     * activity intent extras.
     */
    public static GoalSettingFragment newInstance(String activityType, String activitySubtype, boolean openedFromIHR) {
        Bundle args = new Bundle();
        args.putString(ACTIVITY_TYPE_EXTRA_KEY, activityType);
        args.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, activitySubtype);
        args.putBoolean(CaloriesManager.OPENED_FROM_IHR, openedFromIHR);
        GoalSettingFragment fragment = new GoalSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns a fraction-digit count into the picker's fraction range: 1 gives 10, 2 gives 100, and
     * zero or a negative count gives 0.
     */
    private static int fractionDigitsToFractionRange(int countFractionDigits) {
        return countFractionDigits > 0 ? (int) Math.pow(10.0D, (double) countFractionDigits) : 0;
    }

    /**
     * Stores value as the goal under the definition's key, pushes the profile to the repository
     * and resets the goal's animation flag so the new goal can animate again. Profile attributes
     * are logged afterwards, whether or not anything was written.
     */
    public static void save(Double value, ActivityDefinition definition, boolean isDefined, UserProfile userProfile) {
        GoalsService mGoalsService = new GoalsService.Default();
        // With isDefined false, zero values and unchanged values are skipped; for example, stored
        // 8.0 with value 8.0 writes nothing, while value 10.0 is written. With isDefined true the
        // value is written as is.
        if (isDefined || (value.doubleValue() != 0 && value.doubleValue() != mGoalsService.getValue(definition, userProfile))) {
            final String key = mGoalsService.buildGoalKey(definition);
            mGoalsService.addGoal(key, value);
            TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);
            //reset animation state if new value was set
            GoalsDatabase.getInstance().setAnimation(key, false);
        }
        if (userProfile != null) {
            logCleverTapUserProfile(userProfile);
        }
    }

    /**
     * Sends the weight goal, with at most one fraction digit and only when it is positive, and the
     * current weight as CleverTap profile attributes.
     */
    private static void logCleverTapUserProfile(UserProfile userProfile) {
        final CleverTapEventsLogger logger = new CleverTapEventsLogger();
        NumberFormat numberFormat = NumberFormatUtils.newInstance();
        numberFormat.setMaximumFractionDigits(1);

        // Log current weight goal
        if (userProfile.containsGoal("weight")) {
            final Double weightGoal = userProfile.getGoal("weight").getValue();
            if ((weightGoal != null) && (weightGoal > 0)) {
                logger.logProfile("Weight Goal", numberFormat.format(weightGoal));
            }
        }

        // Log current weight
        if (userProfile.getWeight() != null) {
            logger.logProfile("Weight", userProfile.getWeight().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The IHR flag is taken from the hosting activity's intent, not from this fragment's
        // arguments, and it is read before super.onCreate.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (null != bundle && bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
            mOpenedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR);
        }
        super.onCreate(savedInstanceState);

        final String activityType = getArguments().getString(ACTIVITY_TYPE_EXTRA_KEY);
        final String activitySubtype = getArguments().getString(ACTIVITY_SUBTYPE_EXTRA_KEY);
        mActivityDefinition = ActivityDefinitionsProvider.getInstance().
                getActivityForType(activityType, activitySubtype);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_goal_setting, container, false);
        mDottedSeekBar = ((DottedSeekBar) result.findViewById(R.id.fragment_goal_setting_dottedseekbar));
        mDottedSeekBar.openedFrom(mOpenedFromIHR);
        mWeight = ((TextView) result.findViewById(R.id.fragment_goal_setting_weigth_value));
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new retriever is created on each resume and its subscription is disposed on detach, so
        // onRetrieved rebuilds the screen every time a profile arrives.
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    @Override
    public void onPause() {
        // Passing isDefined false means a seek bar or remove-button change is persisted here only
        // when it is non-zero and differs from the stored goal.
        save(mCurrentValue, mActivityDefinition, false, mUserProfile);
        super.onPause();
    }

    /**
     * Sizes the seek bar and places its knob. An existing goal puts the knob at that value. Unset
     * drink-water, sleep and steps goals first store their saved goal or the built-in default (8,
     * 8 and 10000) and then show it. Any other unset goal leaves the knob hidden.
     */
    private void initSeekbar() {
        if (mGoalDescriptor != null) {
            // Progress runs from 0 to length - 1, so each progress indexes rawValues directly; for
            // example, 5 raw values give a max of 4.
            mDottedSeekBar.setMax(mGoalDescriptor.getRawValues().length - 1);
            mDottedSeekBar.setDotsPosition(mGoalDescriptor.getDotsPositions());
            if (mOpenedFromIHR) {
                mDottedSeekBar.setCaptions(mGoalDescriptor.getCaptions(getResources()), mOpenedFromIHR);
                mDottedSeekBar.setNumbers(mGoalDescriptor.getNumbers(), mOpenedFromIHR);
            } else {
                mDottedSeekBar.setCaptions(mGoalDescriptor.getCaptions(getResources()));
                mDottedSeekBar.setNumbers(mGoalDescriptor.getNumbers());
            }
            if (goalsService.isGoalSet(mActivityDefinition)) {
                Double currentValue = goalsService.getValue(mActivityDefinition, mUserProfile);
                // The knob is hidden first; setKnobDefaultPosition shows it again only if the
                // stored value equals one of the raw values exactly.
                mDottedSeekBar.hideKnob();
                setKnobDefaultPosition(currentValue);
            } else if (mActivityDefinition.getType().equalsIgnoreCase("drink") &&
                    mActivityDefinition.getSubtype().equalsIgnoreCase("water")) {
                AZGoal goal = goalsService.getGoalForType("drink", "water");
                Double waterGoal = 8.0;
                if (goal != null) {
                    waterGoal = goal.getValue().doubleValue();
                }
                // The default is written as the goal right away, not only when save runs.
                goalsService.addGoal("drink-water", waterGoal);
                setKnobDefaultPosition(waterGoal);
            } else if (mActivityDefinition.getType().equalsIgnoreCase("sleepreport")) {
                AZGoal goal = goalsService.getGoalForType("sleepreport", null);
                Double goalValue = 8.0;
                if (goal != null) {
                    goalValue = goal.getValue().doubleValue();
                }
                goalsService.addGoal("sleepreport", goalValue);
                setKnobDefaultPosition(goalValue);
            } else if (mActivityDefinition.getType().equalsIgnoreCase("steps")) {
                AZGoal goal = goalsService.getGoalForType("steps", null);
                Double goalValue = 10000.0;
                if (goal != null) {
                    goalValue = goal.getValue().doubleValue();
                }
                goalsService.addGoal("steps", goalValue);
                setKnobDefaultPosition(goalValue);
            } else {
                mDottedSeekBar.hideKnob();
            }
        }
        mDottedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDottedSeekBar.showKnob();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The descriptor is fetched again from the provider instead of reusing
                // mGoalDescriptor, and the released progress picks the raw value at that index, so
                // progress 3 gives rawValues[3].
                GoalDescriptor descriptor =
                        GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());

                if (descriptor != null && descriptor.getRawValues() != null) {
                    mCurrentValue = descriptor.getRawValues()[seekBar.getProgress()];
                }
            }
        });
    }

    /**
     * Scans the raw values for the first one exactly equal to currentValue and moves the knob
     * there; if none matches, the knob's visibility and progress stay as they were.
     */
    private void setKnobDefaultPosition(Double currentValue) {
        for (int i = 0; i < mGoalDescriptor.getRawValues().length; i++) {
            if (mGoalDescriptor.getRawValues()[i] == currentValue.doubleValue()) {
                mDottedSeekBar.showKnob();
                mDottedSeekBar.setProgress(i);
                break;
            }
        }
    }

    /**
     * The button starts hidden. A click hides the knob at position 0, removes the goal from the
     * in-memory profile and sets mCurrentValue to the default goal value. It then refreshes the
     * weight or calories text to show that default.
     */
    private void initRemoveButton(View rootView) {
        final View removeButton = rootView.findViewById(R.id.fragment_goal_setting_remove_goal);
        removeButton.setVisibility(View.GONE);
        removeButton.setOnClickListener((view)-> {
            mDottedSeekBar.hideKnob();
            mDottedSeekBar.setProgress(0);
           final String key = goalsService.buildGoalKey(mActivityDefinition);
           mUserProfile.removeGoal(key);
           mCurrentValue = goalsService.getDefaultGoalValue(mActivityDefinition, mUserProfile);

           if (isWeightGoal()) {
               UnitsConverter unitsConverter = getUnitConverter();
               GoalDescriptor descriptor =
                       GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());
               mWeight.setText(String.valueOf(descriptor.getFormattedValue(mCurrentValue, mUserProfile)) + unitsConverter.unitAbbreviation());
           }
          if (isCaloriesGoal()) {
              setCurrentValueToCenterTextview();
          }
        });
    }

    /**
     * Weight and consumed-calories goals hide the seek bar and show a caption with a tappable
     * value: weight opens the number picker, and calories start the goal weight setup screen. All
     * other types use the seek bar and hide the value view.
     */
    private void initCenterView(View rootView) {
        if (usesCustomSettingView()) {
            mDottedSeekBar.setVisibility(View.GONE);
            TextView captionTextView = (TextView) rootView.findViewById(R.id.fragment_goal_setting_information_textview);
            captionTextView.setText(getString(isCaloriesGoal() ?R.string.consumed_calories_goal_caption : R.string.weight_goal_caption));
            rootView.findViewById(R.id.fragment_goal_setting_weight).setOnClickListener(v ->
            {
                if (isWeightGoal()) {
                    showDialog();
                } else if(isCaloriesGoal()) {
                    GoalWeightSetupActivity.start(v.getContext(), false, true);
                }
            });
        } else {
            initSeekbar();
            rootView.findViewById(R.id.fragment_goal_setting_weight).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the title and long description from the goal definition; nothing is set when the
     * activity has no goal definition.
     */
    private void initDescriptions(View rootView) {
        final GoalDefinition goalDefinition = mActivityDefinition.getGoal();
        if (null != goalDefinition) {
            final TextView mTitle = ((TextView) rootView.findViewById(R.id.fragment_goal_setting_title));
            final TextView tvDescription = ((TextView) rootView.findViewById((R.id.fragment_goal_setting_description_long)));
            mTitle.setText(goalDefinition.getCallToAction());
            tvDescription.setText(goalDefinition.getLongDescription());
            if (mOpenedFromIHR) {
                mTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvDescription.setTextColor(ContextCompat.getColor(getActivity(), R.color.user_details_gray));
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * True when any value definition of the activity has the weight value type; a null list counts
     * as not a weight goal.
     */
    private boolean isWeightGoal() {
        List<ValueDefinition> valueDefinitions = mActivityDefinition.getValueDefinitions();
        if (valueDefinitions != null) {
            for (ValueDefinition definition : valueDefinitions) {
                if (ValueDefinition.ValueType.WEIGHT == definition.getValueType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens a number picker for each weight value definition. It is bounded by the definition's
     * minimum and its maximum minus one, but at least min + 1, and starts at the current value
     * shown in the user's units.
     */
    private void showDialog() {
        List<ValueDefinition> valueDefinitions = mActivityDefinition.getValueDefinitions();
        UnitsType unitsType = (mUserProfile != null) ? mUserProfile.getUnitsOrDefault() : UnitsType.DEFAULT;
        if (valueDefinitions == null) {
            return;
        }
        for (ValueDefinition definition : valueDefinitions) {
            if (ValueDefinition.ValueType.WEIGHT != definition.getValueType()) {
                continue;
            }
            double min = definition.getMinimumValue();

            // Example: min 30 and max 31 give max 30, which is not above min, so it becomes 31.
            double max = definition.getMaximumValue() - 1;
            if (max <= min)
                max = min + 1;

            UnitsConverter unitsConverter = ConvertersUtils.getWeightConverter(unitsType);

            // mCurrentValue is in SI units, so only imperial users see a converted starting value.
            Double value = mCurrentValue;
            if(getCurrentUnitType().equals(UnitsType.IMPERIAL)) {
                value = unitsConverter.convertFromSIUnits(mCurrentValue);
            }

            NumberPickerDialogFragment dialogFragment = NumberPickerDialogFragment.newInstance(this,
                    false,
                    value,
                    min,
                    max,
                    unitsConverter.unitAbbreviation(),
                    fractionDigitsToFractionRange(definition.getFractionDigitsCount()), ","
            );
            Bundle arguments = dialogFragment.getArguments();

            if (arguments == null) {
                arguments = new Bundle();
            }

            dialogFragment.setArguments(arguments);
            // Shown in the child fragment manager, tagged with the class's simple name.
            dialogFragment.show(getChildFragmentManager(), dialogFragment.getClass().getSimpleName());
        }

    }

    private boolean isCaloriesGoal() {
        return mActivityDefinition.getType().equalsIgnoreCase("consumedcalories");
    }

    private boolean usesCustomSettingView() {
        return isCaloriesGoal() || isWeightGoal();
    }

    /**
     * A null value falls back to the default goal. A value picked by an imperial user is converted
     * back to SI before it is displayed. save runs with isDefined true, so the value is written
     * even if it is unchanged.
     */
    @Override
    public void onValueSet(NumberPickerDialogFragment fragment, Double value) {
        mCurrentValue = value != null ? value : goalsService.getDefaultGoalValue(mActivityDefinition, mUserProfile);
        UnitsConverter unitsConverter = getUnitConverter();
        // Convert for backend value if current units is imperial.
        if (value != null && UnitsType.IMPERIAL == getCurrentUnitType()) {
            mCurrentValue = unitsConverter.convertToSIUnits(mCurrentValue);
        }
        setCurrentValueToCenterTextview();

        save(mCurrentValue, mActivityDefinition, true, mUserProfile);
    }

    /**
     * Weight goals show the formatted value plus the unit abbreviation, and consumed calories go
     * through the calories format string; the text of other types is left untouched.
     */
    private void setCurrentValueToCenterTextview() {
        UnitsConverter unitsConverter = getUnitConverter();
        GoalDescriptor descriptor =
                GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());

        if (isWeightGoal()) {
            mWeight.setText(String.valueOf(descriptor.getFormattedValue(mCurrentValue, mUserProfile)) + unitsConverter.unitAbbreviation());
        } else if (isCaloriesGoal()) {
            mWeight.setText(getString(R.string.consumed_calories_goal_format, descriptor.getFormattedValue(mCurrentValue)));
        }
    }

    private UnitsConverter getUnitConverter() {
        return ConvertersUtils.getWeightConverter(getCurrentUnitType());
    }

    private UnitsType getCurrentUnitType() {
        // Reads mUserProfile, so this and getUnitConverter work only after onRetrieved has set the
        // profile.
        return mUserProfile.getUnitsOrDefault();
    }

    /**
     * Order matters: the profile, value and descriptor are set first because the text refresh and
     * the three init methods read them, and getView() must already exist when this runs.
     */
    @Override
    public void onRetrieved(UserProfile profile) {
        mUserProfile = profile;
        mCurrentValue = goalsService.getValue(mActivityDefinition, mUserProfile);

        mGoalDescriptor =
                GoalsDescriptorProvider.getInstance(mUserProfile).getDescriptor(mActivityDefinition.getType());
        setCurrentValueToCenterTextview();
        initRemoveButton(getView());
        initDescriptions(getView());
        initCenterView(getView());
    }
}
