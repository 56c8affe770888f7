/*
 * Exercises the settings screens against the test host with Robolectric: the main settings
 * activity, the social, calorie and step counting sub-screens, the hidden secret settings and
 * sign-out. Before each test the check-ins service binding is installed, any earlier user is
 * signed out, a new user is signed up and the server's profile is written to
 * TestProfileRepositoryImpl, the store the screens read and write. open builds a settings activity
 * and records its controller in screens, and closeScreens tears down every recorded one after the
 * test. Tests change the stored profile before opening a screen, then drive views and read the
 * outcome back from the store or from started Intents.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.SignedIn;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.CheckInsServiceBinding;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: name, sub-settings, secret settings by seven taps, sign-out. */
@RunWith(HostRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers built through open or added by a test; closeScreens walks this list after each
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Session session;

    private ActivityController<SettingsActivity> open() {
        // setup runs create, start and resume, so the screen is visible and listening when it is
        // returned.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        screens.add(settings);
        return settings;
    }

    @Before
    public void signedIn() throws Exception {
        CheckInsServiceBinding.install();
        // Signing out first clears any user an earlier test left in the shared store.
        TestProfileRepositoryImpl.INSTANCE.signOut();
        session = Host.signUp("settings");
        TestProfileRepositoryImpl.INSTANCE.updateUser(API.getInstance().callRequest(new UserProfileRequest(session)), false, true);
    }

    @After
    public void closeScreens() {
        // the profile store outlives a test: screens left open would still listen to it
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    @Test
    public void nameTypedInSettingsIsKeptInTheProfile() throws Exception {
        ActivityController<SettingsActivity> settings = open();
        // Idles first so the screen has shown the stored profile before the name is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.get().findViewById(R.id.edit_text_user_full_name)).setText("Ada Lovelace");
        // the name is taken once typing has paused for half a second
        long end = System.currentTimeMillis() + 1500;
        // Real time has to pass, not only looper work, so the loop idles and sleeps in 50 ms steps
        // for 1.5 s, three times the pause the name needs.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The screen goes through pause and resume before the stored name is read back.
        settings.pause().resume();

        assertEquals("Ada Lovelace", TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName());
    }

    /** In imperial units the height picker shows the inches that the Height row shows. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void theHeightPickerShowsTheInchesOfTheRow() {
        // A new UserProfile built from the stored one is changed and written back before the
        // screen opens.
        UserProfile imperial = new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
        imperial.setUnits(UnitsType.IMPERIAL);
        // A height of 1.70 shows as 66.9 in: 1.70 / 0.0254 = 66.93, rounded to one decimal.
        imperial.setHeight(1.70);
        TestProfileRepositoryImpl.INSTANCE.updateUser(imperial, false, true);
        SettingsActivity settings = open().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is reached through the parent of its Height label, and its action_option view
        // holds the value.
        View row = (View) Host.viewWithText(settings, "Height").getParent();
        assertEquals("66.9 in", ((TextView) row.findViewById(R.id.action_option)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.container_number_pickers);
        // Line breaks are stripped from the picker's text before comparing, so its columns must
        // read 66.9 and in.
        assertEquals("66.9in", SignedIn.texts(picker).replace("\n", ""));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured in its font
    public void theEmailRowShowsItsTitleAndTheAddressOnOneLineEach() {
        // The long address pushes the row to its width; title and address must each still be laid
        // out on exactly one line.
        String address = "ada.lovelace.analytical.engine.notes@mathematics-and-poetry.example.test";
        UserProfile profile = new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
        profile.setEmail(address);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        SettingsActivity settings = open().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : new String[] {"Email", address}) {
            TextView view = (TextView) Host.viewWithText(settings, text);
            // isShown and a positive width rule out a view that is hidden or not laid out, where a
            // line count of one alone would prove nothing.
            assertTrue(text, view.isShown() && view.getWidth() > 0 && view.getLineCount() == 1);
        }
    }

    @Test
    public void socialSetupAsksForAPictureBeforeItSavesTheName() throws Exception {
        ActivityController<SocialSettingsActivity> social = Robolectric.buildActivity(SocialSettingsActivity.class).setup();
        screens.add(social);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) social.get().findViewById(R.id.edit_text_user_full_name)).setText("Grace");
        // With no picture stored, done shows a dialog and leaves the screen open.
        social.get().findViewById(R.id.toolbar_done).performClick();
        assertNotNull("no request for a picture", ShadowDialog.getLatestDialog());
        assertEquals(false, social.get().isFinishing());

        UserProfile withPicture = new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
        // Giving the stored user a picture URL is what lets the second done finish the screen and
        // save the name.
        withPicture.setPicture("http://127.0.0.1/picture.jpg");
        TestProfileRepositoryImpl.INSTANCE.updateUser(withPicture, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) social.get().findViewById(R.id.edit_text_user_full_name)).setText("Grace");
        social.get().findViewById(R.id.toolbar_done).performClick();

        assertEquals(true, social.get().isFinishing());
        assertEquals("Grace", TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName());
    }

    @Test
    public void rowsOpenTheCalorieAndStepCountingSettings() {
        SettingsActivity settings = open().get();
        // Each row starts an activity; only its Intent is recorded, so the step screen is then
        // built from it by hand.
        settings.findViewById(R.id.action_setup_calories).performClick();
        assertEquals(CaloriesSettingsActivity.class.getName(), Host.awaitStartedActivity(2000).getComponent().getClassName());
        settings.findViewById(R.id.action_setup_step_counting).performClick();
        Intent steps = Host.awaitStartedActivity(2000);
        assertEquals(StepCountingSettingsActivity.class.getName(), steps.getComponent().getClassName());
        ActivityController<StepCountingSettingsActivity> stepSettings = Robolectric.buildActivity(StepCountingSettingsActivity.class, steps).setup();
        screens.add(stepSettings);
        // the content replaces the progress once the profile is there
        Host.await(() -> ((ViewSwitcher) stepSettings.get().findViewById(R.id.view_switcher_progress_settings)).getDisplayedChild() == 1 ? true : null);
    }

    @Test
    public void calorieSettingsLeftBeforeTheProfileArrivesCloseCleanly() {
        // as the settings row opens it; a device refuses to unbind a connection it never bound
        ActivityController<CaloriesSettingsActivity> calories = Robolectric.buildActivity(CaloriesSettingsActivity.class).create();
        // Only create has run, so the screen is left before the profile arrives; from here
        // unbindService throws IllegalArgumentException, so destroy fails if the screen unbinds
        // anyway.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        calories.destroy();
    }

    @Test
    public void calorieSettingsKeepAnEditOverAPauseAndSaveItOnDone() {
        UserProfile profile = new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
        profile.setUnits(UnitsType.METRIC);
        profile.setWeight(70.0);
        profile.setHeight(1.70);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        ActivityController<CaloriesSettingsActivity> calories = Robolectric.buildActivity(CaloriesSettingsActivity.class).setup();
        screens.add(calories);
        // Waits for the switcher's content child, shown in place of the progress view once the
        // profile is loaded.
        Host.await(() -> ((ViewSwitcher) calories.get().findViewById(R.id.view_switcher_progress_settings)).getDisplayedChild() == 1);
        View units = (View) Host.viewWithText(calories.get(), "Units").getParent();
        ((Spinner) units.findViewById(R.id.option_spinner)).setSelection(0); // Imperial
        shadowOf(Looper.getMainLooper()).idle();

        calories.pause().resume(); // e.g. back from another app
        shadowOf(Looper.getMainLooper()).idle();
        // Done saves what the spinner holds, which must still be imperial after the pause and
        // resume.
        calories.get().findViewById(R.id.toolbar_done).performClick();

        assertEquals(UnitsType.IMPERIAL, TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getUnits());
    }

    @Test
    public void choosingTheStepSourceKeepsTheWakeUpPhase() {
        // Step counting is on and the external step source selected first, so picking the
        // pedometer below is a real change.
        StepSettingsHelper.setStepCountingEnabled(true);
        SharedPreferencesHelper.setUseGoogleFit(true); // steps are counted by Google Fit
        UserProfile profile = new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
        // This wake-up phase is the value that must survive the source and stride changes.
        profile.setWakeUpPhase(30);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        ActivityController<StepCountingSettingsActivity> steps = Robolectric.buildActivity(StepCountingSettingsActivity.class).setup();
        Host.await(() -> ((ViewSwitcher) steps.get().findViewById(R.id.view_switcher_progress_settings)).getDisplayedChild() == 1);

        Spinner source = steps.get().getSupportFragmentManager().findFragmentById(R.id.fragment_settings_pedometer_option)
                .requireView().findViewById(R.id.option_spinner);
        source.setSelection(0); // the phone's pedometer
        // Waits for the preference to flip, which shows the spinner selection was handled.
        Host.await(() -> !SharedPreferencesHelper.getUseGoogleFit());
        steps.get().getSupportFragmentManager().findFragmentById(R.id.fragment_settings_stride_length)
                .requireView().findViewById(R.id.option_switch).performClick(); // automatic stride off
        // The screen is destroyed before the wake-up phase is read, so anything it saves on the
        // way out is in the store.
        steps.pause().stop().destroy();
        assertEquals(Integer.valueOf(30), TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getWakeUpPhase());
    }

    @Test
    public void sevenTapsOnTheLogoOpenTheSecretSettings() {
        SettingsActivity settings = open().get();
        View logo = settings.findViewById(R.id.image_view_tellalio_logo);
        // Six taps are one short of the seven needed, so nothing may be started yet.
        for (int i = 0; i < 6; i++) logo.performClick();
        assertNull("opened before the seventh tap", shadowOf(app).getNextStartedActivity());

        logo.performClick();
        Intent secret = Host.awaitStartedActivity(2000);
        assertEquals(SecretSettingsActivity.class.getName(), secret.getComponent().getClassName());
        // Building the secret settings from the recorded Intent checks that the screen starts with
        // what was sent.
        Robolectric.buildActivity(SecretSettingsActivity.class, secret).setup();
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToTheLauncher() throws Exception {
        SettingsActivity settings = open().get();
        settings.findViewById(R.id.action_sign_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        // button1 is the dialog's positive button, confirming the sign-out.
        confirm.findViewById(android.R.id.button1).performClick();

        // the sign-out link is handled, then the app restarts from its launcher
        Intent next = Host.awaitStartedActivity(5000);
        // The deep link screen may come first; if so it is built so that it can go on to start the
        // launcher.
        if (ParseDeepLinkActivity.class.getName().equals(next.getComponent().getClassName())) {
            screens.add(Robolectric.buildActivity(ParseDeepLinkActivity.class, next).setup());
            next = Host.awaitStartedActivity(5000);
        }
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The app keeps no default session after signing out.
        assertNull(SessionController.getDefaultSession());
        // The server is polled for up to 10 s: each try reuses the old session and must end in a
        // 401 once the server has revoked it.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                API.getInstance().callRequest(new UserProfileRequest(session));
            } catch (APIServerException e) {
                // Any other server status fails the test here.
                assertEquals(401, e.getStatusCode());
                return;
            }
            // Idling between tries lets sign-out work posted to the main looper go on.
            if (System.currentTimeMillis() > end) fail("the server still accepts the signed-out session");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
