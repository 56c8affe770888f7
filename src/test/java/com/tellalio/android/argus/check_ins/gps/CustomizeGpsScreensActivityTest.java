/*
 * Opens the GPS screen customizer for walking, picks the PACE key on its keyboard and saves. The
 * layout stored for walking must then start with pace, while running keeps duration first. The
 * helpers search the view tree: withText finds a keyboard key by its label, and count tallies
 * every text view with a given text.
 */
package com.tellalio.android.argus.check_ins.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A figure picked on the keyboard for a tile of the walking GPS screen is stored for that screen only. */
@RunWith(HostRunner.class)
public class CustomizeGpsScreensActivityTest {

    @Test
    public void aFigurePickedForATileIsStoredForItsActivity() {
        ActivityDefinition walking = ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "walking");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The starter only fires an intent from the caller; the test takes that intent and builds
        // the activity from it.
        CustomizeGpsScreensActivity.start(caller, R.layout.tab_custom_gps_2, walking);
        CustomizeGpsScreensActivity activity = Robolectric.buildActivity(CustomizeGpsScreensActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // withText matches only views with the keyboard key's text id, so a tile that already
        // shows PACE is not picked.
        TextView pace = withText(root, "PACE");
        assertNotNull("no PACE key", pace);
        ((View) pace.getParent()).performClick();
        // The click goes to the key's parent, not to its label. After the pick, PACE appears
        // twice: on its key and on the tile.
        assertEquals(2, count(root, "PACE"));
        // This button saves the layout and finishes the screen.
        activity.findViewById(R.id.activity_motion_processor_settings).performClick();
        assertTrue(activity.isFinishing());

        GpsLayoutDescriptor stored = CustomGpsLayoutManager.getInstance().getLayoutDescriptor(walking, UnitsType.DEFAULT);
        // The picked figure takes the first element, and the second is still DISTANCE.
        assertEquals(GpsTagElementFactory.PACE, stored.getElements().get(0).getId());
        assertEquals(GpsTagElementFactory.DISTANCE, stored.getElements().get(1).getId());
        ActivityDefinition running = ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "running");
        // Running was not edited and keeps DURATION first, so the layout is stored per activity.
        assertEquals(GpsTagElementFactory.DURATION,
                CustomGpsLayoutManager.getInstance().getLayoutDescriptor(running, UnitsType.DEFAULT).getElements().get(0).getId());
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getId() == R.id.gps_keyboard_element_text) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int count(View view, String text) {
        // Unlike withText, this counts any TextView with exactly this text, whatever its id.
        int n = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
