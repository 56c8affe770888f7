/*
 * An options screen that keeps its fragment instance across configuration changes, inflates the
 * shared settings layout and makes every numeric calorie option editable by overriding the
 * display-only flag.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.widget.NumberPicker;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

public class OnBoardingFragment extends OptionsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same fragment instance survives activity recreation, so onCreate is not run again
        // for it after a rotation.
        setRetainInstance(true);
    }

    @Override
    public void addOptionWithNumberValueCalories(int textIdentifier, boolean enable, boolean displayOnly, CharSequence title,
                                                 Double value, double minVal, double maxVal, double stepVal,
                                                 int decimalPlaces, CharSequence units, UnitsConverter converter,
                                                 NumberPicker.Formatter formatter, NumberPicker.Formatter measurementFormatter,
                                                 boolean allowEmpty) {
        // The caller's displayOnly value is ignored and false is always passed, so no numeric row
        // can be made read-only here; every other argument is forwarded unchanged.
        super.addOptionWithNumberValueCalories(textIdentifier, enable, false, title, value, minVal, maxVal, stepVal, decimalPlaces, units, converter, formatter, measurementFormatter, allowEmpty);
    }

    @Override
    protected int getViewLayoutResourceId() {
        return R.layout.fragment_settings;
    }
}
