/*
 * Drives the heart-rate detail screen under Robolectric. Setup stores a profile of a 40-year-old
 * with resting rate 60, starts the screen for a 72 bpm reading and builds the activity from the
 * intent that start produced. Three tests act on that screen directly. The fourth signs up a user,
 * takes a measurement through the measurement controller, follows the tag and note edits through
 * the sync jobs to the server, and then deletes the reading. Main-looper idling and the polling
 * helpers at the end put the asynchronous steps in order.
 */
package com.tellalio.android.argus.heart_rate_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.chip.ChipGroup;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A heart-rate reading's detail screen shows its waveform; the user adds tags, opens the zones sheet and the
 * problem report; the reading's bpm and zone show. After a measurement, tag and note edits reach
 * the server and a delete closes the screen.
 */
@RunWith(HostRunner.class)
public class HeartRateDetailsActivityTest {
    /**
     * Built for each test by the setup method from the intent the screen's own start call sends;
     * the measurement test builds its own screen instead.
     */
    private HeartRateDetailsActivity activity;

    @Before
    public void openAReadingOf72() throws Exception {
        OfflineAnalytics.install();
        UserProfile profile = new UserProfile();
        Calendar birthday = Calendar.getInstance();
        // Ten days past the fortieth birthday, so the age is a full 40 years and not on a birthday
        // boundary; with resting 60 this gives the zone bounds the bpm test relies on.
        birthday.add(Calendar.YEAR, -40);
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        profile.setBirthday(birthday.getTime());
        profile.setRestingHR(60.0);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile);

        CheckIn reading = new CheckIn("heartrate");
        reading.setValue(72.0);
        reading.setWaveform(Arrays.asList(0.1, 0.6, 0.2, 0.1, 0.7, 0.2));
        // The start call returns no activity; the host records the started intent, which the next
        // lines wait for and turn into a real activity.
        HeartRateDetailsActivity.Companion.start(reading);
        Intent intent = Host.awaitStartedActivity(5000);
        assertNotNull(intent);
        activity = Robolectric.buildActivity(HeartRateDetailsActivity.class, intent).setup().get();
    }

    /**
     * Texts of the tag chips in the order the chip group holds them; empty when no chip is shown.
     */
    private List<String> chips() {
        ChipGroup group = activity.findViewById(R.id.tagsView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theWaveformAndTheZonesSheetAreShownAndTagsTaken() {
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.graphFragmentContainer));
        // Hands over a tag list as the tag picker would, then checks that a chip appears for it.
        activity.updateSelectedTags(Collections.singletonList("after coffee"));
        assertTrue(chips().contains("after coffee"));

        activity.findViewById(R.id.rainbowViewInfoIcon).performClick();
        // The zones sheet is added by a fragment transaction on the main looper; without idling,
        // the tag lookup below would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HEART_RATE_ZONES_INFO_BOTTOM_SHEET_TAG"));
    }

    @Test
    public void theReadingsBpmAndZoneAreShown() {
        TextView bpm = activity.findViewById(R.id.heart_rate_fragment_textview);
        // resting 60, maximum 220 - 40: 72 bpm is a tenth of the way, inside the first of six zones
        await(() -> chips().contains("REST"));
        // The text is read only after the awaited zone chip is present.
        assertEquals("72 BPM", bpm.getText().toString());
        // the white reading is on the screen, on a ground it reads on
        View shown = Host.viewWithText(activity, "72 BPM");
        // getGlobalVisibleRect is false when no part of the view lies on screen.
        assertTrue(shown.getGlobalVisibleRect(new Rect()));
        // Walks up the parents to the first view that draws a background; the cast below takes
        // that background as a plain colour.
        View ground = shown;
        while (ground.getBackground() == null) ground = (View) ground.getParent();
        // Relative luminance under 0.5 marks a dark ground, on which the white text reads.
        assertTrue(ColorUtils.calculateLuminance(((ColorDrawable) ground.getBackground()).getColor()) < 0.5);
    }

    @Test
    public void aProblemCanBeReported() {
        // Clicking through the shadow runs the activity's options-item handling without a drawn
        // toolbar.
        shadowOf(activity).clickMenuItem(R.id.action_report_a_problem);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertNotNull(report.findViewById(R.id.reportBugIcon));
    }

    /** After a measurement its detail screen sends tag and note edits; a delete closes it. */
    @Test
    public void afterAMeasurementTagsAndNoteReachTheServerAndADeleteClosesTheScreen() throws Exception {
        // This test needs a signed-up user and the sync jobs, since the edits are checked on the
        // server rather than on screen.
        Session session = Host.signUp("hrdetails");
        SyncJobs.install();
        // Given a plain application context, the controller starts the detail screen itself; the
        // intent it sent is caught and checked for the right class.
        new HeartRate2020MeasurementController(new ContextWrapper(RuntimeEnvironment.getApplication()))
                .handleHeartRateMeasurement(new HeartRateScanningMetadata(15.0, 72.0, new ArrayList<>(Arrays.asList(0.1, 0.5, 0.2)), null));
        Intent intent = Host.awaitStartedActivity(10_000);
        assertEquals(HeartRateDetailsActivity.class, Host.activityClass(intent));
        HeartRateDetailsActivity details = Robolectric.buildActivity(HeartRateDetailsActivity.class, intent).setup().get();

        // The tags icon opens a list dialog; the first item is picked and confirmed, then a note
        // is typed.
        details.findViewById(R.id.tagsIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(tags.getListView()).performItemClick(0);
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) details.findViewById(R.id.noteView)).setText("after a run");
        // Polls the server until its heart-rate check-in carries the note and more than one tag;
        // the lambda returns null to keep waiting.
        Host.await(() -> {
            ICheckIn c = heartRateOnServer(session);
            return c != null && "after a run".equals(c.getNote()) && c.getTags() != null && c.getTags().size() > 1 ? c : null;
        });

        shadowOf(details).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete asks for confirmation; its positive button is pressed, and the screen must
        // then be finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(details::isFinishing);
    }

    /**
     * Fetches the session's check-ins and returns the first of type heartrate, or null when the
     * list is missing or holds none.
     */
    private static ICheckIn heartRateOnServer(Session session) throws Exception {
        CheckIns answer = API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(session).build());
        if (answer.getCheckIns() != null) for (ICheckIn c : answer.getCheckIns()) if ("heartrate".equals(c.getType())) return c;
        return null;
    }

    /**
     * Adapts a yes/no condition to Host.await, which keeps waiting while its supplier gives null:
     * false becomes null, and true ends the wait.
     */
    private static void await(BooleanSupplier condition) {
        Host.await(() -> condition.getAsBoolean() ? true : null);
    }
}
