/*
 * Robolectric tests of the exercises screen, run against the API server with a free user whose
 * profile uses imperial units. The motion monitor service is created by hand and bound through the
 * shadow application, and deliverCommands forwards the app's start commands to it. The tests can
 * therefore wait on the monitor's state while a workout is launched, paused and ended. The screen
 * is opened as the app opens it: through the exercise-logged subject, the static start helper or
 * the main screen's menu. The tests then read the set rows, the logger fragment, the local
 * logged-workout store and the server's check-ins. Every screen opened is kept in opened so
 * teardown can destroy it.
 */
package com.tellalio.android.argus.check_ins.gps;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.gps.workout.WorkoutFragment;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.WorkoutLoggerFragment;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A workout logged on the exercises screen (sets, break timer, heart rate, photo) is saved as a
 * check-in and as the logged workout. The workout logger shows the sets last logged for an
 * exercise, in the profile's units, and a set keeps its note. The main screen's Workout button opens the
 * workout page; the completion screen's note is the user's (not the photo); sets are numbered from 1 in their exercise.
 */
@RunWith(HostRunner.class)
public class ExercisesActivityTest {
    /**
     * Library id of the exercise logged in these tests; its string form is the key of its stored
     * sets.
     */
    private static final long BENCH_PRESS = 2;
    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;
    /**
     * The service instance that receives the forwarded commands; monitor is its binder interface,
     * used to read the state.
     */
    private MotionMonitorService motion;
    private IMotionMonitorService monitor;
    /**
     * Set by each way of opening the screen so closeTheScreen can take it down; null when a test
     * opened none.
     */
    private ActivityController<ExercisesActivity> opened;

    @Before
    public void aSignedInUserWhoLiftsInPounds() throws Exception {
        Screens.offlineAnalytics();
        session = Screens.freeUser();
        UserProfile profile = new UserProfile();
        // Imperial units, so weights are entered and shown in pounds.
        profile.setUnits(UnitsType.IMPERIAL);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
        SyncJobs.install();
        // The system's part of binding the motion monitor.
        motion = Robolectric.buildService(MotionMonitorService.class).create().get();
        // The binder registered below is what the app gets back when it binds the service by this
        // intent.
        monitor = (IMotionMonitorService) motion.onBind(new Intent(app, MotionMonitorService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MotionMonitorService.class),
                new ComponentName(app, MotionMonitorService.class), monitor.asBinder());
    }

    private boolean in(MotionMonitorService.State state) {
        deliverCommands();
        try {
            // The service reports its state as an int, compared here with the enum's ordinal.
            return monitor.getState() == state.ordinal();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the motion monitor the commands the app sent it, as the system does. */
    private void deliverCommands() {
        // Drains the queue of started services; intents for any other service are dropped.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            if (MotionMonitorService.class.getName().equals(command.getComponent().getClassName())) {
                motion.onStartCommand(command, 0, 1);
            }
        }
    }

    @After
    public void closeTheScreen() {
        if (opened != null) opened.pause().stop().destroy();
    }

    /** Logs an exercise from the library as its details screen does; the app opens the exercises screen. */
    private ExercisesActivity logExercise(long id) {
        // Publishing an exercise read from the app's assets makes the app start the exercises
        // screen, whose intent is awaited for up to 10 seconds.
        WorkoutLoggerObserver.INSTANCE.getExerciseLoggedSubject().onNext(new ExercisesDataSourceImpl(app.getAssets()).selectById(id));
        Intent start = Host.awaitStartedActivity(10_000);
        assertNotNull("logging opened nothing", start);
        assertEquals(ExercisesActivity.class.getName(), start.getComponent().getClassName());
        opened = Robolectric.buildActivity(ExercisesActivity.class, start).setup();
        return opened.get();
    }

    /** The set rows of the logger (those with a weight field to fill), laid out. */
    private static List<View> sets(ExercisesActivity screen) {
        // layOut forces a layout pass so the RecyclerView has children. The header row is left out
        // because its weight view is a plain TextView, not an EditText.
        RecyclerView list = Screens.layOut(screen.findViewById(R.id.workoutRecyclerView));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.loggedExerciseWeight) instanceof EditText) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aWorkoutIsLoggedAndSavedAsACheckIn() throws Exception {
        ExercisesActivity screen = logExercise(BENCH_PRESS);
        // The first page and the monitor's LAUNCHED state are awaited before any set is entered.
        await(() -> screen.getPage(0));
        await(() -> in(MotionMonitorService.State.LAUNCHED));

        // The rows may not exist yet, so the first set row is awaited.
        View set = await(() -> sets(screen).isEmpty() ? null : sets(screen).get(0));
        ((EditText) set.findViewById(R.id.loggedExerciseWeight)).setText("135");
        ((EditText) set.findViewById(R.id.loggedExerciseReps)).setText("10");

        // A 30 s break from the timer.
        screen.findViewById(R.id.timerContainer).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the third item of the timer's option list.
        shadowOf(options).performItemClick(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timerText).getVisibility());

        // The heart rate measured on its own screen.
        screen.findViewById(R.id.heartRateContainer).performClick();
        ShadowActivity.IntentForResult measure = shadowOf(screen).getNextStartedActivityForResult();
        // A result with code 1002 and the BPM extra 72 is handed back as the measuring screen
        // would; the screen must then show 72.
        shadowOf(screen).receiveResult(measure.intent, 1002, new Intent().putExtra("BPM", 72));
        assertEquals("72", ((TextView) screen.findViewById(R.id.heartRateMeasurement)).getText().toString());

        // A photo from the camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first option of the dialog that opens is chosen, and it starts the camera for a
        // result.
        screen.findViewById(R.id.imageContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera result carries a 4 by 4 bitmap under "data"; the screen must then show the
        // loaded image.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadedImageContainer).getVisibility());

        ICheckIn saved = end(screen, null);
        assertNull(saved.getNote()); // the photo is not the note
        List<Map<String, Object>> exercises = (List<Map<String, Object>>) saved.getProperty("exercises");
        assertEquals(1, exercises.size());
        Map<String, Object> series = ((List<Map<String, Object>>) exercises.get(0).get("loggedSeries")).get(0);
        // Stored in kilograms: 135 × 0.4536 ≈ 61.23, within 0.1 of 61.2.
        assertEquals(61.2, ((Number) series.get("weight")).doubleValue(), 0.1); // 135 lbs
        assertEquals(10, ((Number) series.get("reps")).intValue());
        assertEquals(true, series.get("log")); // both fields filled: the set is logged
        assertEquals(72, ((Number) saved.getProperty("averageHeartRate")).intValue());
        // One photo was added, so one entry is saved.
        assertEquals(1, saved.getPropertyAsList("photos").size());

        // The local store is read until it holds the newest bench press sets.
        List<LoggedSet> logged = await(() -> {
            List<LoggedSet> sets = new LoggedWorkoutDataSource.Default()
                    .getNewestLoggedSets(Collections.singletonList(String.valueOf(BENCH_PRESS))).blockingGet();
            return sets.isEmpty() ? null : sets;
        });
        assertEquals(10, (int) logged.get(0).getSeries().get(0).getReps());
    }

    /**
     * Ends the workout as the user does, with pause and then End (both on the screen, with their sign): the completion
     * screen gets the user's note (if any) and is accepted; the saved check-in.
     */
    private ICheckIn end(ExercisesActivity screen, String note) {
        // Each button's drawable is checked before its click, so a button without a sign fails the
        // test.
        FloatingActionButton pause = Host.onScreen(screen.findViewById(R.id.fragment_map_gps_pause_button));
        assertNotNull("the pause button has no sign", pause.getDrawable());
        pause.performClick();
        FloatingActionButton end = screen.findViewById(R.id.action_end);
        // End is clicked only once the monitor is PAUSED and the end button is shown.
        await(() -> in(MotionMonitorService.State.PAUSED) && end.isShown());
        assertNotNull("the end button has no sign", Host.onScreen(end).getDrawable());
        end.performClick();
        // Forwards the commands the End click sent to the monitor.
        deliverCommands();
        // Ending starts the completion screen for a result.
        ShadowActivity.IntentForResult done = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CompletionActivity.class.getName(), done.intent.getComponent().getClassName());
        CompletionActivity completion = Robolectric.buildActivity(CompletionActivity.class, done.intent).setup().get();
        if (note != null) {
            // The note is added through the add-note text; its dialog holds the EditText in the
            // custom frame.
            Host.viewWithText(completion, completion.getString(R.string.social_add_note)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(note);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        completion.findViewById(R.id.toolbar_accept_button).performClick();
        // The completion screen's result is handed back by hand, because that screen was built
        // apart from the exercises screen.
        shadowOf(screen).receiveResult(done.intent, shadowOf(completion).getResultCode(), shadowOf(completion).getResultIntent());
        // After the result, the monitor must reach IDLE; only then is the server polled.
        await(() -> in(MotionMonitorService.State.IDLE));
        return await(() -> {
            for (ICheckIn c : serverCheckIns()) {
                // Only a finished workout check-in counts, not a live one; when a note was given,
                // it must also carry that note.
                if ("workout".equals(c.getSubtype()) && !c.getLive() && (note == null || note.equals(c.getNote()))) return c;
            }
            return null;
        });
    }

    /** The main screen's Workout button (premium) opens the workout page; the workout is saved. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void theMainScreensWorkoutButtonOpensTheWorkoutPage() throws Exception {
        Screens.learnPremium(session, true);
        CaloriesManager.setBudgetCalorie(1900);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the activities the main screen started while opening, so the next awaited start
        // is the one from the Workout button.
        while (Host.nextStarted() != null) { }
        ViewGroup menu = main.get().findViewById(R.id.fab_menu);
        // Every floating button in the menu is clicked first; then the parent of the Workout label
        // takes the click.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) menu.getChildAt(i).performClick();
        }
        ((View) Host.viewWithText(menu, main.get().getString(R.string.new_fab_workout)).getParent()).performClick();

        Intent start = Host.awaitStartedActivity(5000);
        assertEquals(ExercisesActivity.class, Host.activityClass(start));
        opened = Robolectric.buildActivity(ExercisesActivity.class, start).setup();
        ExercisesActivity screen = opened.get();
        // The first page must be the workout fragment.
        assertTrue(await(() -> screen.getPage(0)) instanceof WorkoutFragment);
        await(() -> in(MotionMonitorService.State.LAUNCHED));
        // The note given on the completion screen is the one saved on the check-in.
        assertEquals("Leg day", end(screen, "Leg day").getNote());
        main.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void theLoggerShowsTheSetsLoggedBeforeInTheProfilesUnits() {
        LoggedWorkout before = new LoggedWorkout();
        HashMap<String, List<LoggedSeries>> sets = new HashMap<>();
        sets.put(String.valueOf(BENCH_PRESS), Arrays.asList(series(135.0, 10), series(140.0, 8)));
        before.addSets(sets);
        // A workout with two bench press sets is stored before the screen opens, so the logger has
        // sets from before to show.
        new LoggedWorkoutDataSource.Default().updateOrInsert(before).blockingAwait();

        ExercisesActivity screen = logExercise(BENCH_PRESS);
        // Two rows, one for each stored set.
        List<View> rows = await(() -> sets(screen).size() == 2 ? sets(screen) : null);
        // The stored 135 and 140 show unchanged beside their reps, without decimals.
        assertEquals("135 x 10", ((TextView) rows.get(0).findViewById(R.id.loggedExercisePrev)).getText().toString());
        assertEquals("140 x 8", ((TextView) rows.get(1).findViewById(R.id.loggedExercisePrev)).getText().toString());
        assertEquals("1", ((TextView) rows.get(0).findViewById(R.id.loggedExerciseSet)).getText().toString());
        assertEquals("2", ((TextView) rows.get(1).findViewById(R.id.loggedExerciseSet)).getText().toString());
        // The gap runs from the end of the set number's text to the start of the previous set's
        // text. Each edge is the view's left plus its padding plus its line's offset, and at mdpi
        // 8 px is 8 dp.
        TextView number = rows.get(1).findViewById(R.id.loggedExerciseSet), previous = rows.get(1).findViewById(R.id.loggedExercisePrev);
        float gap = previous.getLeft() + previous.getTotalPaddingLeft() + previous.getLayout().getLineLeft(0)
                - (number.getLeft() + number.getTotalPaddingLeft() + number.getLayout().getLineRight(0));
        assertTrue("the set number runs into the previous set (\"2\" + \"140 x 8\")", gap >= 8);
        RecyclerView list = screen.findViewById(R.id.workoutRecyclerView);
        // Child 0 is the header, whose weight view names the unit in pounds.
        assertEquals("Weight (lbs)", ((TextView) list.getChildAt(0).findViewById(R.id.loggedExerciseWeight)).getText().toString());

        // Opening a set's note waits for its dialog, whose EditText sits in the custom frame.
        rows.get(0).findViewById(R.id.loggedExerciseNotes).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? true : null);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) note.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Slow negatives");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The note is kept on the first series of the first exercise in the logger.
        assertEquals("Slow negatives", logger(screen).copyExercises().get(0).getLoggedSeries().get(0).getNotes());
    }

    /** A workout done again from a check-in's page with its photo: the workout page is given the photo. */
    @Test
    public void theWorkoutPageIsGivenTheCustomPhoto() {
        // Starts with no exercises and a photo URI, which must reach the first page's arguments.
        ExercisesActivity screen = start(new ArrayList<>(), "file:///photos/gym.jpg");
        assertEquals("file:///photos/gym.jpg", await(() -> screen.getPage(0)).requireArguments().getString(ExercisesActivity.CUSTOM_PHOTO));
    }

    /** Exercises started together each get as many sets as they had logged last time. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void exercisesStartedTogetherGetTheirOwnLastSetCount() {
        LoggedWorkout before = new LoggedWorkout();
        HashMap<String, List<LoggedSeries>> sets = new HashMap<>();
        sets.put(String.valueOf(BENCH_PRESS), Arrays.asList(series(135.0, 10), series(140.0, 8), series(145.0, 6)));
        // Exercise 6 had one set last time, and bench press had three.
        sets.put("6", Collections.singletonList(series(100.0, 12)));
        before.addSets(sets);
        new LoggedWorkoutDataSource.Default().updateOrInsert(before).blockingAwait();

        ExercisesActivity screen = start(new ArrayList<>(Arrays.asList(new LoggedExercise(String.valueOf(BENCH_PRESS), "Bench Press", false, 0, null, ""),
                new LoggedExercise("6", "Lat Pulldown (Cable)", false, 0, null, ""))), null);
        List<LoggedExerciseAccess> logged = await(() -> {
            List<LoggedExerciseAccess> exercises = logger(screen).copyExercises();
            return exercises.size() == 2 ? exercises : null;
        });
        // Each exercise gets the count of its own last sets, 3 and 1, not a shared count.
        assertEquals(3, logged.get(0).getLoggedSeries().size());
        assertEquals(1, logged.get(1).getLoggedSeries().size());
    }

    /** In edit mode the sets of an exercise are deleted one after another. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void twoSetsDeletedInARowAreBothGone() {
        LoggedExercise bench = new LoggedExercise(String.valueOf(BENCH_PRESS), "Bench Press", false, 0, null, "");
        // Two empty sets give two rows to delete.
        bench.addEmptySeries();
        bench.addEmptySeries();
        ExercisesActivity screen = start(new ArrayList<>(Collections.singletonList(bench)), null);
        await(() -> sets(screen).size() == 2 ? true : null);
        // The edit control is clicked before any row's delete icon.
        screen.findViewById(R.id.editContainer).performClick();
        // The rows are collected once, before any deletion. Each delete is confirmed, and the list
        // is laid out again before the next row.
        for (View row : sets(screen)) {
            row.findViewById(R.id.loggedExerciseDeleteIcon).performClick();
            row.findViewById(R.id.loggedExerciseRowConfirmDelete).performClick();
            Screens.layOut(screen.findViewById(R.id.workoutRecyclerView));
        }
        // No sets remain after the two deletes.
        assertEquals(0, logger(screen).copyExercises().get(0).getLoggedSeries().size());
    }

    /** Starts the exercises screen for a workout as the app's callers do. */
    private ExercisesActivity start(ArrayList<LoggedExerciseAccess> exercises, String customPhoto) {
        // The workout definition, the exercise list and the photo go to the static starter, which
        // fires the intent awaited next.
        ExercisesActivity.Companion.start(app, ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "workout"),
                exercises, customPhoto, false);
        opened = Robolectric.buildActivity(ExercisesActivity.class, Host.awaitStartedActivity(5000)).setup();
        return opened.get();
    }

    private static WorkoutLoggerFragment logger(ExercisesActivity screen) {
        // The logger is a child fragment of the workout page, found by its container id.
        return (WorkoutLoggerFragment) ((WorkoutFragment) await(() -> screen.getPage(0)))
                .getChildFragmentManager().findFragmentById(R.id.workoutLogger);
    }

    private static LoggedSeries series(double weight, int reps) {
        LoggedSeries series = new LoggedSeries();
        series.setWeight(weight);
        series.setReps(reps);
        // Marked as logged, as a set with both fields filled is saved.
        series.setLog(true);
        return series;
    }

    private List<ICheckIn> serverCheckIns() {
        try {
            CheckIns answer = API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(session).build());
            // A null list counts as empty, and any failed call fails the test as an
            // AssertionError.
            return answer.getCheckIns() != null ? answer.getCheckIns() : Collections.emptyList();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
