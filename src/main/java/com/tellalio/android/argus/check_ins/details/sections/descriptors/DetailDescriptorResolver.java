/*
 * Builds every descriptor once, in the private constructor, into a map keyed by layout name, and
 * returns the same shared instances on each lookup. The singleton is created lazily with
 * double-checked locking on a volatile field, so the filled map is visible to any thread that gets
 * the instance. Because descriptors are mutable builders and shared, a caller that changes one
 * changes it for every later screen. A null or unknown name falls back to the DEFAULT_LAYOUT
 * entry, so get never returns null while that entry exists.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeaderFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeaderStatsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeartRateFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.InsightsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.LabelWithGoalFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.LocationFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.PpgFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.BloodGlucoseFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.GlucoseContinuousGraphFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.GlucoseContinuousStatsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.workouts.WorkoutExercisesListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the detail screen descriptor for an activity's details layout name (see
 * ActivityDefinition.getDetailsLayout); unknown or missing names get the generic descriptor.
 */
public final class DetailDescriptorResolver {

    /**
     * Key of the generic descriptor, which is also the fallback.
     */
    public static final String DEFAULT_LAYOUT = "AZAggSportCheckIn";

    /**
     * Volatile so a thread that sees the instance in getInstance sees it fully constructed.
     */
    private static volatile DetailDescriptorResolver sInstance;

    /**
     * Written only in the constructor and only read afterwards, so lookups need no lock.
     */
    private final Map<String, CheckInFragmentsDescriptor> mDescriptors = new HashMap<>();

    /**
     * The order of addFragment calls is the screen order, since the descriptor keeps its sections
     * in a LinkedHashMap.
     */
    private DetailDescriptorResolver() {
        // Activities' tag and location sections are white, so their words and icons are dark.
        mDescriptors.put(DEFAULT_LAYOUT, new CheckInFragmentsDescriptor()
                .setLeftIconColorId(R.color.text_color)
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(HeaderStatsFragment.TAG, HeaderStatsFragment.class)
                .addFragment(LocationFragment.TAG, LocationFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class)
                .addFragment(InsightsFragment.TAG, InsightsFragment.class)
                .addHeaderStatsElement(new StatElement("activeDuration", "DURATION", "", "duration"))
                .addHeaderStatsElement(new StatElement("calories", "CALORIES", "", "calories")));
        // Steps use their own descriptor subclass, with header, goal label and insights sections.
        mDescriptors.put("AZStepsCheckIn", new StepsDetailDescriptor()
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(LabelWithGoalFragment.TAG, LabelWithGoalFragment.class)
                .addFragment(InsightsFragment.TAG, InsightsFragment.class));
        mDescriptors.put("AZHeartRateCheckIn", new CheckInFragmentsDescriptor()
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(HeartRateFragment.TAG, HeartRateFragment.class)
                .addFragment(PpgFragment.TAG, PpgFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class)
                .addFragment(InsightsFragment.TAG, InsightsFragment.class));
        // Glucose has no insights section; the graph's tag comes from a Kotlin companion object.
        mDescriptors.put("AZGlucoseCheckIn", new CheckInFragmentsDescriptor()
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(BloodGlucoseFragment.TAG, BloodGlucoseFragment.class)
                .addFragment(GlucoseContinuousGraphFragment.Companion.getTAG(), GlucoseContinuousGraphFragment.class)
                .addFragment(GlucoseContinuousStatsFragment.TAG, GlucoseContinuousStatsFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class));
        // Workouts show the exercise list in place of location and insights, with the same
        // duration and calories stats as the default.
        mDescriptors.put("AZWorkoutCheckIn", new CheckInFragmentsDescriptor()
                .setLeftIconColorId(R.color.text_color)
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(HeaderStatsFragment.TAG, HeaderStatsFragment.class)
                .addFragment(WorkoutExercisesListFragment.Companion.getTAG(), WorkoutExercisesListFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class)
                .addHeaderStatsElement(new StatElement("activeDuration", "DURATION", "", "duration"))
                .addHeaderStatsElement(new StatElement("calories", "CALORIES", "", "calories")));
        // The header stats are kept in the order added: systolic, then diastolic.
        mDescriptors.put("AZBloodPressureCheckIn", new CheckInFragmentsDescriptor()
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(HeaderStatsFragment.TAG, HeaderStatsFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class)
                .addFragment(InsightsFragment.TAG, InsightsFragment.class)
                .addHeaderStatsElement(new StatElement("systolic", "SYSTOLIC", "", "GB-bloodpressure"))
                .addHeaderStatsElement(new StatElement("diastolic", "DIASTOLIC", "", "GB-bloodpressure")));
        mDescriptors.put("AZWeightCheckIn", new CheckInFragmentsDescriptor()
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(HeaderStatsFragment.TAG, HeaderStatsFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class)
                .addFragment(InsightsFragment.TAG, InsightsFragment.class)
                .addHeaderStatsElement(new StatElement("value", "WEIGHT", "", "weight")));
        // The smallest layout: header, tags and insights only.
        mDescriptors.put("AZSimpleCheckIn", new CheckInFragmentsDescriptor()
                .addFragment(HeaderFragment.TAG, HeaderFragment.class)
                .addFragment(TagFragment.TAG, TagFragment.class)
                .addFragment(InsightsFragment.TAG, InsightsFragment.class));
    }

    public static DetailDescriptorResolver getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, keeps two threads from each building one.
        if (sInstance == null) {
            synchronized (DetailDescriptorResolver.class) {
                if (sInstance == null) {
                    sInstance = new DetailDescriptorResolver();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param detailsLayout the details layout name of an activity, or null.
     */
    public CheckInFragmentsDescriptor get(String detailsLayout) {
        // A null name skips the lookup; e.g. "AZWeightCheckIn" gets its own descriptor, while a
        // name not in the map gets the default.
        CheckInFragmentsDescriptor descriptor = detailsLayout != null ? mDescriptors.get(detailsLayout) : null;
        return descriptor != null ? descriptor : mDescriptors.get(DEFAULT_LAYOUT);
    }
}
