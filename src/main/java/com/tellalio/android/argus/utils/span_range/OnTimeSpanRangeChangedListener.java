package com.tellalio.android.argus.utils.span_range;

import android.app.Activity;

import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;

/** Decides whether a statistics screen may switch to another span length, and hears the switch. */
public interface OnTimeSpanRangeChangedListener {

    /** True lets the switch to the controller go ahead. */
    boolean shouldChangeTimeSpanRangeController(Activity activity, IHRInsightsStatisticsFragment container,
                                                TimeSpanRangeController controller);

    /** Called once the container switched to the controller. */
    void onChangeTimeSpanRangeController(Activity activity, IHRInsightsStatisticsFragment container,
                                         TimeSpanRangeController controller);
}
