/*
 * Describes the workout goal as a slider with one dot per entry of R.array.goal_workout_values.
 * Each dot is labelled with its value as a whole number followed by "min", and captions are pinned
 * at dot indices 1 and 3. Values are formatted by rounding to the nearest integer.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Workout - slider with custom values & min units in text
public class WorkoutGoalsDescriptor extends GoalDescriptor {

    private WeightFormatter mWeightFormatter;

    public WorkoutGoalsDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_workout_values, userProfile);
        mWeightFormatter = new WeightFormatter();
    }

    @Override
    public String getType() {
        return "activity";
    }

    @Override
    public String getUnits() {
        return "min";
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        List<DottedSeekBarElement<Integer>> dotsPositions = new ArrayList<>();
        // Each dot's position and value are both its array index, not its minute count. Five raw
        // values give dots 0 to 4.
        for (int i = 0; i < getRawValues().length; i++)
            dotsPositions.add(new DottedSeekBarElement<Integer>(i, i));
        return dotsPositions;
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        List<DottedSeekBarElement<String>> numbers = new ArrayList<>();
        for (int i = 0; i < getRawValues().length; i++)
            numbers.add(new DottedSeekBarElement<String>(i, String.valueOf((int) getRawValues()[i]) + getUnits()));
        return numbers;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        // Captions are tied to indices 1 and 3 of the dot list, so they follow the order of the
        // values array rather than particular minute values.
        return Arrays.asList(new DottedSeekBarElement<String>(1, res.getString(R.string.goal_seekbar_good_start_caption)),
                new DottedSeekBarElement<String>(3, res.getString(R.string.goal_seekbar_recommended_caption)));
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        // Math.round rounds halves upward, so 29.5 gives "30" and 29.4 gives "29".
        return String.valueOf(Math.round(value));
    }

    @Override
    public CharSequence getFormattedValue(double value, UserProfile profile) {
        // Returns null for the profile-aware overload; only the single-argument formatter produces
        // workout text.
        return null;
    }

    @Override
    public CharSequence getSelectedText(Resources res) {
        // The text returned is getUnits(), so workout goals read "min" whatever units the profile
        // uses.
        mWeightFormatter.setUnitsType(getCurrentUnitType());
        return getUnits();
    }

    private UnitsType getCurrentUnitType() {
        return userProfile.getUnitsOrDefault();
    }

}
