/*
 * Describes the weight goal with no slider: dot positions, numbers and captions are all null.
 * Weight values are taken in SI units, converted when the profile uses imperial units, and
 * formatted to one decimal place. The unit label comes from a WeightFormatter set to the profile's
 * units just before each use.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.text.DecimalFormat;
import java.util.List;

public class WeightGoalsDescriptor extends GoalDescriptor {

    private DecimalFormat mDecimalFormat;
    private WeightFormatter mWeightFormatter;

    public WeightGoalsDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_weight_values, userProfile);
        //DecimalFormat with precision 0.1
        mDecimalFormat = new DecimalFormat("0.0");
        mWeightFormatter = new WeightFormatter();
    }

    @Override
    public String getType() {
        return "weight";
    }

    @Override
    public String getUnits() {
        return "";
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        // Returns null rather than an empty list, so weight supplies no seek bar dots, numbers or
        // captions.
        return null;
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        return null;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        return null;
    }

    @Override
    public CharSequence getSelectedText(Resources res) {
        // The formatter is a field that is reused, so its unit type is set on every call before
        // the unit label is read.
        mWeightFormatter.setUnitsType(getCurrentUnitType());
        return mWeightFormatter.getUnit();
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        UnitsType unitsType = getCurrentUnitType();
        // Only IMPERIAL triggers conversion; any other unit type formats the stored SI value as
        // is. For example, a value of 72.46 in metric becomes "72.5".
        if (unitsType.equals(UnitsType.IMPERIAL)) {
            UnitsConverter unitsConverter = ConvertersUtils.getWeightConverter(unitsType);
            value = unitsConverter.convertFromSIUnits(value);
        }
        return mDecimalFormat.format(value);
    }

    /**
     * Same conversion as above, but the units come from the profile passed in instead of the one
     * given to the constructor. GoalsFragment's weight text uses this overload.
     */
    @Override
    public CharSequence getFormattedValue(double value, UserProfile profile) {
        final UnitsType unitsType = profile.getUnitsOrDefault();
        if (unitsType.equals(UnitsType.IMPERIAL)) {
            UnitsConverter unitsConverter = ConvertersUtils.getWeightConverter(unitsType);
            value = unitsConverter.convertFromSIUnits(value);
        }
        return mDecimalFormat.format(value);
    }

    private UnitsType getCurrentUnitType() {
        return userProfile.getUnitsOrDefault();
    }

}
