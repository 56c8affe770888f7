/*
 * Each test calls ShowPremiumStarterScreenHelper.showStarterKit with a plain Robolectric activity
 * and a test preferences file. It then checks which activity, if any, the helper started. The
 * tests differ only in the third argument, false in the offering case and true in the premium
 * case.
 */
package com.tellalio.android.instantheartrate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.host.HostRunner;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The premium starter kit is offered once, and only to a user who is not premium. */
@RunWith(HostRunner.class)
public class ShowPremiumStarterScreenHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper gets this preferences file, so both calls within one test see what the first call
     * stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("starter-kit-test", Context.MODE_PRIVATE);
    /** The screen the helper is called from. */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent offered() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call. It gives null when none were started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theStarterKitIsOfferedOnceToAUserWithoutPremium() {
        ShowPremiumStarterScreenHelper.showStarterKit(screen, true, false, null, prefs, false);
        Intent first = offered();
        assertNotNull(first);
        assertEquals(UpgradeStarterKitActivity.class.getName(), first.getComponent().getClassName());

        // Same screen and same preferences as the first call, so nothing should start this time.
        ShowPremiumStarterScreenHelper.showStarterKit(screen, true, false, null, prefs, false);
        assertNull(offered());
    }

    @Test
    public void aPremiumUserIsNotOfferedTheStarterKit() {
        // With the third argument true, no starter kit screen is started at all.
        ShowPremiumStarterScreenHelper.showStarterKit(screen, true, true, null, prefs, false);
        assertNull(offered());
    }
}
