/*
 * Builds a GPS screen by inflating a container layout chosen by the subclass, nesting the argument
 * layout inside it, and collecting its DetailedValue views depth-first. Once started, it requests
 * the current user profile. When the profile arrives, it records the units type and fills each
 * collected view with the mock value, description and unit of the element stored for that
 * position. A view's position in detailedValues is its slot index in CustomGpsLayoutDatabase, so
 * collection order decides which saved element each view shows.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.DetailedValue;

import java.util.ArrayList;

abstract public class AbstractDynamicGpsInflaterFragment extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener {

    private static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    private static final String CUSTOMIZE_ACTIVITY_DEFINITION_KEY = "ACTIVITY_DEFINITION_KEY";

    private int layoutId;
    private ActivityDefinition activityDefinition;

    protected ArrayList<DetailedValue> detailedValues;

    private UnitsType unitsType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailedValues = new ArrayList<>();
        // Falls back to tab_custom_gps_2 when no layout id argument was supplied.
        layoutId = getArguments().getInt(LAYOUT_ID_KEY, R.layout.tab_custom_gps_2);
        activityDefinition = getArguments().getParcelable(CUSTOMIZE_ACTIVITY_DEFINITION_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The container layout must contain abstract_dynamic_gps_inflater_fragment_container, or
        // the lookup below returns null and addView fails.
        final ViewGroup decorView = (ViewGroup) inflater.inflate(getContainerLayoutId(), container, false);
        final View insertedView = inflater.inflate(layoutId, decorView, false);

        ViewGroup fragmentContainer = (ViewGroup) decorView.findViewById(R.id.abstract_dynamic_gps_inflater_fragment_container);
        fragmentContainer.addView(insertedView);

        // Cleared first so a recreated view does not keep DetailedValue references from an earlier
        // inflation.
        detailedValues.clear();
        findNextTag(fragmentContainer);
        return decorView;
    }

    // Recursively collects every DetailedValue found in the view hierarchy.
    private void findNextTag(ViewGroup viewGroup) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup childViewGroup = (ViewGroup) child;
                // A DetailedValue is added but not searched further, so DetailedValues nested
                // inside it are never collected.
                if (childViewGroup instanceof DetailedValue) {
                    detailedValues.add((DetailedValue) childViewGroup);
                } else {
                    findNextTag(childViewGroup);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        // The listener is set before retrieval starts, so the result is delivered to onRetrieved
        // on this fragment.
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int getContainerLayoutId();

    /**
     * Null until onRetrieved has run.
     */
    protected UnitsType getUnitsType() {
        return unitsType;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {

        unitsType = userProfile.getUnitsOrDefault();
        for (int i = 0; i < detailedValues.size(); i++) {
            // Slot i's saved tag for this activity definition and units picks the element whose
            // mock data is shown.
            final String customTextViewItem = CustomGpsLayoutDatabase.getInstance().getCustomTextViewItem(activityDefinition, i, unitsType);
            detailedValues.get(i).setValue(GpsTagElementFactory.getInstance(unitsType).getElement(customTextViewItem).getMockValue());
            detailedValues.get(i).getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(customTextViewItem).getDescription());
            detailedValues.get(i).getUnitView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(customTextViewItem).getMockUnit());
        }
    }
}
