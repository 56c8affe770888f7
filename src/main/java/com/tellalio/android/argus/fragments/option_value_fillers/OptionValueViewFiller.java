package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;

import com.tellalio.android.argus.fragments.option_value_types.OptionValue;

/**
 * Shows an option value in its view.
 */
public interface OptionValueViewFiller<V extends View, T extends OptionValue<?>> {

    /** Shows the value. */
    void fillOptionView(V view, T value);

    /** Applies the enabled state (and the view setup) of the value to the row and its view. */
    void setViewState(View parentView, V view, T value);
}
