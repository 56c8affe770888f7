/*
 * Checks LoggingActivity opened in the Blood Glucose category. Before each test a new user is
 * signed up, StoredCheckIns is made bindable, and the activity is built with MODE set, then the
 * test waits for the form inputs. The tests pick categories from the list, type values into form
 * rows, count the staged drawer rows, then press save and read the stored check-ins back through
 * StoredCheckIns. A partly filled blood pressure is neither staged nor saved, and leaving it shows
 * an alert asking for the heart rate.
 */
package com.tellalio.android.argus.v3logger;

import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.host.HostRunner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The multi-category logger. A category is picked from the category list, its values are
 * typed in, each complete entry is staged in the bottom drawer, and save hands them to the check-in
 * sync as check-ins of one group. Blood pressure is staged only with all three values.
 */
@RunWith(HostRunner.class)
public class LoggingActivityTest {
    /**
     * The activity built before each test, shared by every helper.
     */
    private LoggingActivity activity;

    @Before
    public void openLogger() throws Exception {
        SignedIn.newUser();
        StoredCheckIns.bindable();
        // as LoggingActivity.start(context) builds it
        Intent started = new Intent(RuntimeEnvironment.getApplication(), LoggingActivity.class)
                .putExtra(LoggingActivity.MODE, "Blood Glucose");
        activity = Robolectric.buildActivity(LoggingActivity.class, started).setup().get();
        // The container is checked for null first, since it may not exist yet when the wait
        // starts.
        await(() -> activity.findViewById(R.id.inputsContainer) != null
                && ((ViewGroup) activity.findViewById(R.id.inputsContainer)).getChildCount() > 0);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void glucoseAndBloodPressureAreStagedAndSavedAsCheckIns() {
        // the screen's parts lie one below the other: category list, form, drawer
        assertTrue(below(R.id.categoryRecylerView, R.id.inputContainer) && below(R.id.inputContainer, R.id.bottomDrawerContainer));
        // Glucose needs one value, so typing it stages one row.
        type("Blood Glucose", "110");
        assertEquals(1, drawerRows());
        // the form's tags: the glucose tags are offered, the first is picked
        activity.findViewById(R.id.tagsFragment).performClick();
        // Waits for the tag dialog and reads the first tag it offers.
        AlertDialog tags = (AlertDialog) await(ShadowDialog::getLatestDialog);
        assertEquals(activity.getString(R.string.tag_caption_just_woke_up), tags.getListView().getAdapter().getItem(0));
        // Picks the first tag; the view argument may be null for this call.
        tags.getListView().performItemClick(null, 0, 0);
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.settle(50);

        // Switching to blood pressure leaves the staged glucose row in the drawer.
        pick("Blood Pressure");
        // On the 800dp-high screen, the form's last field must still be visible.
        assertTrue("the last field shows on the screen", viewWithText(activity, "Heart Rate").getGlobalVisibleRect(new Rect()));
        type("Systolic", "120");
        type("Diastolic", "80");
        // Two of the three values are not enough, so the count stays at 1.
        assertEquals("blood pressure without heart rate is not staged", 1, drawerRows());
        type("Heart Rate", "70");
        // Heart rate completes the entry, giving the second row.
        assertEquals(2, drawerRows());
        // the row's value beside its name, on the screen
        Rect value = new Rect();
        Rect name = new Rect();
        // The staged value is shown as systolic/diastolic with its unit.
        assertTrue(viewWithText(activity, "120/80 mmHg").getGlobalVisibleRect(value));
        assertTrue(viewWithText(activity.findViewById(R.id.drawerItems), "Blood Pressure").getGlobalVisibleRect(name));
        // The value's and the name's rectangles must not overlap.
        assertFalse("the value is drawn over its name", Rect.intersects(value, name));

        activity.findViewById(R.id.nextbtn).performClick();

        List<ICheckIn> glucose = await(() -> StoredCheckIns.ofType("glucose"));
        List<ICheckIn> pressure = await(() -> StoredCheckIns.ofType("bloodpressure"));
        assertEquals(110.0, ((Number) glucose.get(0).getProperty("value")).doubleValue(), 1e-6);
        // The stored tag is the server's tag string, not the caption shown in the dialog.
        assertEquals(java.util.Collections.singletonList(activity.getString(R.string.server_tag_just_woke_up)), glucose.get(0).getTags());
        assertEquals(120, ((Number) pressure.get(0).getProperty("systolic")).intValue());
        assertNotNull(glucose.get(0).getGroupRemoteId());
        // Check-ins saved together share one group id.
        assertEquals(glucose.get(0).getGroupRemoteId(), pressure.get(0).getGroupRemoteId());
    }

    @Test
    public void a1cAndKetonesAreSavedAsCheckIns() {
        // Each category is picked in turn; the drawer keeps both entries.
        pick("A1C");
        type("A1C", "6.5");
        pick("Ketones");
        type("Ketones", "0.4");
        assertEquals(2, drawerRows());

        activity.findViewById(R.id.nextbtn).performClick();

        assertEquals(6.5, ((Number) await(() -> StoredCheckIns.ofType("a1c")).get(0).getProperty("value")).doubleValue(), 1e-6);
        assertEquals(0.4, ((Number) await(() -> StoredCheckIns.ofType("ketones")).get(0).getProperty("value")).doubleValue(), 1e-6);
    }

    @Test
    public void leavingAPartlyFilledBloodPressureAsksForTheMissingValue() {
        pick("Blood Pressure");
        type("Systolic", "120");
        type("Diastolic", "80");

        // Trying to leave a partly filled blood pressure for Weight.
        pick("Weight");

        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertNotNull(viewWithText(alert.getWindow().getDecorView(), activity.getString(R.string.enter_heart_rate)));
        assertNotNull("the blood pressure form stays", viewWithText(activity, "Systolic"));
        // The partial entry was never staged.
        assertEquals(0, drawerRows());
        activity.findViewById(R.id.nextbtn).performClick();
        // Gives the save time to run; no blood pressure check-in must turn up.
        SignedIn.settle(200);
        assertNull(StoredCheckIns.ofType("bloodpressure"));
    }

    private void pick(String category) {
        View label = viewWithText(activity.findViewById(R.id.categoryRecylerView), category);
        assertNotNull("no category " + category, label);
        ((View) label.getParent()).performClick();
        // Waits for either the category's first field or a shown dialog, since leaving a partial
        // blood pressure shows an alert instead of switching.
        await(() -> viewWithText(activity.findViewById(R.id.inputContainer), firstField(category)) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String firstField(String category) {
        // Form label of a category's first field: blood pressure starts with Systolic; the others
        // tested here use their category name.
        switch (category) {
            case "Blood Pressure": return "Systolic";
            case "Weight": return "Weight";
            default: return category;
        }
    }

    /** Types into the value field of the form row with this label. */
    private void type(String label, String value) {
        View name = viewWithText(activity.findViewById(R.id.inputContainer), label);
        assertNotNull("no field " + label, name);
        // Climbs from the label to the first ancestor that holds the value field.
        View row = (View) name.getParent();
        while (row.findViewById(R.id.item_checkin_form_value) == null) row = (View) row.getParent();
        ((EditText) row.findViewById(R.id.item_checkin_form_value)).setText(value);
        // Lets the form react to the new text before the caller counts rows.
        SignedIn.settle(50);
    }

    private boolean below(int upper, int lower) {
        View top = activity.findViewById(upper);
        int[] a = new int[2];
        int[] b = new int[2];
        top.getLocationInWindow(a);
        activity.findViewById(lower).getLocationInWindow(b);
        // True when the lower view starts at or below the upper view's bottom, and the upper view
        // has a height: an upper view at y=100 that is 200 high needs the lower one at y≥300.
        return top.getHeight() > 0 && b[1] >= a[1] + top.getHeight();
    }

    private int drawerRows() {
        RecyclerView drawer = activity.findViewById(R.id.drawerItems);
        // No adapter yet means nothing has been staged, so 0.
        return drawer.getAdapter() == null ? 0 : drawer.getAdapter().getItemCount();
    }

}
