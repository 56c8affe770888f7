/*
 * A GPS inflater fragment that uses tab_custom_gps_container as its outer layout. Its create
 * factory returns a CustomizeGpsScreen with the layout id and definition stored under the keys the
 * base class reads.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

public class GpsCustomOneScreen extends AbstractDynamicGpsInflaterFragment {


    private static final String ACTIVITY_DEFINITION_KEY = "ACTIVITY_DEFINITION_KEY";
    public static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";

    /**
     * Creates a new CustomizeGpsScreen for the given layout and activity definition.
     */
    public static CustomizeGpsScreen create(int layoutId, ActivityDefinition activityDefinition) {

        final CustomizeGpsScreen customizeGpsScreen = new CustomizeGpsScreen();

        final Bundle fragmentBundle = new Bundle();
        fragmentBundle.putParcelable(ACTIVITY_DEFINITION_KEY, activityDefinition);
        fragmentBundle.putInt(LAYOUT_ID_KEY, layoutId);
        customizeGpsScreen.setArguments(fragmentBundle);

        return customizeGpsScreen;

    }

    /**
     * The returned layout must contain the inner container id the base class adds the nested
     * layout to.
     */
    @Override
    int getContainerLayoutId() {
        return R.layout.tab_custom_gps_container;
    }
}
