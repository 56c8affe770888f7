/*
 * A horizontal stat strip for the detail header, built on AbstractStatsFragment with
 * HorizontalTwoLineStatAdapter and the fragment_stats_horizontal layout. fillData keeps the bundle
 * and stores the descriptor's header stat elements under ELEMENTS_KEY. For definitions whose
 * details layout is "AZAggSportCheckIn", getBackgroundColor appends a distance element for the gps
 * category, or a calories element when the category is null, and writes the list back into that
 * kept bundle. For this reason getBackgroundColor needs statElements set and fillData already
 * called.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.adapters.HorizontalTwoLineStatAdapter;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;

import java.util.List;

public class HeaderStatsFragment extends AbstractStatsFragment {

    public final static String TAG = HeaderStatsFragment.class.getSimpleName();
    private static final String SUPPORTED_DETAILS_LAYOUT = "AZAggSportCheckIn";
    private static final String CATEGORY_GPS = "gps";
    private static final int ELEMENT_COUNT_FOR_LESS_COLUMNS = 2;
    private static final int COLUMN_COUNT_FOR_MORE_COLUMNS = 3;

    /**
     * The same Bundle that was passed to fillData. It is kept so getBackgroundColor can later put
     * the extended stat list back into it.
     */
    private Bundle bundle;

    @Override
    ArrayAdapter<StatDisplayElement> getAdapter(Context context, List<StatDisplayElement> dataSet) {
        return new HorizontalTwoLineStatAdapter(context, dataSet);
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {

        super.fillData(bundle, descriptor);
        this.bundle = bundle;
        // This runs after super.fillData, so these header elements replace anything the superclass
        // stored under ELEMENTS_KEY.
        bundle.putParcelableArrayList(ELEMENTS_KEY, descriptor.getHeaderStatsElements());
    }

    @Override
    public int getBackgroundColor() {
        // statElements comes from the superclass. Calling this before it is set throws instead of
        // returning a colour.
        if (statElements == null) {
            throw new RuntimeException("stat elements not initialized");
        }
        ActivityDefinition actDef = getActivityDefinition();
        int color = DetailsBackgroundColorResolver.getToolbarColor(actDef);
        View rootView = getView();
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }

        // With no activity definition, only the toolbar colour is applied: there is no workout
        // recolouring and no extra stat element.
        if (actDef == null) {
            return color;
        }

        ICheckIn checkIn = getOldestCheckIn();
        if (checkIn != null && rootView != null) {
            if (WorkoutDetector.isWorkout(actDef) || checkIn.getPrimaryValues().get("type").equals("workout_log")) {
                rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.workout));
            }
        }
        // An element is appended on every call that reaches this point. A non-null category other
        // than gps adds nothing.
        if (SUPPORTED_DETAILS_LAYOUT.equalsIgnoreCase(actDef.getDetailsLayout())) {
            final String category = actDef.getCategory();
            if (category != null) {
                if (category.equalsIgnoreCase(CATEGORY_GPS)) {
                    statElements.add(new StatElement("distance", "", "", "distance2"));
                }
            } else {
                statElements.add(new StatElement("calories", "CALORIES", "", "calories"));
            }
            // This relies on bundle having been stored by fillData; before that, the field is
            // null.
            bundle.putParcelableArrayList(ELEMENTS_KEY, statElements);
        }
        return color;
    }

    public Editability getEditability() {
        return Editability.NONE;
    }

    /**
     * dividerVisibility and divider are superclass fields. A value stored before the divider
     * exists is applied once the view is set up.
     */
    public void setDividerVisibility(int dividerVisibility) {
        if (divider == null) {
            // if fragment was not attached yet - we should store desired visibility and apply it later
            this.dividerVisibility = dividerVisibility;
        } else {
            divider.setVisibility(dividerVisibility);
        }
    }

    /**
     * Up to two elements give two columns, and three or more give three. For example, 1 gives 2, 2
     * gives 2, 3 gives 3 and 6 gives 3.
     */
    @Override
    int getColumnsCount(int elementsCount) {
        return elementsCount > ELEMENT_COUNT_FOR_LESS_COLUMNS ?
                COLUMN_COUNT_FOR_MORE_COLUMNS :
                ELEMENT_COUNT_FOR_LESS_COLUMNS;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_stats_horizontal;
    }
}
