/*
 * Runs the activity chooser end to end on Robolectric. A plain host activity asks for a result
 * with request code 42, and the captured request intent is used to build the chooser. The test
 * then clicks the first offered item found in the content view. It checks that the chooser
 * finishes with RESULT_OK and returns an extra whose type and subtype match the clicked item's
 * tag.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The activity chooser returns the chosen activity to its caller. */
@RunWith(HostRunner.class)
public class SelectMovableActivityTest {

    @Test
    public void chosenActivityIsReturnedToTheCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument, true, is passed through as is; only the request code is checked
        // below.
        SelectMovableActivity.Companion.startForResult(caller, 42, true);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);

        SelectMovableActivity chooser = Robolectric.buildActivity(SelectMovableActivity.class, request.intent).setup().get();
        // Idling the main looper runs any work the chooser posted during setup, so items added
        // that way exist before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View item = firstTagged(chooser.findViewById(R.id.content));
        assertNotNull("no activity offered", item);
        ActivityDefinition offered = (ActivityDefinition) item.getTag();
        // The first offered item is expected to be of type "activity"; the returned extra is
        // compared against this same tag.
        assertEquals("activity", offered.getType());
        item.performClick();

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ActivityDefinition returned = shadowOf(chooser).getResultIntent().getParcelableExtra(SelectMovableActivity.ACTIVITY_DEFINITION);
        assertEquals(offered.getType(), returned.getType());
        assertEquals(offered.getSubtype(), returned.getSubtype());
    }

    /**
     * Depth-first search, children in index order. It returns the first view whose tag is an
     * ActivityDefinition and that has a click listener, so tagged views that cannot be clicked are
     * passed over. It returns null when nothing matches, which the assertNotNull above reports as
     * "no activity offered".
     */
    private static View firstTagged(View view) {
        if (view.getTag() instanceof ActivityDefinition && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstTagged(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
