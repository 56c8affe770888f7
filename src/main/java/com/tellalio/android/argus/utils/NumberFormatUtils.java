/*
 * Wraps a US-locale NumberFormat with grouping off and HALF_UP rounding, and forwards formatting,
 * parsing and digit settings to it, so the output never depends on the device locale. The digit
 * setters update both this object and the delegate, while the rounding mode lives only in the
 * delegate. The static safeParse methods are separate helpers that turn a number or loosely
 * written text into a float, falling back to 0.
 */
package com.tellalio.android.argus.utils;

import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A number format whose output can always be read back with Float.valueOf / Double.valueOf: US
 * digits, '.' as the decimal separator and no grouping, whatever the device locale is. Set the
 * fraction digits on it as on any NumberFormat.
 */
public class NumberFormatUtils extends NumberFormat {

    private final NumberFormat mDelegate;

    private NumberFormatUtils() {
        mDelegate = NumberFormat.getNumberInstance(Locale.US);
        mDelegate.setGroupingUsed(false);
        // With two fraction digits, 0.125 gives "0.13", where half-even rounding would give
        // "0.12".
        mDelegate.setRoundingMode(RoundingMode.HALF_UP);
        // Makes isGroupingUsed on this object report false, the same as the delegate.
        super.setGroupingUsed(false);
    }

    public static NumberFormatUtils newInstance() {
        return new NumberFormatUtils();
    }

    /** The value as a float; null gives 0. */
    public static float safeParse(Number value) {
        return value == null ? 0f : value.floatValue();
    }

    /** The text as a float; null or unreadable text gives 0. */
    public static float safeParse(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            // A comma is read as a decimal point: "3,5" gives 3.5 and " 2.0 " gives 2.0. By the
            // same rule "1,234.5" becomes "1.234.5" and gives 0.
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        return mDelegate.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return mDelegate.format(number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        return mDelegate.parse(source, parsePosition);
    }

    @Override
    public void setMaximumFractionDigits(int newValue) {
        super.setMaximumFractionDigits(newValue);
        // mDelegate is null only before the constructor assigns it; this check keeps a setter
        // called at that point from failing.
        if (mDelegate != null) {
            mDelegate.setMaximumFractionDigits(newValue);
        }
    }

    @Override
    public void setMinimumFractionDigits(int newValue) {
        super.setMinimumFractionDigits(newValue);
        if (mDelegate != null) {
            mDelegate.setMinimumFractionDigits(newValue);
        }
    }

    @Override
    public void setMaximumIntegerDigits(int newValue) {
        super.setMaximumIntegerDigits(newValue);
        if (mDelegate != null) {
            mDelegate.setMaximumIntegerDigits(newValue);
        }
    }

    @Override
    public void setMinimumIntegerDigits(int newValue) {
        super.setMinimumIntegerDigits(newValue);
        if (mDelegate != null) {
            mDelegate.setMinimumIntegerDigits(newValue);
        }
    }

    @Override
    public void setRoundingMode(RoundingMode roundingMode) {
        if (mDelegate != null) {
            mDelegate.setRoundingMode(roundingMode);
        }
    }

    @Override
    public RoundingMode getRoundingMode() {
        return mDelegate.getRoundingMode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal exactly when their delegate formats are equal.
        return obj instanceof NumberFormatUtils && mDelegate.equals(((NumberFormatUtils) obj).mDelegate);
    }

    @Override
    public int hashCode() {
        return mDelegate.hashCode();
    }
}
