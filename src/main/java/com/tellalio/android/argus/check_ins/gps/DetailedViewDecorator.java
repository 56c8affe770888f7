package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

/**
 * Shows one figure of a recording in a GPS screen tile: its caption and unit, then its value from
 * the recorded check-in as the recording goes on.
 */
public interface DetailedViewDecorator {

    /**
     * Sets the caption and unit of the tile.
     */
    void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType);

    /**
     * Shows the figure's current value.
     *
     * @param totalNumberOfSteps the steps counted since the start.
     * @param checkIn            the recorded check-in so far.
     */
    void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double totalNumberOfSteps,
                                                MotionProcessorStepCounterDetail[] newStepCounterDetails, CheckIn checkIn);
}
