/*
 * Plays a plan workout through its screens on Robolectric. firstPlanWorkout loads the weight-loss
 * plan on a background thread and takes its first day, and openDetails starts
 * CalendarWorkoutDetailActivity for that day. From there the test presses start, picks a track on
 * the music screen and starts the player. The player's timers run on a TestScheduler installed as
 * the Rx computation scheduler; the test advances it one second per step and idles the main looper
 * each time, until the completion screen starts. Accepting that screen must store an activity
 * check-in carrying the plan day's id. A second test breaks one clip download and expects the
 * player to open only on a retry that fetches every video whole.
 */
package com.tellalio.android.argus.new_workoutplayer;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarWorkoutDetailActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson;
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation;
import com.tellalio.android.argus.v3logger.StoredCheckIns;
import com.tellalio.android.argus.workoutplans.onboardings.GetReadyFragment;
import com.tellalio.android.argus.workoutplans.onboardings.MusicSelectionFragment;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A plan workout from the plan JSON opens from its details on the get-ready screen, takes a
 * music track, plays its parts with their timers (the computation clock, advanced a second at a
 * time) while the track plays, and ends in a workout check-in naming the plan workout. Videos and
 * music come from the stand-in server (the app's server setting); the device's MediaPlayer is
 * Robolectric's shadow.
 */
@RunWith(HostRunner.class)
public class PlayPlanWorkoutTest {
    /**
     * Shared virtual clock; it only drives Rx computation work while it is installed through
     * RxJavaPlugins.
     */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void realClock() {
        // Resetting the handler after every test restores the real computation scheduler, even
        // when a test fails before its own reset.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Before
    public void setUp() throws Exception {
        Screens.offlineAnalytics();
        Screens.freeUser(); // the plan JSON is a request of a signed-in user
        // Storage permissions are granted because videos and track files are written to external
        // storage, where the second test reads them back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every MediaPlayer source is reported as 60000 ms long with a preparation delay of 0, so
        // any track or video prepares without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /**
     * Only resumed fragments count, so a screen still being added, or one left on the back stack,
     * is not returned.
     */
    private static <T extends Fragment> T resumed(androidx.fragment.app.FragmentActivity activity, Class<T> screen) {
        return await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (screen.isInstance(fragment) && fragment.isResumed()) return screen.cast(fragment);
            }
            return null;
        });
    }

    /**
     * Each call consumes the next started intent and fails unless its component is the expected
     * class.
     */
    private static Intent next(Class<?> expected) {
        Intent next = Host.awaitStartedActivity(20_000);
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The first workout of the weight-loss plan, read as the plan calendar reads it. */
    private static WorkoutDayJson firstPlanWorkout() {
        AtomicReference<List<WeeklyWorkoutPlanJson>> plan = new AtomicReference<>();
        // blockingGet runs on a separate thread so the test thread stays free. The AtomicReference
        // carries the list back, and await reads it from there. The result is the first week's
        // first workout day.
        new Thread(() -> plan.set(new WorkoutPlanV2RepositoryImplementation().getPlanForType("WeightLossPlan").blockingGet())).start();
        return await(plan::get).get(0).getWorkoutDays().get(0);
    }

    private static CalendarWorkoutDetailActivity openDetails(WorkoutDayJson day) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the start call is given the application
        // context, not an activity.
        CalendarWorkoutDetailActivity.Companion.start(RuntimeEnvironment.getApplication(), day, Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(CalendarWorkoutDetailActivity.class, next(CalendarWorkoutDetailActivity.class)).setup().get();
    }

    @Test
    public void aPlanWorkoutPlaysFromGetReadyToItsCheckIn() {
        WorkoutDayJson day = firstPlanWorkout();
        CalendarWorkoutDetailActivity details = openDetails(day);
        // The header shows the workout's name (the plan's days carry no week number) at a height.
        CollapsingToolbarLayout header = details.findViewById(R.id.collapsing_toolbar_layout);
        // Title and size are checked only once the header has a height, that is, after layout.
        assertTrue("the header is not laid out", await(() -> header.getHeight() > 0));
        // The expected title is the day's workout name alone, with no week prefix.
        assertEquals("FAT BURN CARDIO", header.getTitle().toString());
        Host.viewWithText(details, "Start workout").performClick();

        StartWorkoutActivity start = Robolectric.buildActivity(StartWorkoutActivity.class, next(StartWorkoutActivity.class)).setup().get();
        GetReadyFragment getReady = resumed(start, GetReadyFragment.class);
        assertEquals(View.VISIBLE, getReady.requireView().findViewById(R.id.customWorkoutStartButton).getVisibility());

        // Music: the first track ticked on the music screen, back on the get-ready screen.
        getReady.requireView().findViewById(R.id.musicLayout).performClick();
        View music = resumed(start, MusicSelectionFragment.class).requireView();
        // layOut gives the RecyclerView a layout pass, so getChildAt(0) returns the first track's
        // row.
        RecyclerView tracks = Screens.layOut(music.findViewById(R.id.musicTrackRecyclerView));
        tracks.getChildAt(0).findViewById(R.id.trackCheckBox).performClick();
        music.findViewById(R.id.MusicSelectionDoneButton).performClick();
        resumed(start, GetReadyFragment.class).requireView().findViewById(R.id.customWorkoutStartButton).performClick();

        // The videos and the track are fetched, then the player starts; its timers run on the clock.
        Intent playerIntent = next(NewVideoWorkoutActivity.class);
        // The test expects "Beast Mode" to be the ticked track, and its file to be downloaded
        // before the player starts.
        assertTrue("the track was not fetched", new AudioRepositoryImpl().getFileForAudio("Beast Mode").length() > 0);
        List<MediaPlayer> audio = new ArrayList<>();
        // The listener is set before the player is built, so every MediaPlayer created from here
        // on is collected in creation order. The test takes the first one to be the music track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> audio.add(player));
        // The clock is installed only now, after the earlier screens, so only the player's
        // computation-scheduled timers wait for advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        NewVideoWorkoutActivity player = Robolectric.buildActivity(NewVideoWorkoutActivity.class, playerIntent).setup().get();
        VideoPlayerViewModel model = ViewModelProviders.of(player.getFragment()).get(VideoPlayerViewModel.class);
        assertTrue("the chosen track does not play", await(() -> !audio.isEmpty() && audio.get(0).isPlaying()));

        boolean rested = false;
        Intent completion = null;
        // At most 1800 one-second steps, thirty minutes of virtual time; the loop stops at the
        // first step in which an activity is started.
        for (int second = 0; completion == null && second < 1800; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            // Idling runs the main-thread work that the timer ticks posted, so the view model is
            // current before it is read in the same step.
            shadowOf(Looper.getMainLooper()).idle();
            // The break flag is sampled once per step, and |= keeps rested true once any sample
            // saw a break.
            rested |= model.isBreak().get();
            completion = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("no rest between the exercises", rested);
        // After the last part, the current index equals the number of parts: a workout with 8
        // parts ends with index 8.
        assertEquals("the workout did not run through its parts", model.getData().parts().size(), model.getCurrentExerciseIndex());
        assertNotNull("the workout did not end", completion);
        // Nothing advances the clock from here on, so the real scheduler is restored before the
        // completion screen runs.
        RxJavaPlugins.setComputationSchedulerHandler(null);

        // The completion screen accepted, the player stores the workout check-in.
        StoredCheckIns.bindable();
        CompletionActivity done = Robolectric.buildActivity(CompletionActivity.class, completion).setup().get();
        done.findViewById(R.id.toolbar_accept_button).performClick();
        // Activities built separately by Robolectric do not pass results to each other, so the
        // completion screen's result intent is handed to the player by hand.
        shadowOf(player).receiveResult(completion, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        ICheckIn checkIn = await(() -> StoredCheckIns.ofType("activity")).get(0);
        assertEquals("workout", checkIn.getSubtype());
        // The check-in is tied to the plan day through its workout_id property.
        assertEquals(day.getId(), checkIn.getPropertyAsString("workout_id"));
    }

    @Test
    public void aVideoThatBreaksOffMidWayIsFetchedAgainBeforeThePlayerStarts() throws Exception {
        CalendarWorkoutDetailActivity details = openDetails(firstPlanWorkout());
        Host.viewWithText(details, "Start workout").performClick();
        StartWorkoutActivity start = Robolectric.buildActivity(StartWorkoutActivity.class, next(StartWorkoutActivity.class)).setup().get();
        GetReadyFragment getReady = resumed(start, GetReadyFragment.class);
        StartWorkoutViewModel model = ViewModelProviders.of(getReady).get(StartWorkoutViewModel.class);

        // The first video breaks off mid-way: no player opens, and the start is offered again.
        StandInRecords.set("mClipDownloadsToBreak", 1);
        getReady.requireView().findViewById(R.id.customWorkoutStartButton).performClick();
        // Waits until the start button is enabled again or some activity has been started. peek
        // leaves any started intent in place, so the next line can take it and require that it is
        // null.
        await(() -> model.getNextButtonEnabled().get() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNull("the player opened on a broken-off video", Host.nextStarted());

        // Tried again, every video is fetched whole and the player starts.
        getReady.requireView().findViewById(R.id.customWorkoutStartButton).performClick();
        next(NewVideoWorkoutActivity.class);
        // The reference length is that of the source clip. Every downloaded file must match it
        // exactly, so a partial file kept from the broken attempt fails the loop.
        long clip = new File("stubs/standin/server/assets/fb/workout_plans_v2_clip.wav").length();
        for (File video : new File(Environment.getExternalStorageDirectory(), "fitnessbuddy").listFiles()) {
            assertEquals(video.getName() + " is kept cut short", clip, video.length());
        }
    }
}
