package com.tellalio.android.argus.fragments.option_value_types;

import android.widget.NumberPicker;

import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

/**
 * A number row. The value is kept in SI units and shown through the units converter; the picker
 * starts at the preset value when there is none. A fraction range above 0 lets the picker edit a
 * second part (e.g. 12 inches of a foot) shown after the fraction separator.
 */
public class NumberOptionValue extends OptionValue<Double> {
    private final double presetValue;
    private final double minValue;
    private final double maxValue;
    private final int fractionRange;
    private final CharSequence fractionSeparator;
    private final UnitsConverter unitsConverter;
    private final NumberPicker.Formatter majorFormatter;
    private final NumberPicker.Formatter minorFormatter;
    private final boolean displayOnly;
    private final boolean resettable;

    public NumberOptionValue(int id, boolean enabled, CharSequence title, Double value, double presetValue,
                             double minValue, double maxValue, int fractionRange, CharSequence fractionSeparator,
                             UnitsConverter unitsConverter, NumberPicker.Formatter majorFormatter,
                             NumberPicker.Formatter minorFormatter, boolean displayOnly, boolean resettable) {
        super(id, enabled, title, value);
        this.presetValue = presetValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.fractionRange = fractionRange;
        this.fractionSeparator = fractionSeparator;
        this.unitsConverter = unitsConverter;
        this.majorFormatter = majorFormatter;
        this.minorFormatter = minorFormatter;
        this.displayOnly = displayOnly;
        this.resettable = resettable;
    }

    public double getPresetValue() {
        return presetValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public int getFractionRange() {
        return fractionRange;
    }

    public CharSequence getFractionSeparator() {
        return fractionSeparator;
    }

    public UnitsConverter getUnitsConverter() {
        return unitsConverter;
    }

    public NumberPicker.Formatter getMajorFormatter() {
        return majorFormatter;
    }

    public NumberPicker.Formatter getMinorFormatter() {
        return minorFormatter;
    }

    public boolean isDisplayOnly() {
        return displayOnly;
    }

    public boolean isResettable() {
        return resettable;
    }
}
