package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.check_ins.timeline.decorators.TextDecorator;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Turns a number into display text: the value followed by its unit (when there is one and units are
 * included), the unit drawn at {@link #setRelativeUnitsHeight(float)} of the text size. A null value
 * gives "--".
 */
public abstract class NumberFormatter implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EMPTY_VALUE = "--";

    private boolean mPreciseFormat;
    private int mFractionDigits = 1;
    private boolean mIncludeUnits = true;
    private float mRelativeUnitsHeight = 1f;

    /**
     * With precise format the value keeps up to the given number of fraction digits; otherwise it is
     * rounded to a whole number.
     */
    public void setPreciseFormat(boolean preciseFormat, int fractionDigits) {
        mPreciseFormat = preciseFormat;
        mFractionDigits = fractionDigits;
    }

    public void setPreciseFormat(boolean preciseFormat) {
        mPreciseFormat = preciseFormat;
    }

    public boolean isPreciseFormat() {
        return mPreciseFormat;
    }

    public void setIncludeUnits(boolean includeUnits) {
        mIncludeUnits = includeUnits;
    }

    public boolean isIncludeUnits() {
        return mIncludeUnits;
    }

    public void setRelativeUnitsHeight(float relativeUnitsHeight) {
        mRelativeUnitsHeight = relativeUnitsHeight;
    }

    /**
     * @return the unit of the value (already converted by {@link #convert(double)}), or null.
     */
    public String getUnit() {
        return null;
    }

    /**
     * Converts the stored value to the displayed one (units, scale).
     */
    protected double convert(double value) {
        return value;
    }

    /**
     * The number part of the text.
     */
    protected String formatNumber(double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(mPreciseFormat ? mFractionDigits : 0);
        return format.format(value);
    }

    /**
     * @return the converted value as text, without its unit.
     */
    public String formatJustNumber(Number value) {
        return value == null ? EMPTY_VALUE : formatNumber(convert(value.doubleValue()));
    }

    public CharSequence format(Number value) {
        return format(value, (TextDecorator) null);
    }

    public CharSequence format(Number value, TextDecorator decorator) {
        CharSequence text = value == null ? EMPTY_VALUE : withUnit(formatJustNumber(value), getUnit());
        return decorator != null ? decorator.decorate(text) : text;
    }

    /**
     * The number followed by the unit, when units are included.
     */
    protected CharSequence withUnit(String number, String unit) {
        if (!mIncludeUnits || unit == null || unit.isEmpty()) {
            return number;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(number).append(' ');
        int start = builder.length();
        builder.append(unit);
        if (mRelativeUnitsHeight != 1f) {
            builder.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
