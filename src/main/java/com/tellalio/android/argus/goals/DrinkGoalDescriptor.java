/*
 * Describes the daily water goal, in glasses, for a dotted slider. Each entry of getRawValues()
 * yields a dot and a whole-number label at its array index, two captions sit on fixed dot indexes,
 * and a picked value is shown rounded to a whole glass.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Water - slider of glasses a day
public class DrinkGoalDescriptor extends GoalDescriptor {

    public DrinkGoalDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_drink_values, userProfile);
    }

    @Override
    public String getType() {
        return "drink";
    }

    @Override
    public String getUnits() {
        return "glasses";
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        List<DottedSeekBarElement<Integer>> dotsPositions = new ArrayList<>();
        // Positions are array indexes, so dots, numbers and captions line up because all three use
        // the same 0-based index.
        for (int i = 0; i < getRawValues().length; i++)
            dotsPositions.add(new DottedSeekBarElement<Integer>(i, i));
        return dotsPositions;
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        List<DottedSeekBarElement<String>> numbers = new ArrayList<>();
        // Casting truncates, so a raw 8.0 reads "8" and 7.9 would read "7".
        for (int i = 0; i < getRawValues().length; i++)
            numbers.add(new DottedSeekBarElement<String>(i, String.valueOf((int) getRawValues()[i])));
        return numbers;
    }

    /**
     * The captions name dot indexes 1 and 3, so they land on dots only when the value array has at
     * least four entries.
     */
    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        // "Good start" sits on the second dot, "recommended" on the fourth one.
        return Arrays.asList(new DottedSeekBarElement<String>(1, res.getString(R.string.goal_seekbar_good_start_caption)),
                new DottedSeekBarElement<String>(3, res.getString(R.string.goal_seekbar_recommended_caption)));
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        return String.valueOf(Math.round(value));
    }

    @Override
    public CharSequence getFormattedValue(double value, UserProfile profile) {
        // Like the workout goal, only the one-argument overload gives text for this type.
        return null;
    }

    @Override
    public CharSequence getSelectedText(Resources res) {
        return res.getString(R.string.goal_drink_selected_unit);
    }
}
