/*
 * Walks the heart-rate onboarding screens one by one under Robolectric. Each screen is built from
 * the intent the previous one started, a view on it is clicked, and the next started intent is
 * awaited and checked against the expected class. The date-of-birth and gender choices are checked
 * in the stored heart-rate preferences along the way. Separate tests cover the alternate welcome
 * screen, refused dates and a date typed with dots. Choreographer frames are paused for every test
 * and resumed afterwards.
 */
package com.tellalio.android.argus.heartrate_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The heart-rate onboarding, welcome -> date of birth (bad dates refused) -> gender -> setup complete ->
 * first measurement (taken later) -> future measurements -> the main screen.
 */
@RunWith(HostRunner.class)
public class HeartRateOnboardingTest {
    /**
     * Analytics stays offline; the choreographer pause is static host state, hence the matching
     * reset in the after method.
     */
    @Before
    public void analyticsOfflineAndFramesWithTheClock() {
        OfflineAnalytics.install();
        // The measuring screen animates without end: its frames are drawn as the clock advances.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void framesAsUsual() {
        ShadowChoreographer.setPaused(false);
    }


    /** Shows the screen an intent names, then clicks a view on it; returns the next started screen's intent. */
    private static Intent clickThrough(Intent intent, Class<? extends Activity> expected, int viewId) throws Exception {
        // A null intent means the previous click started nothing within the wait; the message says
        // so rather than failing later on a null.
        assertNotNull("no screen followed", intent);
        assertEquals(expected, Host.activityClass(intent));
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        // The click is expected to start the next screen; its intent is handed back, or null if
        // none started within the wait.
        activity.findViewById(viewId).performClick();
        return Host.awaitStartedActivity(5000);
    }

    /**
     * Makes the same checks as clickThrough but returns the built screen, so the caller can type
     * into it before clicking.
     */
    private static Activity show(Intent intent, Class<? extends Activity> expected) throws Exception {
        assertNotNull("no screen followed", intent);
        assertEquals(expected, Host.activityClass(intent));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void theOnboardingRunsFromWelcomeToTheMainScreen() throws Exception {
        Intent next = clickThrough(new Intent(RuntimeEnvironment.getApplication(),
                IHRWelcomeScreenActivity.class), IHRWelcomeScreenActivity.class, R.id.startMeasurementView);

        Activity dob = show(next, DOBSetUpActivity.class);
        ((EditText) dob.findViewById(R.id.dob)).setText("03152000");
        // The eight digits are taken as month, day and year, so the stored value reads 03/15/2000.
        dob.findViewById(R.id.nextBtnView).performClick();
        next = Host.awaitStartedActivity(5000);
        IHRPreferences prefs = new IHRPreferencesImpl();
        assertEquals("03/15/2000", prefs.getDateOfBirthValue());

        // The girl frame is the female choice, stored as Female in the preferences.
        next = clickThrough(next, GenderSetUpActivity.class, R.id.girlFrame);
        assertEquals("Female", prefs.getGenderValue());
        next = clickThrough(next, SetupCompleteActivity.class, R.id.nextBtnView);
        // The measuring screen is left through its later button, so no measurement is taken.
        next = clickThrough(next, MeasurementActivity.class, R.id.later);
        next = clickThrough(next, HRFutureMeasurementActivity.class, R.id.nextBtnView);

        assertNotNull(next);
        // The last screen hands over to the main screen, checked by class name since it is not
        // built here.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After the flow, the onboarding flag in the preferences reads true.
        assertTrue(prefs.isOnboarding());
    }

    @Test
    public void theWelcomeScreensStartButtonOpensTheDateOfBirth() throws Exception {
        // A second welcome screen class, with its own start button id, leads to the same
        // date-of-birth screen.
        Intent next = clickThrough(new Intent(RuntimeEnvironment.getApplication(), IHRWelcomeScreen.class),
                IHRWelcomeScreen.class, R.id.start_measurement);
        assertNotNull(next);
        assertEquals(DOBSetUpActivity.class, Host.activityClass(next));
    }

    @Test
    public void badDatesOfBirthAreRefused() throws Exception {
        Activity dob = Robolectric.buildActivity(DOBSetUpActivity.class).setup().get();
        EditText field = dob.findViewById(R.id.dob);
        // A month of 13, a day of 32 and a year far in the future must each be flagged on the
        // field and must start no screen when next is clicked.
        for (String bad : new String[]{"13152000", "03322000", "03159999"}) {
            field.setText("");
            field.setText(bad);
            assertNotNull(bad + " was not flagged", field.getError());
            dob.findViewById(R.id.nextBtnView).performClick();
            // A null here means no screen started within the short wait.
            assertNull(bad + " was taken", Host.awaitStartedActivity(300));
        }
        // None of the refused dates reached the preferences, which stay empty.
        assertEquals("", new IHRPreferencesImpl().getDateOfBirthValue());
    }

    @Test
    public void aDateTypedWithDotsIsTaken() throws Exception {
        Activity dob = Robolectric.buildActivity(DOBSetUpActivity.class).setup().get();
        ((EditText) dob.findViewById(R.id.dob)).setText("03.15.2000");
        // Dots between the parts are accepted, and the date is stored with slashes.
        dob.findViewById(R.id.nextBtnView).performClick();
        assertNotNull(Host.awaitStartedActivity(5000));
        assertEquals("03/15/2000", new IHRPreferencesImpl().getDateOfBirthValue());
    }
}
