package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import java.util.Map;

/**
 * The detail screen of steps (and sleep) check-ins: the header, the count against the daily goal,
 * and the insights.
 */
public class StepsDetailDescriptor extends CheckInFragmentsDescriptor {

    /**
     * A section that shows numbers computed for the day (for example the totals against the goal).
     */
    public interface UpdateLayoutListener {
        void updateLayout(Map<String, Number> numberMap);
    }
}
