/*
 * Exercises the profile screen and the screens it opens, the goal wizard, and the reminder
 * settings, each with a new user from SignedIn.newUser. The statically imported await is used to
 * wait for the asynchronous profile load and to obtain the view, goal, fragment or intent it
 * yields. Goals written by the wizard are checked twice: once through GoalsService and once in the
 * user stored by TestProfileRepositoryImpl. The @After sign-out keeps one test's user from
 * reaching the next test.
 */
package com.tellalio.android.argus.profile;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.profile.HealthRecord.HealthRecordActivity;
import com.tellalio.android.argus.profile.steps_goals.StepsGoalsFragment;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The profile shows the user's name and photo and opens the goal-setup wizard, the reminders
 * and the health record; the wizard's goals are kept in the profile, the reminder time is stored.
 */
@RunWith(HostRunner.class)
public class ProfileTest {

    @After
    public void signOut() {
        SignedIn.signOut();
    }

    @Test
    public void theProfileShowsTheNameAndOpensGoalsRemindersAndHealthRecord() throws Exception {
        SignedIn user = SignedIn.newUser();
        UserProfile profile = user.profile;
        // The name and picture are saved through the repository, so the screen loads them as it
        // would load a saved profile. The test never waits on the image itself.
        profile.setFirstName("Ada");
        profile.setPicture("http://127.0.0.1:9/ada.png");
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);

        // as the diabetes calendar's profile icon starts it
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        // The name view is taken only once it shows "Ada", because the profile arrives after the
        // screen has been set up.
        TextView name = await(() -> {
            TextView view = activity.findViewById(R.id.userprofile_name);
            return view != null && "Ada".contentEquals(view.getText()) ? view : null;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profileView).getVisibility());

        // Each entry is clicked on the same activity, and assertOpens reads the next started
        // intent, so the calls must follow the order of the expected screens.
        assertOpens(activity, R.id.goalLayout, ProfileGoalsActivity.class);
        assertOpens(activity, R.id.reminderLayout, ReminderSettingsActivity.class);
        assertOpens(activity, R.id.healthRecordLayout, HealthRecordActivity.class);
    }

    @Test
    public void theGoalWizardWalksThroughItsPagesAndKeepsTheGoalsInTheProfile() throws Exception {
        SignedIn.newUser();
        // as the profile's goal entry starts it: steps, meals, medicine, then glucose
        ProfileGoalsActivity wizard = Robolectric.buildActivity(ProfileGoalsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileGoalsActivity.class)).setup().get();
        ViewPager pager = wizard.findViewById(R.id.viewpager);
        // Three clicks of next move the pager from page 0 to page 3: steps, meals and medicine are
        // passed, which leaves glucose showing.
        for (int page = 0; page < 3; page++) {
            SignedIn.settle(200); // the page shows the stored goal once the profile is there
            // Page 1 is the meals page, and the 150 typed here is the carbs goal checked at the
            // end.
            if (page == 1) ((android.widget.EditText) wizard.findViewById(R.id.editTextCarbs)).setText("150");
            wizard.findViewById(R.id.next).performClick();
            // The loop counter is copied into a final local so that the lambda can capture it.
            int next = page + 1;
            await(() -> pager.getCurrentItem() == next);
        }
        // The glucose page is looked up among the fragment manager's fragments and accepted only
        // once its view exists.
        BloodGlucoseGoalsFragment page = await(() -> {
            for (androidx.fragment.app.Fragment f : wizard.getSupportFragmentManager().getFragments()) {
                if (f instanceof BloodGlucoseGoalsFragment && f.getView() != null) return (BloodGlucoseGoalsFragment) f;
            }
            return null;
        });
        SeekBar bar = page.requireView().findViewById(R.id.seekBar);
        SignedIn.settle(200);
        // Progress 140 is the glucose goal expected afterwards. The last next click saves it and
        // closes the wizard.
        bar.setProgress(140);
        wizard.findViewById(R.id.next).performClick();

        GoalsService goals = new GoalsService.Default();
        // The glucose goal is keyed by type and subtype, unlike steps and the meal goals, which
        // use plain keys.
        String key = goals.buildGoalKey("glucose", "measurements");
        assertEquals(140.0, await(() -> goals.getGoalForSimpleType(key)).getValue(), 1e-6);
        // Steps must still hold the page's default because it was never touched.
        assertEquals("the steps page's goal", (double) StepsGoalsFragment.DEFAULT_PROGRESS,
                await(() -> goals.getGoalForSimpleType("steps")).getValue(), 1e-6);
        assertEquals("the meals page's carbs", 150.0, await(() -> goals.getGoalForSimpleType("consumedcalories-totalCarbs")).getValue(), 1e-6);
        // Meals were never entered, so the value 3.0 comes from the meals page itself.
        assertEquals("the meals page's meals", 3.0, await(() -> goals.getGoalForSimpleType("consumedcalories-meals")).getValue(), 1e-6);
        // The same four keys must also be present in the stored profile's goal map, which shows
        // the goals reached the repository and not only the service.
        for (String stored : new String[] {key, "steps", "consumedcalories-totalCarbs", "consumedcalories-meals"}) {
            assertNotNull(stored, await(() -> TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGoals().get(stored)));
        }
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void theGoalWizardStillSavesItsPageAfterTheScreenIsTurned() throws Exception {
        SignedIn.newUser();
        // setup() returns the controller rather than the activity, so the activity can be
        // recreated afterwards.
        ActivityController<ProfileGoalsActivity> turned = Robolectric.buildActivity(
                ProfileGoalsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileGoalsActivity.class)).setup();
        SignedIn.settle(200);
        turned.recreate(); // the pager takes back the pages that were shown, by their tags
        // After recreate, get() returns the new activity instance, and all views must be looked up
        // on it.
        ProfileGoalsActivity wizard = turned.get();
        SignedIn.settle(200);
        // The first next click after the rotation must still save the steps goal from the page the
        // pager took back.
        wizard.findViewById(R.id.next).performClick();
        ViewPager pager = wizard.findViewById(R.id.viewpager);
        await(() -> pager.getCurrentItem() == 1);
        assertEquals("the steps page's goal", (double) StepsGoalsFragment.DEFAULT_PROGRESS,
                await(() -> new GoalsService.Default().getGoalForSimpleType("steps")).getValue(), 1e-6);
    }

    @Test
    public void aReminderTimeIsStoredAndScheduledOnDone() throws Exception {
        SignedIn.newUser();
        ReminderSettingsActivity reminders = Robolectric.buildActivity(ReminderSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderSettingsActivity.class)).setup().get();
        // The picker is awaited because it appears only after setup.
        TimePicker picker = await(() -> reminders.findViewById(R.id.timePicker));
        reminders.findViewById(R.id.timeLayoutView).performClick();
        // Setting the picker to 19:05 gives the time expected below.
        picker.setHour(19);
        picker.setMinute(5);

        reminders.findViewById(R.id.donebtn).performClick();

        String stored = reminders.getSharedPreferences(ReminderSettingsFragment.PREF, Activity.MODE_PRIVATE)
                .getString(ReminderSettingsFragment.REMINDER_TIME, null);
        assertNotNull(stored);
        // Only the prefix "19:5" is checked, so a stored value of either "19:5" or "19:05" passes.
        assertTrue("stored " + stored, stored.startsWith("19:5"));
        AlarmManager alarms = (AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE);
        // Robolectric's AlarmManager shadow records scheduled alarms, so a non-null next alarm
        // means Done scheduled the reminder.
        assertNotNull("the daily reminder is scheduled", shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(reminders.isFinishing());
    }

    /**
     * Clicks one entry and compares the class name in the component of the next intent reported by
     * Host.nextStarted.
     */
    private static void assertOpens(Activity activity, int entry, Class<? extends Activity> screen) {
        activity.findViewById(entry).performClick();
        Intent next = await(Host::nextStarted);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
