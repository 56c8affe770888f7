package com.tellalio.android.argus.fragments.option_value_fillers;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.text.NumberFormat;

/**
 * Shows a number value in the units of its converter, e.g. "70.5 kg", or "---" without a value.
 */
public class NumberOptionValueViewFiller implements OptionValueViewFiller<TextView, NumberOptionValue> {

    @Override
    public void fillOptionView(TextView view, NumberOptionValue option) {
        int precision = option.getFractionRange() > 1 ? fractionDigits(option.getFractionRange()) : 0;
        if (option.getMajorFormatter() != null && option.getValue() != null) {
            // A formatter decides the text of the whole part; the converted value is rounded.
            double converted = option.getUnitsConverter().convertFromSIUnits(option.getValue());
            view.setText(option.getMajorFormatter().format((int) Math.round(converted)));
        } else {
            view.setText(formatNumberValue(option.getValue(), precision, option.getUnitsConverter()));
        }
    }

    private static int fractionDigits(int fractionRange) {
        // A power of ten gives its digits (10 -> 1, 100 -> 2); other ranges (12 inches) one digit.
        int digits = 0;
        int range = fractionRange;
        while (range > 1 && range % 10 == 0) {
            range /= 10;
            digits++;
        }
        return range == 1 ? digits : 1;
    }

    @Override
    public void setViewState(View parentView, TextView view, NumberOptionValue value) {
        boolean enabled = value.isEnabled() && !value.isDisplayOnly();
        parentView.setClickable(enabled);
        parentView.setEnabled(value.isEnabled());
        view.setEnabled(value.isEnabled());
    }

    /**
     * Converts from SI units and formats with at most the given fraction digits in the default
     * locale, followed by the unit after a space when there is one. Null gives "---".
     */
    public static CharSequence formatNumberValue(Double initialValue, int precision, UnitsConverter unitsConverter) {
        if (initialValue == null) {
            return "---";
        }
        Double convertedValue = unitsConverter != null ? unitsConverter.convertFromSIUnits(initialValue) : initialValue;
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(precision);
        numberFormat.setMinimumIntegerDigits(1);
        CharSequence value = numberFormat.format(convertedValue);
        CharSequence unitAbbreviation = unitsConverter != null ? unitsConverter.unitAbbreviation() : null;
        if (unitAbbreviation != null && unitAbbreviation.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(value);
            builder.append(" ");
            builder.append(unitAbbreviation);
            value = builder;
        }
        return value;
    }
}
