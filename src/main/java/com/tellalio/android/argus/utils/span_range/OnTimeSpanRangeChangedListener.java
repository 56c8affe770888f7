package com.tellalio.android.argus.utils.span_range;

import android.app.Activity;
import android.widget.Checkable;

import androidx.fragment.app.Fragment;

/**
 * Decides whether a statistics screen (the container fragment) may switch to another span length,
 * hears the switch, and sets up the view that selects each span.
 */
public interface OnTimeSpanRangeChangedListener {

    /** True lets the switch to the controller go ahead. */
    boolean shouldChangeTimeSpanRangeController(Activity activity, Fragment container,
                                                TimeSpanRangeController controller);

    /** Called once the container switched to the controller. */
    void onChangeTimeSpanRangeController(Activity activity, Fragment container,
                                         TimeSpanRangeController controller);

    /** Sets up (label, lock state) the view that selects the controller's span. */
    void setupTimeSpanRangeViewForController(Activity activity, Fragment container,
                                             TimeSpanRangeController controller, Checkable view);
}
