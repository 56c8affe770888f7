/*
 * Robolectric tests of the check-in detail screen. Each test stores a check-in through the sync
 * service and waits until the server returns it. It then opens the screen from the intent
 * CheckinDetailActivity.start fires and looks up sections by the tags of the details fragment's
 * children. Edits made on the screen (tags, note, deletion) are checked by fetching the user's
 * check-ins, including deleted ones, and matching the remote id. The mCheckIn field holds the last
 * stored check-in so those later waits can find it again. Layout checks require a view to be
 * shown, sized and visible on screen, and colour checks read the ColorDrawable behind a section.
 */
package com.tellalio.android.argus.check_ins;

import static com.tellalio.android.host.Host.await;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.check_ins.details.sections.fragments.GlucoseContinuousGraphFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeaderFragment;
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess;
import com.tellalio.android.argus.view.GoalTrophyView;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The detail screen of a check-in shows its type's sections; tags and note are edited and the check-in deleted.
 * A plain glucose reading opened by its link shows its detail page without the continuous graph.
 * Each detail shows its value on the screen, on its section's ground.
 * A logged workout's page shows "Do workout", which starts the workout again.
 */
@RunWith(HostRunner.class)
@Config(shadows = HostJobScheduler.class)
public class CheckinDetailActivityTest {
    /**
     * The signed-up user's session, used by findOnServer to fetch this user's check-ins.
     */
    private Session session;
    /**
     * The sync service each check-in is inserted through before it reaches the server.
     */
    private CheckInsSyncService service;

    /**
     * Each test gets a new user, OfflineAnalytics, and a newly installed sync service.
     */
    @Before
    public void signIn() throws Exception {
        session = Host.signUp("detail");
        OfflineAnalytics.install();
        service = SyncJobs.install();
    }

    @Test
    public void aHeartRateCheckInShowsItsSectionsAndItsTagsAreEdited() {
        // The heart-rate detail must list exactly these section tags in this order. Adding,
        // removing or reordering a section changes the list and fails the test.
        CheckinDetailActivity activity = open(stored("heartrate", 72));
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        List<String> sections = new ArrayList<>();
        for (Fragment section : details.getChildFragmentManager().getFragments()) sections.add(section.getTag());
        assertEquals(Arrays.asList("HeaderFragment", "HeartRateFragment", "PpgFragment", "TagFragment", "InsightsFragment"), sections);
        View bpm = await(() -> viewWithText(activity, "72 BPM"));
        assertTrue(onScreen(bpm));
        // The section's colour sits on the parent container of the fragment's view. That
        // background must be a ColorDrawable of exactly this ARGB value; any other drawable type
        // throws a ClassCastException.
        View container = (View) details.getChildFragmentManager().findFragmentByTag("HeartRateFragment").requireView().getParent();
        assertEquals(0xFFE53935, ((ColorDrawable) container.getBackground()).getColor());

        View insights = details.getChildFragmentManager().findFragmentByTag("InsightsFragment").requireView();
        // No button under the insights section may be shown with empty text.
        assertTrue(noBlankButton(insights));

        View tags = details.getChildFragmentManager().findFragmentByTag("TagFragment").requireView();
        // Add tags opens a choice dialog once the looper runs. The first choice's caption is kept
        // so it can be found on the screen afterwards.
        tags.findViewById(R.id.fragment_tag_add_tags).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        String caption = choices.getAdapter().getItem(0).toString();
        shadowOf(choices).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls the server until its copy of this check-in has tags. Exactly one tag must be
        // there, since only one choice was ticked.
        ICheckIn onServer = await(() -> {
            ICheckIn c = findOnServer(mCheckIn.getRemoteId());
            return c != null && c.getTags() != null && !c.getTags().isEmpty() ? c : null;
        });
        assertEquals(1, onServer.getTags().size());
        // The looper runs again so the tag section shows the new tag. The list of texts becomes
        // the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(tags).toString(), texts(tags).contains(caption));
    }

    @Test
    public void aRunsTagSectionIsReadable() {
        // A running activity with an active duration of 1800 seconds, that is 30 minutes.
        CheckIn run = new CheckIn("activity", "running");
        run.setActiveDuration(1800.0);
        CheckinDetailActivity activity = open(stored(run));
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        View tags = details.getChildFragmentManager().findFragmentByTag("TagFragment").requireView();
        // The contrast ratio from ColorUtils.calculateContrast between the "Add tags" text colour
        // and the section's background must be at least 4.5.
        int ground = ((ColorDrawable) ((View) tags.getParent()).getBackground()).getColor();
        assertTrue(ColorUtils.calculateContrast(((TextView) viewWithText(tags, "Add tags")).getCurrentTextColor(), ground) >= 4.5);
    }

    @Test
    public void aNoteIsWrittenAndTheCheckInDeleted() {
        CheckinDetailActivity activity = open(stored("weight", 70));
        // 70 is stored as kilograms and shown in pounds: 70 × 2.2046 ≈ 154.32, printed with one
        // decimal as 154.3.
        assertTrue(onScreen(viewWithText(activity, "154.3 lbs\nWEIGHT"))); // a new user's units are imperial

        // clickMenuItem takes a menu item id. Id 1 opens the note dialog here, and id 2 opens the
        // delete question below.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog noteDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by a depth-first walk of its decor view.
        findEditText(noteDialog.getWindow().getDecorView()).setText("after the run");
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server's copy carries the note.
        await(() -> {
            ICheckIn c = findOnServer(mCheckIn.getRemoteId());
            return c != null && "after the run".equals(c.getNote()) ? c : null;
        });

        shadowOf(activity).clickMenuItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the screen finishes. The server keeps the check-in marked as deleted,
        // which findOnServer sees because it asks for deleted ones too.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        ICheckIn deleted = await(() -> {
            ICheckIn c = findOnServer(mCheckIn.getRemoteId());
            return c != null && c.isDeleted() ? c : null;
        });
        assertEquals("weight", deleted.getType());
    }

    @Test
    public void aGlucoseReadingOpensFromItsLinkWithoutTheContinuousGraph() throws Exception {
        ICheckIn reading = stored("glucose", 110);
        // A VIEW link made of the app scheme, "checkin/" with the remote id, and a "type=glucose"
        // fragment. The intent is limited to this package so it resolves to the app's own link
        // activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.SCHEME + "://checkin/" + reading.getRemoteId() + "#type=glucose"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The link activity is built from the class Host resolves for the intent. It must forward
        // to CheckinDetailActivity, whose intent is awaited.
        Robolectric.buildActivity(Host.activityClass(link), link).setup();
        Intent intent = Host.awaitStartedActivity(5000);
        assertEquals(CheckinDetailActivity.class, Host.activityClass(intent));
        CheckinDetailActivity activity = Robolectric.buildActivity(CheckinDetailActivity.class, intent).setup().get();

        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        // For a single reading the continuous graph fragment is still added, but its view must be
        // GONE while the header is shown.
        Fragment graph = await(() -> details.getChildFragmentManager().findFragmentByTag(GlucoseContinuousGraphFragment.Companion.getTAG()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, graph.requireView().getVisibility());
        assertTrue(details.getChildFragmentManager().findFragmentByTag(HeaderFragment.TAG).requireView().isShown());
        // Two spaces separate value and unit in the text the screen shows.
        assertTrue(onScreen(await(() -> viewWithText(activity, "110  mg/dL"))));
    }

    @Test
    public void aBloodPressureReadingShowsBothValues() {
        CheckIn reading = new CheckIn("bloodpressure");
        reading.setProperty("systolic", 131);
        reading.setProperty("diastolic", 86);
        CheckinDetailActivity activity = open(stored(reading));
        // Each value and its upper-case label share one view, separated by a newline.
        assertTrue(onScreen(viewWithText(activity, "131\nSYSTOLIC")));
        assertTrue(onScreen(viewWithText(activity, "86\nDIASTOLIC")));
    }

    @Test
    public void aSleepReportShowsItsShareOfTheSleepGoal() {
        CheckIn sleep = new CheckIn("sleepreport");
        sleep.setStart(sleep.getTimeStamp());
        // The report spans 4 hours: the end is 4 × 3,600,000 ms after the start, and the duration
        // is 14,400 seconds.
        sleep.setEnd(sleep.getTimeStamp() + 4 * 3600_000L);
        sleep.setDuration(4 * 3600.0);
        CheckinDetailActivity activity = open(stored(sleep));
        GoalTrophyView trophy = activity.findViewById(R.id.goal_trophy_view);
        assertEquals(0.5f, trophy.getProgress(), 0.01f); // 4 of the default 8 hours
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aLoggedWorkoutIsDoneAgainFromItsPage() {
        // One exercise with id "6" and one empty series, stored as the workout's "exercises"
        // property.
        LoggedExercise pulldown = new LoggedExercise("6", "Lat Pulldown (Cable)", false, 0, null, "");
        pulldown.addEmptySeries();
        CheckIn workout = new CheckIn("activity", "workout");
        workout.setProperty("exercises", Collections.singletonList(pulldown));
        CheckinDetailActivity activity = open(stored(workout));
        View page = activity.getWindow().getDecorView();
        Host.onScreen(await(() -> viewWithText(page, "Lat Pulldown (Cable)")));
        // "Do workout" must start ExercisesActivity with the exercises parcelled under "exercises"
        // and finish the detail screen. The first exercise keeps id "6".
        Host.tap(page, "Do workout");
        Intent again = Host.awaitStartedActivity(5000);
        assertEquals(ExercisesActivity.class.getName(), again.getComponent().getClassName());
        List<LoggedExerciseAccess> exercises = again.getParcelableArrayListExtra("exercises");
        assertEquals("6", exercises.get(0).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aLoggedWorkoutWithACustomExerciseShowsIt() {
        // A custom exercise whose id and second id argument are the same UUID. Its name must
        // appear on the page.
        LoggedExercise carry = new LoggedExercise("5f0c2a9e-6d1b-4c7e-9a3f-2b8d4e6f1a7c", "Sandbag carry", true, 0,
                "5f0c2a9e-6d1b-4c7e-9a3f-2b8d4e6f1a7c", "Custom");
        carry.addEmptySeries();
        CheckIn workout = new CheckIn("activity", "workout");
        workout.setProperty("exercises", Collections.singletonList(carry));
        CheckinDetailActivity activity = open(stored(workout));
        Host.onScreen(await(() -> viewWithText(activity.getWindow().getDecorView(), "Sandbag carry")));
    }

    /**
     * The check-in last passed to stored(). Tests read its remote id to find the server's copy
     * after an edit.
     */
    private ICheckIn mCheckIn;

    /** A check-in stored through the sync service and sent to the server; the server's version of it. */
    private ICheckIn stored(String type, double value) {
        // Shorthand for a check-in of the given type with a single value.
        CheckIn checkIn = new CheckIn(type);
        checkIn.setValue(value);
        return stored(checkIn);
    }

    private ICheckIn stored(CheckIn checkIn) {
        // Inserted through the sync service, then polled until a server fetch contains its remote
        // id. The server's copy is returned.
        mCheckIn = checkIn;
        service.insert(checkIn);
        return await(() -> findOnServer(checkIn.getRemoteId()));
    }

    /** Opens the detail screen as the timeline does. */
    private static CheckinDetailActivity open(ICheckIn checkIn) {
        // start() fires its intent itself, so the intent is taken from Host. The looper runs once
        // more after setup so the sections attach.
        CheckinDetailActivity.start(checkIn);
        Intent intent = Host.awaitStartedActivity(5000);
        assertNotNull(intent);
        CheckinDetailActivity activity = Robolectric.buildActivity(CheckinDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Shown, laid out with a size, and on the screen. */
    private static boolean onScreen(View view) {
        // Requires a view that is shown, has a non-zero width and height, and has a visible
        // rectangle on the screen. A null view gives false.
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    /** No shown button without a word. */
    private static boolean noBlankButton(View view) {
        // Recurses through all children and fails at the first shown Button with zero-length text.
        // Hidden buttons and non-groups end the descent.
        if (view instanceof Button && view.isShown() && ((Button) view).length() == 0) return false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!noBlankButton(((ViewGroup) view).getChildAt(i))) return false;
        }
        return true;
    }

    private static EditText findEditText(View view) {
        // Depth-first search that returns the first EditText met, or null when the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Collects non-empty texts of every TextView in the tree, whether or not the view is
        // visible.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private ICheckIn findOnServer(String remoteId) {
        try {
            // Fetches all of the user's check-ins, deleted ones included, and scans them for the
            // remote id. A null list or no match gives null, which keeps the callers' waits
            // polling.
            CheckIns answer = API.getInstance().callRequest(new CheckInsRequest.Builder()
                    .setSession(session).setIncludeDeleted(true).build());
            if (answer.getCheckIns() != null) for (ICheckIn c : answer.getCheckIns()) if (remoteId.equals(c.getRemoteId())) return c;
            return null;
        } catch (APIException e) {
            // An APIException is rethrown as an AssertionError, so the callers' lambdas need no
            // checked exception and the test fails with the cause.
            throw new AssertionError(e);
        }
    }
}
