package com.tellalio.android.argus.goals;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.tellalio.android.argus.api.model.UserProfile;

import java.util.List;

/**
 * Describes one goal type for the dotted seek bar. Subclasses supply captions, numbers and dot
 * positions. The raw values come from a resource array.
 */
public abstract class GoalDescriptor {
    protected UserProfile userProfile;
    private float[] rawValues;

    public GoalDescriptor(Resources rsrc, int rsrcNumbersArrId, UserProfile profile) {
        userProfile = profile;
        TypedArray arr = rsrc.obtainTypedArray(rsrcNumbersArrId);
        rawValues = new float[arr.length()];

        for (int i = 0; i<arr.length(); i++) {
            // An entry that is not a float reads as 0 instead of failing.
            rawValues[i] = arr.getFloat(i, 0);
        }
        // The TypedArray is recycled only after every value has been copied into rawValues. It
        // must not be read after this point.
        arr.recycle();
    }

    /**
     * Returns list of strings which should be drawn in the dots.  Dots count
     * should be the same as numbers returned by getNumbers() method.
     * Positions returned by this method only used to draw the strings in the
     * dots.  Dotted line can be visually longer than these last("leftmost")
     * and first("rightmost") dots
     */
    public abstract List<DottedSeekBarElement<String>> getCaptions(Resources rsrc);

    /**
     * Returns list of numbers which corresponds to all the values of the dots.
     * Dots count should be the same as numbers returned by getDotsPositions().
     * Numbers are also drawn left-to-right
     */
    public abstract List<DottedSeekBarElement<String>> getNumbers();

    /**
     * Returns list of positions of all the dots(0 -- is the "leftmost" dot,
     * which corresponds start of the line, and so on)
     */
    public abstract List<DottedSeekBarElement<Integer>> getDotsPositions();

    /**
     * Returns a text, which should be rendered in the middle of the dotted line.
     */
    public abstract CharSequence getSelectedText(Resources rsrc);

    /**
     * Returns units used by this descriptor
     */
    public abstract String getUnits();

    /**
     * Returns formatted value with applied visualisation logic
     *
     * @return Formatted value
     */
    public abstract CharSequence getFormattedValue(double goalValue, UserProfile userProfile);

    public abstract CharSequence getFormattedValue(double goalValue);

    /**
     * Returns float[] of raw position values
     *
     * @return float[] of raw position values
     */
    public float[] getRawValues() {
        // Returns the internal array itself, so changes made by a caller change this descriptor.
        return rawValues;
    }

    /**
     * Returns the type of this descriptor.
     */
    public abstract String getType();
}
